/*
 * Stores one settings object as a row of a Realm table and reads it back. The nested column-info
 * class resolves each property name to a column key in the live schema. Each proxy accessor then
 * reads or writes its row through a ProxyState that carries the row, the realm and the
 * construction flags. The static helpers move data between plain objects and the database:
 * copyOrUpdate and copy build rows with OsObjectBuilder, insertOrUpdate writes through native
 * table calls and returns only a row key, and createDetachedCopy reads a managed row back into a
 * plain object. A proxy works only after realm$injectObjectContext has pulled its row and column
 * info from the object context, which the copy helpers fill just before construction and clear
 * afterwards.
 */
package io.realm;

import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SdkConfigRealmRealmProxy extends SdkConfigRealm
        implements RealmObjectProxy {

    /**
     * Holds one column key for each persisted property of the table named SdkConfigRealm. The keys
     * are looked up once per schema, so accessors address columns by key instead of searching by
     * name on every read or write. The 32 passed to the superclass matches the 32 key fields
     * filled in by the constructor, and the two numbers must change together when a property is
     * added or removed.
     */
    public static final class SdkConfigRealmColumnInfo extends ColumnInfo {

        /**
         * Key of the integer primary-key column; copyOrUpdate and insertOrUpdate search this
         * column to decide whether a row for a given id already exists.
         */
        public long idIndex;
        /**
         * Key of the only integer column declared nullable in createExpectedObjectSchemaInfo,
         * which is why its accessors use Integer rather than int.
         */
        public long ipHandlingIndex;
        public long daSessCookieFlagsIndex;
        public long daLeadCookieFlagsIndex;
        public long analysisSessFlagsIndex;
        public long analysisLeadFlagsIndex;
        public long replaySessFlagsIndex;
        public long replayLeadFlagsIndex;
        public long daExperienceDataSampleMethodIndex;
        /**
         * The three sample-method keys address plain long columns; like the flag columns above,
         * they are required and never hold null.
         */
        public long daAnalysisDataSampleMethodIndex;
        public long daReplayDataSampleMethodIndex;
        /**
         * Keys of the two string-list columns that are declared with the dst_ prefix; their
         * accessors go through OsList rather than single-cell setters.
         */
        public long dstDisableScreenTrackingIndex;
        public long dstScreenMaskingIndex;
        public long vsImageQualityIndex;
        public long vsVideoQualityIndex;
        public long vsScreenMaxDurationIndex;
        public long vsScreenshotMaxCountIndex;
        public long daSessionTimeoutIndex;
        public long mMaskingColorIndex;
        public long mMaskPaddingIndex;
        public long daShowLocalLogsIndex;
        public long daAllowLogsIndex;
        /**
         * Version-list keys; these four list columns behave the same way as the dst_ lists, with
         * null elements allowed inside each list.
         */
        public long vcBlockedAndroidSDKVersionsIndex;
        public long vcBlockedAndroidAppVersionsIndex;
        public long mscKeepVideoDataIndex;
        public long mscMaxMemoryUsageIndex;
        public long mscMaxCPUUsageIndex;
        /**
         * Key of the only scalar string column, which the schema declares required; its setter
         * therefore rejects null.
         */
        public long mscUseRealmKeyIndex;
        public long mscEnableAnalyticsIndex;
        public long mscOverrideUserConfigsIndex;
        public long vcBlockedFlutterSDKVersionsIndex;
        public long vcBlockedFlutterAppVersionsIndex;

        /**
         * Each addColumnDetails call registers one property under its Java name and its internal
         * name, which are identical here. It returns the key that the supplied schema holds for
         * that property. The keys therefore come from the schema of the opened file, not from the
         * order of these statements. A property name missing from the schema would leave its
         * accessor without a valid column.
         */
        public SdkConfigRealmColumnInfo(OsSchemaInfo schemaInfo) {
            super(32);
            // The lookup name must match the class name that createExpectedObjectSchemaInfo gives
            // the builder, or no schema info is found for this table.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SdkConfigRealm");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.ipHandlingIndex = addColumnDetails("ipHandling", "ipHandling", objectSchemaInfo);
            this.daSessCookieFlagsIndex = addColumnDetails("daSessCookieFlags", "daSessCookieFlags", objectSchemaInfo);
            this.daLeadCookieFlagsIndex = addColumnDetails("daLeadCookieFlags", "daLeadCookieFlags", objectSchemaInfo);
            this.analysisSessFlagsIndex = addColumnDetails("analysisSessFlags", "analysisSessFlags", objectSchemaInfo);
            this.analysisLeadFlagsIndex = addColumnDetails("analysisLeadFlags", "analysisLeadFlags", objectSchemaInfo);
            this.replaySessFlagsIndex = addColumnDetails("replaySessFlags", "replaySessFlags", objectSchemaInfo);
            this.replayLeadFlagsIndex = addColumnDetails("replayLeadFlags", "replayLeadFlags", objectSchemaInfo);
            this.daExperienceDataSampleMethodIndex = addColumnDetails("daExperienceDataSampleMethod", "daExperienceDataSampleMethod", objectSchemaInfo);
            this.daAnalysisDataSampleMethodIndex = addColumnDetails("daAnalysisDataSampleMethod", "daAnalysisDataSampleMethod", objectSchemaInfo);
            this.daReplayDataSampleMethodIndex = addColumnDetails("daReplayDataSampleMethod", "daReplayDataSampleMethod", objectSchemaInfo);
            this.dstDisableScreenTrackingIndex = addColumnDetails("dst_disableScreenTracking", "dst_disableScreenTracking", objectSchemaInfo);
            this.dstScreenMaskingIndex = addColumnDetails("dst_screenMasking", "dst_screenMasking", objectSchemaInfo);
            this.vsImageQualityIndex = addColumnDetails("vs_imageQuality", "vs_imageQuality", objectSchemaInfo);
            this.vsVideoQualityIndex = addColumnDetails("vs_videoQuality", "vs_videoQuality", objectSchemaInfo);
            this.vsScreenMaxDurationIndex = addColumnDetails("vs_screenMaxDuration", "vs_screenMaxDuration", objectSchemaInfo);
            this.vsScreenshotMaxCountIndex = addColumnDetails("vs_screenshotMaxCount", "vs_screenshotMaxCount", objectSchemaInfo);
            this.daSessionTimeoutIndex = addColumnDetails("da_sessionTimeout", "da_sessionTimeout", objectSchemaInfo);
            this.mMaskingColorIndex = addColumnDetails("m_maskingColor", "m_maskingColor", objectSchemaInfo);
            this.mMaskPaddingIndex = addColumnDetails("m_maskPadding", "m_maskPadding", objectSchemaInfo);
            this.daShowLocalLogsIndex = addColumnDetails("da_showLocalLogs", "da_showLocalLogs", objectSchemaInfo);
            this.daAllowLogsIndex = addColumnDetails("da_allowLogs", "da_allowLogs", objectSchemaInfo);
            this.vcBlockedAndroidSDKVersionsIndex = addColumnDetails("vc_blockedAndroidSDKVersions", "vc_blockedAndroidSDKVersions", objectSchemaInfo);
            this.vcBlockedAndroidAppVersionsIndex = addColumnDetails("vc_blockedAndroidAppVersions", "vc_blockedAndroidAppVersions", objectSchemaInfo);
            this.mscKeepVideoDataIndex = addColumnDetails("msc_keepVideoData", "msc_keepVideoData", objectSchemaInfo);
            this.mscMaxMemoryUsageIndex = addColumnDetails("msc_maxMemoryUsage", "msc_maxMemoryUsage", objectSchemaInfo);
            this.mscMaxCPUUsageIndex = addColumnDetails("msc_maxCPUUsage", "msc_maxCPUUsage", objectSchemaInfo);
            this.mscUseRealmKeyIndex = addColumnDetails("msc_useRealmKey", "msc_useRealmKey", objectSchemaInfo);
            this.mscEnableAnalyticsIndex = addColumnDetails("msc_enableAnalytics", "msc_enableAnalytics", objectSchemaInfo);
            this.mscOverrideUserConfigsIndex = addColumnDetails("msc_overrideUserConfigs", "msc_overrideUserConfigs", objectSchemaInfo);
            this.vcBlockedFlutterSDKVersionsIndex = addColumnDetails("vc_blockedFlutterSDKVersions", "vc_blockedFlutterSDKVersions", objectSchemaInfo);
            this.vcBlockedFlutterAppVersionsIndex = addColumnDetails("vc_blockedFlutterAppVersions", "vc_blockedFlutterAppVersions", objectSchemaInfo);
        }

        /**
         * Overwrites every key in the destination with the matching key from the source. Proxies
         * that hold the destination instance then see the new keys without being rebuilt. Both
         * casts throw ClassCastException if a ColumnInfo of another model is passed. A new column
         * field must also be copied here, or the destination keeps a stale key for it.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            SdkConfigRealmColumnInfo src = (SdkConfigRealmColumnInfo) rawSrc;
            SdkConfigRealmColumnInfo dst = (SdkConfigRealmColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.ipHandlingIndex = src.ipHandlingIndex;
            dst.daSessCookieFlagsIndex = src.daSessCookieFlagsIndex;
            dst.daLeadCookieFlagsIndex = src.daLeadCookieFlagsIndex;
            dst.analysisSessFlagsIndex = src.analysisSessFlagsIndex;
            dst.analysisLeadFlagsIndex = src.analysisLeadFlagsIndex;
            dst.replaySessFlagsIndex = src.replaySessFlagsIndex;
            dst.replayLeadFlagsIndex = src.replayLeadFlagsIndex;
            dst.daExperienceDataSampleMethodIndex = src.daExperienceDataSampleMethodIndex;
            dst.daAnalysisDataSampleMethodIndex = src.daAnalysisDataSampleMethodIndex;
            dst.daReplayDataSampleMethodIndex = src.daReplayDataSampleMethodIndex;
            dst.dstDisableScreenTrackingIndex = src.dstDisableScreenTrackingIndex;
            dst.dstScreenMaskingIndex = src.dstScreenMaskingIndex;
            dst.vsImageQualityIndex = src.vsImageQualityIndex;
            dst.vsVideoQualityIndex = src.vsVideoQualityIndex;
            dst.vsScreenMaxDurationIndex = src.vsScreenMaxDurationIndex;
            dst.vsScreenshotMaxCountIndex = src.vsScreenshotMaxCountIndex;
            dst.daSessionTimeoutIndex = src.daSessionTimeoutIndex;
            dst.mMaskingColorIndex = src.mMaskingColorIndex;
            dst.mMaskPaddingIndex = src.mMaskPaddingIndex;
            dst.daShowLocalLogsIndex = src.daShowLocalLogsIndex;
            dst.daAllowLogsIndex = src.daAllowLogsIndex;
            dst.vcBlockedAndroidSDKVersionsIndex = src.vcBlockedAndroidSDKVersionsIndex;
            dst.vcBlockedAndroidAppVersionsIndex = src.vcBlockedAndroidAppVersionsIndex;
            dst.mscKeepVideoDataIndex = src.mscKeepVideoDataIndex;
            dst.mscMaxMemoryUsageIndex = src.mscMaxMemoryUsageIndex;
            dst.mscMaxCPUUsageIndex = src.mscMaxCPUUsageIndex;
            dst.mscUseRealmKeyIndex = src.mscUseRealmKeyIndex;
            dst.mscEnableAnalyticsIndex = src.mscEnableAnalyticsIndex;
            dst.mscOverrideUserConfigsIndex = src.mscOverrideUserConfigsIndex;
            dst.vcBlockedFlutterSDKVersionsIndex = src.vcBlockedFlutterSDKVersionsIndex;
            dst.vcBlockedFlutterAppVersionsIndex = src.vcBlockedFlutterAppVersionsIndex;
        }
    }

    /**
     * Built once when the class is loaded; getExpectedObjectSchemaInfo hands out this same
     * instance instead of rebuilding it on each call.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both fields stay null until realm$injectObjectContext fills them. Every accessor
     * dereferences them, so no getter or setter may run on a proxy before injection.
     */
    public SdkConfigRealmColumnInfo columnInfo;
    public ProxyState<SdkConfigRealm> proxyState;
    /**
     * Lazily created wrappers over the six stored string lists, one field per list property. A
     * getter fills its field on first use and returns the same instance on later calls.
     */
    public RealmList<String> dstDisableScreenTrackingList;
    public RealmList<String> dstScreenMaskingList;
    public RealmList<String> vcBlockedAndroidSDKVersionsList;
    public RealmList<String> vcBlockedAndroidAppVersionsList;
    public RealmList<String> vcBlockedFlutterSDKVersionsList;
    public RealmList<String> vcBlockedFlutterAppVersionsList;

    /**
     * Calls proxyState directly, so proxyState must already be set when this body runs, that is,
     * realm$injectObjectContext must have been called before it. Marking construction finished
     * switches every setter from the default-value path to the checked path used for ordinary
     * writes.
     */
    public SdkConfigRealmRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Returns early once proxyState exists, so repeated calls keep the row chosen first. Otherwise
     * it copies the row, realm, default-value flag and excluded fields out of the object context.
     * copy and copyOrUpdate fill that context with objectContext.set just before they construct a
     * proxy and clear it right after.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast requires the context to carry this model's column info; copy passes the info
        // that the realm schema holds for this class.
        this.columnInfo = (SdkConfigRealmColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<SdkConfigRealm>(this);
        proxyState.setRow$realm(context.getRow());
        proxyState.setRealm$realm(context.getRealm());
        // The default-value flag and the excluded-field list decide what setters do while the
        // object is still under construction, for example when the model's own initializers assign
        // starting values.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * checkIfValid runs before any row access so a closed or invalid realm fails here rather than
     * deep inside the storage layer. The stored value is a 64-bit long narrowed to int. The
     * setters only ever store int values, so the narrowing returns exactly what was written.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * Ignoring the call during construction lets the model's initializer assign an id without
     * touching the row, whose key was fixed when the row was created. After construction, every
     * call throws, even one that passes the current id.
     */
    @Override
    public void realmSet$id(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // The primary key of a managed object cannot be changed.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Checks for a null cell first so a stored null becomes Java null. Otherwise the long is
     * narrowed to int and boxed as an Integer.
     */
    @Override
    public Integer realmGet$ipHandling() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.ipHandlingIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.ipHandlingIndex);
    }

    /**
     * Setter pattern shared by the scalar fields. While under construction, the write is skipped
     * when defaults are not accepted. When defaults are accepted, the write goes through the Table
     * with a trailing true that marks the value as a default, and the method returns without the
     * validity check. After construction, the realm is checked and the Row setter writes normally.
     * Here a null argument stores a null cell instead of failing.
     */
    @Override
    public void realmSet$ipHandling(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ipHandlingIndex, row.getObjectKey(), true);
            } else {
                // intValue unboxes the Integer; the int is widened to long for storage, so for
                // example 3 is stored as 3L.
                row.getTable().setLong(columnInfo.ipHandlingIndex, row.getObjectKey(), value.intValue(), true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ipHandlingIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.ipHandlingIndex, value.intValue());
    }

    /**
     * The column and the return type are both long, so the cast changes nothing and the full
     * 64-bit flag value comes back.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$daSessCookieFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.daSessCookieFlagsIndex);
    }

    /**
     * The value is stored unchanged as a 64-bit long. Under construction it is written only when
     * the object context accepts default values; otherwise the call has no effect at all.
     */
    @Override
    public void realmSet$daSessCookieFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daSessCookieFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daSessCookieFlagsIndex, value);
    }

    /**
     * Reads the second cookie-flag column the same way as the first; the two columns are
     * independent longs with no shared bits.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$daLeadCookieFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.daLeadCookieFlagsIndex);
    }

    /**
     * Same construction rules as the other long setters; the Table write with true marks the value
     * as a default rather than an ordinary write.
     */
    @Override
    public void realmSet$daLeadCookieFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daLeadCookieFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daLeadCookieFlagsIndex, value);
    }

    /**
     * Analysis flags are read as raw longs; this class applies no masking or interpretation to
     * them.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$analysisSessFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.analysisSessFlagsIndex);
    }

    /**
     * Same setter pattern as daSessCookieFlags, but for the analysis session column.
     */
    @Override
    public void realmSet$analysisSessFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.analysisSessFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.analysisSessFlagsIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$analysisLeadFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.analysisLeadFlagsIndex);
    }

    /**
     * Writes the analysis lead-flag column; once the object is managed, the validity check runs
     * before the Row write.
     */
    @Override
    public void realmSet$analysisLeadFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.analysisLeadFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.analysisLeadFlagsIndex, value);
    }

    /**
     * Replay flags follow the same long read path as the other flag columns.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$replaySessFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.replaySessFlagsIndex);
    }

    @Override
    public void realmSet$replaySessFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.replaySessFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.replaySessFlagsIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$replayLeadFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.replayLeadFlagsIndex);
    }

    /**
     * Same setter pattern for the replay lead column; under construction nothing is written unless
     * defaults are accepted.
     */
    @Override
    public void realmSet$replayLeadFlags(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.replayLeadFlagsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.replayLeadFlagsIndex, value);
    }

    /**
     * Sample-method values are stored as longs like the flags, and this getter returns them
     * without checking their range.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$daExperienceDataSampleMethod() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.daExperienceDataSampleMethodIndex);
    }

    /**
     * Same setter pattern as the other long columns.
     */
    @Override
    public void realmSet$daExperienceDataSampleMethod(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daExperienceDataSampleMethodIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daExperienceDataSampleMethodIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$daAnalysisDataSampleMethod() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.daAnalysisDataSampleMethodIndex);
    }

    @Override
    public void realmSet$daAnalysisDataSampleMethod(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daAnalysisDataSampleMethodIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daAnalysisDataSampleMethodIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$daReplayDataSampleMethod() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.daReplayDataSampleMethodIndex);
    }

    /**
     * Same setter pattern for the replay sample-method column.
     */
    @Override
    public void realmSet$daReplayDataSampleMethod(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daReplayDataSampleMethodIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daReplayDataSampleMethodIndex, value);
    }

    /**
     * Getter pattern shared by the six list fields. The first call wraps the stored list in a
     * RealmList tied to this realm and caches it. Later calls return that cached wrapper, which
     * reads through to the stored list. The validity check still runs on every call, even when the
     * cached wrapper is returned.
     */
    @Override
    public RealmList<String> realmGet$dst_disableScreenTracking() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (dstDisableScreenTrackingList != null) {
            return dstDisableScreenTrackingList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.dstDisableScreenTrackingIndex, RealmFieldType.STRING_LIST);
            dstDisableScreenTrackingList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return dstDisableScreenTrackingList;
        }
    }

    /**
     * Setter pattern shared by the list fields. Under construction it returns early only when
     * defaults are not accepted or the field name is excluded. Otherwise it falls through to the
     * checked write used after construction. The stored list is cleared and refilled in the order
     * of the argument. For example, stored [a, b] set to [c, null] becomes [c, null]. A null
     * argument leaves an empty list, not a null cell, and the cached wrapper field is not touched.
     */
    @Override
    public void realmSet$dst_disableScreenTracking(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            // The excluded-field check applies only to list properties; scalar setters consult the
            // default-value flag alone.
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("dst_disableScreenTracking")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.dstDisableScreenTrackingIndex, RealmFieldType.STRING_LIST);
        // Clearing before appending makes the stored list mirror the argument exactly instead of
        // accumulating entries from earlier writes.
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                // Null elements are kept as null entries, which the schema permits because the
                // list was declared without required elements.
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Same caching getter as dst_disableScreenTracking, kept in its own field so the two lists
     * never share a wrapper.
     */
    @Override
    public RealmList<String> realmGet$dst_screenMasking() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (dstScreenMaskingList != null) {
            return dstScreenMaskingList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.dstScreenMaskingIndex, RealmFieldType.STRING_LIST);
            dstScreenMaskingList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return dstScreenMaskingList;
        }
    }

    /**
     * Same clear-and-refill setter; an empty argument and a null argument both leave the stored
     * list empty.
     */
    @Override
    public void realmSet$dst_screenMasking(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("dst_screenMasking")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.dstScreenMaskingIndex, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Int getter pattern: the realm is checked, then the stored long is narrowed to int. Because
     * the matching setter writes only int values, the narrowing never loses bits written through
     * this class.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$vs_imageQuality() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.vsImageQualityIndex);
    }

    /**
     * Int setter pattern: the int is widened to long for storage, with the same construction rules
     * as the long setters.
     */
    @Override
    public void realmSet$vs_imageQuality(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.vsImageQualityIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.vsImageQualityIndex, value);
    }

    /**
     * Same int read path as vs_imageQuality.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$vs_videoQuality() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.vsVideoQualityIndex);
    }

    /**
     * Same int setter pattern; the value is stored unchanged with no range check.
     */
    @Override
    public void realmSet$vs_videoQuality(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.vsVideoQualityIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.vsVideoQualityIndex, value);
    }

    /**
     * Same int read path; no unit conversion is applied to the stored value.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$vs_screenMaxDuration() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.vsScreenMaxDurationIndex);
    }

    /**
     * Same int setter pattern for the duration column.
     */
    @Override
    public void realmSet$vs_screenMaxDuration(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.vsScreenMaxDurationIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.vsScreenMaxDurationIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$vs_screenshotMaxCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.vsScreenshotMaxCountIndex);
    }

    /**
     * Same int setter pattern for the count column; negative values are stored as given.
     */
    @Override
    public void realmSet$vs_screenshotMaxCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.vsScreenshotMaxCountIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.vsScreenshotMaxCountIndex, value);
    }

    /**
     * Same int read path for the timeout column.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$da_sessionTimeout() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.daSessionTimeoutIndex);
    }

    @Override
    public void realmSet$da_sessionTimeout(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.daSessionTimeoutIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.daSessionTimeoutIndex, value);
    }

    /**
     * Reads the masking color as a plain int; this class does not decode its components.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$m_maskingColor() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mMaskingColorIndex);
    }

    /**
     * The int is widened to long with its sign kept, so a negative int such as -1 is stored as -1L
     * and read back as -1.
     */
    @Override
    public void realmSet$m_maskingColor(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mMaskingColorIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mMaskingColorIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$m_maskPadding() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mMaskPaddingIndex);
    }

    /**
     * Same int setter pattern for the padding column.
     */
    @Override
    public void realmSet$m_maskPadding(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mMaskPaddingIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mMaskPaddingIndex, value);
    }

    /**
     * Boolean getter pattern: the realm is checked, then the cell is read directly. The column is
     * required, so there is no null branch.
     */
    @Override
    public boolean realmGet$da_showLocalLogs() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.daShowLocalLogsIndex);
    }

    /**
     * Boolean setter pattern: it mirrors the long setters but writes through setBoolean on the
     * Table or on the Row.
     */
    @Override
    public void realmSet$da_showLocalLogs(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.daShowLocalLogsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.daShowLocalLogsIndex, value);
    }

    /**
     * Same boolean read path as da_showLocalLogs.
     */
    @Override
    public boolean realmGet$da_allowLogs() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.daAllowLogsIndex);
    }

    @Override
    public void realmSet$da_allowLogs(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.daAllowLogsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.daAllowLogsIndex, value);
    }

    /**
     * Same caching getter as the other lists, for the Android SDK version list.
     */
    @Override
    public RealmList<String> realmGet$vc_blockedAndroidSDKVersions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (vcBlockedAndroidSDKVersionsList != null) {
            return vcBlockedAndroidSDKVersionsList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedAndroidSDKVersionsIndex, RealmFieldType.STRING_LIST);
            vcBlockedAndroidSDKVersionsList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return vcBlockedAndroidSDKVersionsList;
        }
    }

    /**
     * Same clear-and-refill setter; duplicate strings in the argument are stored as duplicates,
     * since nothing filters them.
     */
    @Override
    public void realmSet$vc_blockedAndroidSDKVersions(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("vc_blockedAndroidSDKVersions")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedAndroidSDKVersionsIndex, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Same caching getter, for the Android app version list.
     */
    @Override
    public RealmList<String> realmGet$vc_blockedAndroidAppVersions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (vcBlockedAndroidAppVersionsList != null) {
            return vcBlockedAndroidAppVersionsList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedAndroidAppVersionsIndex, RealmFieldType.STRING_LIST);
            vcBlockedAndroidAppVersionsList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return vcBlockedAndroidAppVersionsList;
        }
    }

    /**
     * Same clear-and-refill setter for the Android app version list.
     */
    @Override
    public void realmSet$vc_blockedAndroidAppVersions(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("vc_blockedAndroidAppVersions")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedAndroidAppVersionsIndex, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Same boolean read path.
     */
    @Override
    public boolean realmGet$msc_keepVideoData() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.mscKeepVideoDataIndex);
    }

    @Override
    public void realmSet$msc_keepVideoData(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.mscKeepVideoDataIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.mscKeepVideoDataIndex, value);
    }

    /**
     * Same int read path for the memory limit column.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$msc_maxMemoryUsage() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mscMaxMemoryUsageIndex);
    }

    @Override
    public void realmSet$msc_maxMemoryUsage(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mscMaxMemoryUsageIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mscMaxMemoryUsageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$msc_maxCPUUsage() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mscMaxCPUUsageIndex);
    }

    /**
     * Same int setter pattern for the CPU limit column.
     */
    @Override
    public void realmSet$msc_maxCPUUsage(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mscMaxCPUUsageIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mscMaxCPUUsageIndex, value);
    }

    /**
     * The column is required, so the stored value is returned as a String with no null branch in
     * this getter.
     */
    @Override
    public String realmGet$msc_useRealmKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mscUseRealmKeyIndex);
    }

    /**
     * Under construction, the default-value check runs before the null check. A null default is
     * therefore ignored silently when defaults are not accepted, and throws
     * IllegalArgumentException only when they are. After construction, a null argument always
     * throws, and the throw comes after the validity check.
     */
    @Override
    public void realmSet$msc_useRealmKey(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'msc_useRealmKey' to null.");
            }
            row.getTable().setString(columnInfo.mscUseRealmKeyIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'msc_useRealmKey' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.mscUseRealmKeyIndex, value);
    }

    /**
     * Same boolean read path.
     */
    @Override
    public boolean realmGet$msc_enableAnalytics() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.mscEnableAnalyticsIndex);
    }

    @Override
    public void realmSet$msc_enableAnalytics(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.mscEnableAnalyticsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.mscEnableAnalyticsIndex, value);
    }

    @Override
    public boolean realmGet$msc_overrideUserConfigs() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.mscOverrideUserConfigsIndex);
    }

    /**
     * Same boolean setter pattern.
     */
    @Override
    public void realmSet$msc_overrideUserConfigs(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.mscOverrideUserConfigsIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.mscOverrideUserConfigsIndex, value);
    }

    /**
     * Same caching getter, for the Flutter SDK version list.
     */
    @Override
    public RealmList<String> realmGet$vc_blockedFlutterSDKVersions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (vcBlockedFlutterSDKVersionsList != null) {
            return vcBlockedFlutterSDKVersionsList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedFlutterSDKVersionsIndex, RealmFieldType.STRING_LIST);
            vcBlockedFlutterSDKVersionsList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return vcBlockedFlutterSDKVersionsList;
        }
    }

    /**
     * Same clear-and-refill setter for the Flutter SDK version list.
     */
    @Override
    public void realmSet$vc_blockedFlutterSDKVersions(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("vc_blockedFlutterSDKVersions")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedFlutterSDKVersionsIndex, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Same caching getter, for the Flutter app version list.
     */
    @Override
    public RealmList<String> realmGet$vc_blockedFlutterAppVersions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (vcBlockedFlutterAppVersionsList != null) {
            return vcBlockedFlutterAppVersionsList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedFlutterAppVersionsIndex, RealmFieldType.STRING_LIST);
            vcBlockedFlutterAppVersionsList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return vcBlockedFlutterAppVersionsList;
        }
    }

    /**
     * Same clear-and-refill setter for the Flutter app version list.
     */
    @Override
    public void realmSet$vc_blockedFlutterAppVersions(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("vc_blockedFlutterAppVersions")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.vcBlockedFlutterAppVersionsIndex, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String stringElement : value) {
            if (stringElement == null) {
                osList.addNull();
            } else {
                osList.addString(stringElement);
            }
        }
    }

    /**
     * Declares the schema this class expects: 32 persisted properties and no computed ones. For
     * addPersistedProperty, the three flags after the type are primary key, indexed and required.
     * Only id is the primary key, nothing is indexed, and ipHandling is the only scalar that is
     * not required. For value-list properties, the final false lets list elements be null, which
     * matches the addNull calls in the list setters.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "SdkConfigRealm", false, 32, 0);
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "ipHandling", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "daSessCookieFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "daLeadCookieFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "analysisSessFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "analysisLeadFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "replaySessFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "replayLeadFlags", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "daExperienceDataSampleMethod", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "daAnalysisDataSampleMethod", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "daReplayDataSampleMethod", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedValueListProperty("", "dst_disableScreenTracking", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("", "dst_screenMasking", RealmFieldType.STRING_LIST, false);
        builder.addPersistedProperty("", "vs_imageQuality", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "vs_videoQuality", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "vs_screenMaxDuration", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "vs_screenshotMaxCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "da_sessionTimeout", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "m_maskingColor", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "m_maskPadding", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "da_showLocalLogs", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "da_allowLogs", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "vc_blockedAndroidSDKVersions", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("", "vc_blockedAndroidAppVersions", RealmFieldType.STRING_LIST, false);
        builder.addPersistedProperty("", "msc_keepVideoData", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "msc_maxMemoryUsage", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "msc_maxCPUUsage", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "msc_useRealmKey", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "msc_enableAnalytics", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "msc_overrideUserConfigs", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "vc_blockedFlutterSDKVersions", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("", "vc_blockedFlutterAppVersions", RealmFieldType.STRING_LIST, false);
        return builder.build();
    }

    /**
     * Returns the instance built at class load, so callers share one schema description.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column keys from the given schema; each call creates a new instance.
     */
    public static SdkConfigRealmColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SdkConfigRealmColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed object for the argument. An unfrozen proxy already in this realm file
     * comes back unchanged, and a proxy from another thread makes it throw. An object already in
     * the cache returns its earlier copy. When update is true and a row with the same id exists,
     * that row is overwritten and a proxy for it is returned. Otherwise copy inserts a new row.
     * For example, an object with id 7 updates the existing row 7 when there is one; without such
     * a row, a new row 7 is created.
     */
    public static SdkConfigRealm copyOrUpdate(Realm realm, SdkConfigRealmColumnInfo columnInfo, SdkConfigRealm object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so an object from the same file
                // but another thread still throws instead of being returned.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Managed objects from a different file skip this return and are copied into this
                // realm like unmanaged ones.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (SdkConfigRealm) cachedRealmObject;
        }

        SdkConfigRealm realmObject = null;
        boolean canUpdate = update;
        // canUpdate starts as the caller's request and drops to false when no row has the object's
        // id, which sends the object down the insert path instead.
        if (canUpdate) {
            Table table = realm.getTable(SdkConfigRealm.class);
            long objKey = table.findFirstLong(columnInfo.idIndex, object.realmGet$id());
            if (objKey == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The finally clears the context even if the constructor throws, so a later
                    // proxy built on this thread cannot pick up this row by mistake.
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new SdkConfigRealmRealmProxy();
                    // The proxy is cached before the row is overwritten, so a later lookup of the
                    // same source object during this call returns this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Every column, the primary key included, is written again from the source object. Fields
        // not meant to change must therefore hold their current values on the source.
        if (canUpdate) {
            // Overwrite the existing row with the values of the given object.
            Table table = realm.getTable(SdkConfigRealm.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.idIndex, object.realmGet$id());
            builder.addInteger(columnInfo.ipHandlingIndex, object.realmGet$ipHandling());
            builder.addInteger(columnInfo.daSessCookieFlagsIndex, object.realmGet$daSessCookieFlags());
            builder.addInteger(columnInfo.daLeadCookieFlagsIndex, object.realmGet$daLeadCookieFlags());
            builder.addInteger(columnInfo.analysisSessFlagsIndex, object.realmGet$analysisSessFlags());
            builder.addInteger(columnInfo.analysisLeadFlagsIndex, object.realmGet$analysisLeadFlags());
            builder.addInteger(columnInfo.replaySessFlagsIndex, object.realmGet$replaySessFlags());
            builder.addInteger(columnInfo.replayLeadFlagsIndex, object.realmGet$replayLeadFlags());
            builder.addInteger(columnInfo.daExperienceDataSampleMethodIndex, object.realmGet$daExperienceDataSampleMethod());
            builder.addInteger(columnInfo.daAnalysisDataSampleMethodIndex, object.realmGet$daAnalysisDataSampleMethod());
            builder.addInteger(columnInfo.daReplayDataSampleMethodIndex, object.realmGet$daReplayDataSampleMethod());
            builder.addStringList(columnInfo.dstDisableScreenTrackingIndex, object.realmGet$dst_disableScreenTracking());
            builder.addStringList(columnInfo.dstScreenMaskingIndex, object.realmGet$dst_screenMasking());
            builder.addInteger(columnInfo.vsImageQualityIndex, object.realmGet$vs_imageQuality());
            builder.addInteger(columnInfo.vsVideoQualityIndex, object.realmGet$vs_videoQuality());
            builder.addInteger(columnInfo.vsScreenMaxDurationIndex, object.realmGet$vs_screenMaxDuration());
            builder.addInteger(columnInfo.vsScreenshotMaxCountIndex, object.realmGet$vs_screenshotMaxCount());
            builder.addInteger(columnInfo.daSessionTimeoutIndex, object.realmGet$da_sessionTimeout());
            builder.addInteger(columnInfo.mMaskingColorIndex, object.realmGet$m_maskingColor());
            builder.addInteger(columnInfo.mMaskPaddingIndex, object.realmGet$m_maskPadding());
            builder.addBoolean(columnInfo.daShowLocalLogsIndex, object.realmGet$da_showLocalLogs());
            builder.addBoolean(columnInfo.daAllowLogsIndex, object.realmGet$da_allowLogs());
            builder.addStringList(columnInfo.vcBlockedAndroidSDKVersionsIndex, object.realmGet$vc_blockedAndroidSDKVersions());
            builder.addStringList(columnInfo.vcBlockedAndroidAppVersionsIndex, object.realmGet$vc_blockedAndroidAppVersions());
            builder.addBoolean(columnInfo.mscKeepVideoDataIndex, object.realmGet$msc_keepVideoData());
            builder.addInteger(columnInfo.mscMaxMemoryUsageIndex, object.realmGet$msc_maxMemoryUsage());
            builder.addInteger(columnInfo.mscMaxCPUUsageIndex, object.realmGet$msc_maxCPUUsage());
            builder.addString(columnInfo.mscUseRealmKeyIndex, object.realmGet$msc_useRealmKey());
            builder.addBoolean(columnInfo.mscEnableAnalyticsIndex, object.realmGet$msc_enableAnalytics());
            builder.addBoolean(columnInfo.mscOverrideUserConfigsIndex, object.realmGet$msc_overrideUserConfigs());
            builder.addStringList(columnInfo.vcBlockedFlutterSDKVersionsIndex, object.realmGet$vc_blockedFlutterSDKVersions());
            builder.addStringList(columnInfo.vcBlockedFlutterAppVersionsIndex, object.realmGet$vc_blockedFlutterAppVersions());
            // Writes the collected values into the existing row that has the same primary key,
            // applying the caller's import flags.
            builder.updateExistingTopLevelObject();
        } else {
            realmObject = copy(realm, columnInfo, object, update, cache, flags);
        }
        return realmObject;
    }

    /**
     * Inserts a new row holding every field of the argument and returns a proxy bound to it. The
     * proxy's column info comes from the realm schema, not from the columnInfo argument, which
     * only addresses the builder's columns. A cached source object returns its earlier copy
     * without writing anything.
     */
    public static SdkConfigRealm copy(Realm realm, SdkConfigRealmColumnInfo columnInfo, SdkConfigRealm newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SdkConfigRealm) cachedRealmObject;
        }

        Table table = realm.getTable(SdkConfigRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idIndex, newObject.realmGet$id());
        builder.addInteger(columnInfo.ipHandlingIndex, newObject.realmGet$ipHandling());
        builder.addInteger(columnInfo.daSessCookieFlagsIndex, newObject.realmGet$daSessCookieFlags());
        builder.addInteger(columnInfo.daLeadCookieFlagsIndex, newObject.realmGet$daLeadCookieFlags());
        builder.addInteger(columnInfo.analysisSessFlagsIndex, newObject.realmGet$analysisSessFlags());
        builder.addInteger(columnInfo.analysisLeadFlagsIndex, newObject.realmGet$analysisLeadFlags());
        builder.addInteger(columnInfo.replaySessFlagsIndex, newObject.realmGet$replaySessFlags());
        builder.addInteger(columnInfo.replayLeadFlagsIndex, newObject.realmGet$replayLeadFlags());
        builder.addInteger(columnInfo.daExperienceDataSampleMethodIndex, newObject.realmGet$daExperienceDataSampleMethod());
        builder.addInteger(columnInfo.daAnalysisDataSampleMethodIndex, newObject.realmGet$daAnalysisDataSampleMethod());
        builder.addInteger(columnInfo.daReplayDataSampleMethodIndex, newObject.realmGet$daReplayDataSampleMethod());
        builder.addStringList(columnInfo.dstDisableScreenTrackingIndex, newObject.realmGet$dst_disableScreenTracking());
        builder.addStringList(columnInfo.dstScreenMaskingIndex, newObject.realmGet$dst_screenMasking());
        builder.addInteger(columnInfo.vsImageQualityIndex, newObject.realmGet$vs_imageQuality());
        builder.addInteger(columnInfo.vsVideoQualityIndex, newObject.realmGet$vs_videoQuality());
        builder.addInteger(columnInfo.vsScreenMaxDurationIndex, newObject.realmGet$vs_screenMaxDuration());
        builder.addInteger(columnInfo.vsScreenshotMaxCountIndex, newObject.realmGet$vs_screenshotMaxCount());
        builder.addInteger(columnInfo.daSessionTimeoutIndex, newObject.realmGet$da_sessionTimeout());
        builder.addInteger(columnInfo.mMaskingColorIndex, newObject.realmGet$m_maskingColor());
        builder.addInteger(columnInfo.mMaskPaddingIndex, newObject.realmGet$m_maskPadding());
        builder.addBoolean(columnInfo.daShowLocalLogsIndex, newObject.realmGet$da_showLocalLogs());
        builder.addBoolean(columnInfo.daAllowLogsIndex, newObject.realmGet$da_allowLogs());
        builder.addStringList(columnInfo.vcBlockedAndroidSDKVersionsIndex, newObject.realmGet$vc_blockedAndroidSDKVersions());
        builder.addStringList(columnInfo.vcBlockedAndroidAppVersionsIndex, newObject.realmGet$vc_blockedAndroidAppVersions());
        builder.addBoolean(columnInfo.mscKeepVideoDataIndex, newObject.realmGet$msc_keepVideoData());
        builder.addInteger(columnInfo.mscMaxMemoryUsageIndex, newObject.realmGet$msc_maxMemoryUsage());
        builder.addInteger(columnInfo.mscMaxCPUUsageIndex, newObject.realmGet$msc_maxCPUUsage());
        builder.addString(columnInfo.mscUseRealmKeyIndex, newObject.realmGet$msc_useRealmKey());
        builder.addBoolean(columnInfo.mscEnableAnalyticsIndex, newObject.realmGet$msc_enableAnalytics());
        builder.addBoolean(columnInfo.mscOverrideUserConfigsIndex, newObject.realmGet$msc_overrideUserConfigs());
        builder.addStringList(columnInfo.vcBlockedFlutterSDKVersionsIndex, newObject.realmGet$vc_blockedFlutterSDKVersions());
        builder.addStringList(columnInfo.vcBlockedFlutterAppVersionsIndex, newObject.realmGet$vc_blockedFlutterAppVersions());
        // createNewObject inserts one row in a single step with all the collected values,
        // including the id.
        UncheckedRow row = builder.createNewObject();

        // Fills the object context so the proxy's injection step binds it to the new row, then
        // clears the context once the constructor has run.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(SdkConfigRealm.class), false, Collections.<String> emptyList());
        SdkConfigRealmRealmProxy managedCopy = new SdkConfigRealmRealmProxy();
        objectContext.clear();
        // Caching the managed copy lets later calls with the same source object reuse this row
        // instead of inserting another.
        cache.put(newObject, managedCopy);
        return managedCopy;
    }

    /**
     * Writes the object's fields straight into the table through native calls and returns the
     * row's object key, without building a proxy. An unfrozen proxy already in this realm file
     * returns its own key and nothing is written. Otherwise the row with the same id is reused or
     * created, then every column is overwritten. The trailing false on each native call marks the
     * write as ordinary, not as a default.
     */
    public static long insertOrUpdate(Realm realm, SdkConfigRealm object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(SdkConfigRealm.class);
        long tableNativePtr = table.getNativePtr();
        SdkConfigRealmColumnInfo columnInfo = (SdkConfigRealmColumnInfo) realm.getSchema().getColumnInfo(SdkConfigRealm.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        // The id is boxed into an Integer, so this test is true for any int id and the table is
        // always searched first.
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // A new row is created with the id already set only when the search finds none, so an
        // existing id reuses its row instead of creating a duplicate.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        }
        // The source object is mapped to its row key before the fields are written, so the
        // caller's cache holds the key as soon as the row exists.
        cache.put(object, rowIndex);
        // The nullable column is written as a null cell when the getter returns null and as a long
        // otherwise, matching what the proxy setter does.
        Number realmGetteripHandlingResult = object.realmGet$ipHandling();
        if (realmGetteripHandlingResult != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.ipHandlingIndex, rowIndex, realmGetteripHandlingResult.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ipHandlingIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.daSessCookieFlagsIndex, rowIndex, object.realmGet$daSessCookieFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.daLeadCookieFlagsIndex, rowIndex, object.realmGet$daLeadCookieFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.analysisSessFlagsIndex, rowIndex, object.realmGet$analysisSessFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.analysisLeadFlagsIndex, rowIndex, object.realmGet$analysisLeadFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.replaySessFlagsIndex, rowIndex, object.realmGet$replaySessFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.replayLeadFlagsIndex, rowIndex, object.realmGet$replayLeadFlags(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.daExperienceDataSampleMethodIndex, rowIndex, object.realmGet$daExperienceDataSampleMethod(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.daAnalysisDataSampleMethodIndex, rowIndex, object.realmGet$daAnalysisDataSampleMethod(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.daReplayDataSampleMethodIndex, rowIndex, object.realmGet$daReplayDataSampleMethod(), false);

        // Each list is rebuilt in place: a new OsList over the row's column is cleared and then
        // refilled from the source. For example, a stored [a, b, c] with source [x] ends as [x],
        // and a null source leaves it empty.
        OsList dstDisableScreenTrackingOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dstDisableScreenTrackingIndex);
        dstDisableScreenTrackingOsList.removeAll();
        RealmList<String> dstDisableScreenTrackingList = object.realmGet$dst_disableScreenTracking();

        if (dstDisableScreenTrackingList != null) {
            for (String dstDisableScreenTrackingItem : dstDisableScreenTrackingList) {
                if (dstDisableScreenTrackingItem == null) {
                    dstDisableScreenTrackingOsList.addNull();
                } else {
                    dstDisableScreenTrackingOsList.addString(dstDisableScreenTrackingItem);
                }
            }
        }

        OsList dstScreenMaskingOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dstScreenMaskingIndex);
        dstScreenMaskingOsList.removeAll();
        RealmList<String> dstScreenMaskingList = object.realmGet$dst_screenMasking();

        if (dstScreenMaskingList != null) {
            for (String dstScreenMaskingItem : dstScreenMaskingList) {
                if (dstScreenMaskingItem == null) {
                    dstScreenMaskingOsList.addNull();
                } else {
                    dstScreenMaskingOsList.addString(dstScreenMaskingItem);
                }
            }
        }

        // The int fields widen to long for the native setter, just as the proxy setters store
        // them.
        Table.nativeSetLong(tableNativePtr, columnInfo.vsImageQualityIndex, rowIndex, object.realmGet$vs_imageQuality(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.vsVideoQualityIndex, rowIndex, object.realmGet$vs_videoQuality(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.vsScreenMaxDurationIndex, rowIndex, object.realmGet$vs_screenMaxDuration(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.vsScreenshotMaxCountIndex, rowIndex, object.realmGet$vs_screenshotMaxCount(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.daSessionTimeoutIndex, rowIndex, object.realmGet$da_sessionTimeout(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mMaskingColorIndex, rowIndex, object.realmGet$m_maskingColor(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mMaskPaddingIndex, rowIndex, object.realmGet$m_maskPadding(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.daShowLocalLogsIndex, rowIndex, object.realmGet$da_showLocalLogs(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.daAllowLogsIndex, rowIndex, object.realmGet$da_allowLogs(), false);

        // Same clear-and-refill for the Android SDK version list.
        OsList vcBlockedAndroidSDKVersionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.vcBlockedAndroidSDKVersionsIndex);
        vcBlockedAndroidSDKVersionsOsList.removeAll();
        RealmList<String> vcBlockedAndroidSDKVersionsList = object.realmGet$vc_blockedAndroidSDKVersions();

        if (vcBlockedAndroidSDKVersionsList != null) {
            for (String vcBlockedAndroidSDKVersionsItem : vcBlockedAndroidSDKVersionsList) {
                if (vcBlockedAndroidSDKVersionsItem == null) {
                    vcBlockedAndroidSDKVersionsOsList.addNull();
                } else {
                    vcBlockedAndroidSDKVersionsOsList.addString(vcBlockedAndroidSDKVersionsItem);
                }
            }
        }

        // Same clear-and-refill for the Android app version list.
        OsList vcBlockedAndroidAppVersionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.vcBlockedAndroidAppVersionsIndex);
        vcBlockedAndroidAppVersionsOsList.removeAll();
        RealmList<String> vcBlockedAndroidAppVersionsList = object.realmGet$vc_blockedAndroidAppVersions();

        if (vcBlockedAndroidAppVersionsList != null) {
            for (String vcBlockedAndroidAppVersionsItem : vcBlockedAndroidAppVersionsList) {
                if (vcBlockedAndroidAppVersionsItem == null) {
                    vcBlockedAndroidAppVersionsOsList.addNull();
                } else {
                    vcBlockedAndroidAppVersionsOsList.addString(vcBlockedAndroidAppVersionsItem);
                }
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.mscKeepVideoDataIndex, rowIndex, object.realmGet$msc_keepVideoData(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mscMaxMemoryUsageIndex, rowIndex, object.realmGet$msc_maxMemoryUsage(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mscMaxCPUUsageIndex, rowIndex, object.realmGet$msc_maxCPUUsage(), false);
        String realmGetterUseRealmKey = object.realmGet$msc_useRealmKey();
        if (realmGetterUseRealmKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mscUseRealmKeyIndex, rowIndex, realmGetterUseRealmKey, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mscUseRealmKeyIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.mscEnableAnalyticsIndex, rowIndex, object.realmGet$msc_enableAnalytics(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.mscOverrideUserConfigsIndex, rowIndex, object.realmGet$msc_overrideUserConfigs(), false);

        // Same clear-and-refill for the Flutter SDK version list.
        OsList vcBlockedFlutterSDKVersionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.vcBlockedFlutterSDKVersionsIndex);
        vcBlockedFlutterSDKVersionsOsList.removeAll();
        RealmList<String> vcBlockedFlutterSDKVersionsList = object.realmGet$vc_blockedFlutterSDKVersions();

        if (vcBlockedFlutterSDKVersionsList != null) {
            for (String vcBlockedFlutterSDKVersionsItem : vcBlockedFlutterSDKVersionsList) {
                if (vcBlockedFlutterSDKVersionsItem == null) {
                    vcBlockedFlutterSDKVersionsOsList.addNull();
                } else {
                    vcBlockedFlutterSDKVersionsOsList.addString(vcBlockedFlutterSDKVersionsItem);
                }
            }
        }

        // Same clear-and-refill for the Flutter app version list.
        OsList vcBlockedFlutterAppVersionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.vcBlockedFlutterAppVersionsIndex);
        vcBlockedFlutterAppVersionsOsList.removeAll();
        RealmList<String> vcBlockedFlutterAppVersionsList = object.realmGet$vc_blockedFlutterAppVersions();

        if (vcBlockedFlutterAppVersionsList != null) {
            for (String vcBlockedFlutterAppVersionsItem : vcBlockedFlutterAppVersionsList) {
                if (vcBlockedFlutterAppVersionsItem == null) {
                    vcBlockedFlutterAppVersionsOsList.addNull();
                } else {
                    vcBlockedFlutterAppVersionsOsList.addString(vcBlockedFlutterAppVersionsItem);
                }
            }
        }

        // Returns the object key of the written row, whether the row was found or newly created.
        return rowIndex;
    }

    /**
     * Returns a plain object holding the managed row's values, or null when realmObject is null or
     * currentDepth exceeds maxDepth. For example, with maxDepth 0, depth 0 copies and depth 1
     * returns null. realmObject must be a managed proxy, because it is cast to RealmObjectProxy
     * further down. The cache maps each source to its copy and the smallest depth at which that
     * copy was made.
     */
    public static SdkConfigRealm createDetachedCopy(SdkConfigRealm realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SdkConfigRealm unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new SdkConfigRealm();
            // The new copy is cached before its fields are filled, so a nested encounter of the
            // same source at this depth or deeper returns this object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A source already copied at this depth or shallower is returned as is. For
                // example, an entry at minDepth 1 is reused at depth 2, but at depth 0 it is
                // filled again and its minDepth drops to 0.
                return (SdkConfigRealm)cachedObject.object;
            }
            unmanagedObject = (SdkConfigRealm)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$ipHandling(realmObject.realmGet$ipHandling());
        unmanagedObject.realmSet$daSessCookieFlags(realmObject.realmGet$daSessCookieFlags());
        unmanagedObject.realmSet$daLeadCookieFlags(realmObject.realmGet$daLeadCookieFlags());
        unmanagedObject.realmSet$analysisSessFlags(realmObject.realmGet$analysisSessFlags());
        unmanagedObject.realmSet$analysisLeadFlags(realmObject.realmGet$analysisLeadFlags());
        unmanagedObject.realmSet$replaySessFlags(realmObject.realmGet$replaySessFlags());
        unmanagedObject.realmSet$replayLeadFlags(realmObject.realmGet$replayLeadFlags());
        unmanagedObject.realmSet$daExperienceDataSampleMethod(realmObject.realmGet$daExperienceDataSampleMethod());
        unmanagedObject.realmSet$daAnalysisDataSampleMethod(realmObject.realmGet$daAnalysisDataSampleMethod());
        unmanagedObject.realmSet$daReplayDataSampleMethod(realmObject.realmGet$daReplayDataSampleMethod());
        // Each list gets a fresh unmanaged RealmList that is then filled with the managed
        // elements. The detached copy therefore owns its own elements instead of sharing the
        // stored list.
        unmanagedObject.realmSet$dst_disableScreenTracking(new RealmList<String>());
        unmanagedObject.realmGet$dst_disableScreenTracking().addAll(realmObject.realmGet$dst_disableScreenTracking());
        unmanagedObject.realmSet$dst_screenMasking(new RealmList<String>());
        unmanagedObject.realmGet$dst_screenMasking().addAll(realmObject.realmGet$dst_screenMasking());
        unmanagedObject.realmSet$vs_imageQuality(realmObject.realmGet$vs_imageQuality());
        unmanagedObject.realmSet$vs_videoQuality(realmObject.realmGet$vs_videoQuality());
        unmanagedObject.realmSet$vs_screenMaxDuration(realmObject.realmGet$vs_screenMaxDuration());
        unmanagedObject.realmSet$vs_screenshotMaxCount(realmObject.realmGet$vs_screenshotMaxCount());
        unmanagedObject.realmSet$da_sessionTimeout(realmObject.realmGet$da_sessionTimeout());
        unmanagedObject.realmSet$m_maskingColor(realmObject.realmGet$m_maskingColor());
        unmanagedObject.realmSet$m_maskPadding(realmObject.realmGet$m_maskPadding());
        unmanagedObject.realmSet$da_showLocalLogs(realmObject.realmGet$da_showLocalLogs());
        unmanagedObject.realmSet$da_allowLogs(realmObject.realmGet$da_allowLogs());
        unmanagedObject.realmSet$vc_blockedAndroidSDKVersions(new RealmList<String>());
        unmanagedObject.realmGet$vc_blockedAndroidSDKVersions().addAll(realmObject.realmGet$vc_blockedAndroidSDKVersions());
        unmanagedObject.realmSet$vc_blockedAndroidAppVersions(new RealmList<String>());
        unmanagedObject.realmGet$vc_blockedAndroidAppVersions().addAll(realmObject.realmGet$vc_blockedAndroidAppVersions());
        unmanagedObject.realmSet$msc_keepVideoData(realmObject.realmGet$msc_keepVideoData());
        unmanagedObject.realmSet$msc_maxMemoryUsage(realmObject.realmGet$msc_maxMemoryUsage());
        unmanagedObject.realmSet$msc_maxCPUUsage(realmObject.realmGet$msc_maxCPUUsage());
        unmanagedObject.realmSet$msc_useRealmKey(realmObject.realmGet$msc_useRealmKey());
        unmanagedObject.realmSet$msc_enableAnalytics(realmObject.realmGet$msc_enableAnalytics());
        unmanagedObject.realmSet$msc_overrideUserConfigs(realmObject.realmGet$msc_overrideUserConfigs());
        unmanagedObject.realmSet$vc_blockedFlutterSDKVersions(new RealmList<String>());
        unmanagedObject.realmGet$vc_blockedFlutterSDKVersions().addAll(realmObject.realmGet$vc_blockedFlutterSDKVersions());
        unmanagedObject.realmSet$vc_blockedFlutterAppVersions(new RealmList<String>());
        unmanagedObject.realmGet$vc_blockedFlutterAppVersions().addAll(realmObject.realmGet$vc_blockedFlutterAppVersions());

        return unmanagedObject;
    }

    /**
     * An invalid object prints "Invalid object" instead of throwing. Otherwise each field is
     * printed in schema order, with lists shown only by their size. An object with id 5 and a null
     * ipHandling starts as SdkConfigRealm = proxy[{id:5},{ipHandling:null}, and a three-item list
     * shows as RealmList<String>[3].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SdkConfigRealm = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ipHandling:");
        // A null ipHandling is printed as the text null rather than by appending a null reference.
        stringBuilder.append(realmGet$ipHandling() != null ? realmGet$ipHandling() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daSessCookieFlags:");
        stringBuilder.append(realmGet$daSessCookieFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daLeadCookieFlags:");
        stringBuilder.append(realmGet$daLeadCookieFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{analysisSessFlags:");
        stringBuilder.append(realmGet$analysisSessFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{analysisLeadFlags:");
        stringBuilder.append(realmGet$analysisLeadFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replaySessFlags:");
        stringBuilder.append(realmGet$replaySessFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replayLeadFlags:");
        stringBuilder.append(realmGet$replayLeadFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daExperienceDataSampleMethod:");
        stringBuilder.append(realmGet$daExperienceDataSampleMethod());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daAnalysisDataSampleMethod:");
        stringBuilder.append(realmGet$daAnalysisDataSampleMethod());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{daReplayDataSampleMethod:");
        stringBuilder.append(realmGet$daReplayDataSampleMethod());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dst_disableScreenTracking:");
        // Only the size is printed, so the list contents never appear in the output.
        stringBuilder.append("RealmList<String>[").append(realmGet$dst_disableScreenTracking().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dst_screenMasking:");
        stringBuilder.append("RealmList<String>[").append(realmGet$dst_screenMasking().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vs_imageQuality:");
        stringBuilder.append(realmGet$vs_imageQuality());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vs_videoQuality:");
        stringBuilder.append(realmGet$vs_videoQuality());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vs_screenMaxDuration:");
        stringBuilder.append(realmGet$vs_screenMaxDuration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vs_screenshotMaxCount:");
        stringBuilder.append(realmGet$vs_screenshotMaxCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{da_sessionTimeout:");
        stringBuilder.append(realmGet$da_sessionTimeout());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{m_maskingColor:");
        stringBuilder.append(realmGet$m_maskingColor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{m_maskPadding:");
        stringBuilder.append(realmGet$m_maskPadding());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{da_showLocalLogs:");
        stringBuilder.append(realmGet$da_showLocalLogs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{da_allowLogs:");
        stringBuilder.append(realmGet$da_allowLogs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vc_blockedAndroidSDKVersions:");
        stringBuilder.append("RealmList<String>[").append(realmGet$vc_blockedAndroidSDKVersions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vc_blockedAndroidAppVersions:");
        stringBuilder.append("RealmList<String>[").append(realmGet$vc_blockedAndroidAppVersions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_keepVideoData:");
        stringBuilder.append(realmGet$msc_keepVideoData());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_maxMemoryUsage:");
        stringBuilder.append(realmGet$msc_maxMemoryUsage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_maxCPUUsage:");
        stringBuilder.append(realmGet$msc_maxCPUUsage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_useRealmKey:");
        stringBuilder.append(realmGet$msc_useRealmKey());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_enableAnalytics:");
        stringBuilder.append(realmGet$msc_enableAnalytics());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msc_overrideUserConfigs:");
        stringBuilder.append(realmGet$msc_overrideUserConfigs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vc_blockedFlutterSDKVersions:");
        stringBuilder.append("RealmList<String>[").append(realmGet$vc_blockedFlutterSDKVersions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vc_blockedFlutterAppVersions:");
        stringBuilder.append("RealmList<String>[").append(realmGet$vc_blockedFlutterAppVersions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state that the static helpers read to find this proxy's realm and row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash uses the realm path, the string from m1_2.a and the row's object key, not the field
     * values. Editing the fields therefore leaves the hash unchanged. The 64-bit key is folded by
     * XOR of its high and low halves; a key of 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = m1_2.a(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR with the unsigned-shifted high half keeps both halves in the int result; a key of
        // 2^32 + 1 contributes 0 because its two halves cancel.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they are the same class with the same realm path, realm
     * version and shared version ID, the same string from m1_2.a and the same object key. Field
     * values are not compared. Proxies for the same row read at different versions are therefore
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkConfigRealmRealmProxy aSdkConfigRealm = (SdkConfigRealmRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aSdkConfigRealm.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // The path test treats two null paths as equal and a single null as a mismatch, and it
        // does so without calling equals on null.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        if (realm.getVersion() != otherRealm.getVersion()) { return false; }
        // Besides the version number, the shared realm's version IDs must also match, so two
        // proxies for the same row on different snapshots compare unequal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) { return false; }

        String tableName = m1_2.a(proxyState);
        String otherTableName = m1_2.a(aSdkConfigRealm.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With location and version already matched, the object key alone decides equality.
        return proxyState.getRow$realm().getObjectKey() == aSdkConfigRealm.proxyState.getRow$realm().getObjectKey();
    }

}
