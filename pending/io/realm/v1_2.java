/*
 * Maps the ScreenRecordingRealm model onto a Realm table row: getters and setters read and write
 * seven columns through proxyState, and the nested column-info class supplies each column's key.
 * Static helpers move objects into the table. copyOrUpdate checks whether the object already
 * belongs to this Realm and whether a row with the same screenId exists, then either rewrites that
 * row or hands off to copy. insertOrUpdate writes columns directly through the native table
 * pointer, and createDetachedCopy goes the other way, building unmanaged copies down to a depth
 * limit. All of them recurse into the screenshots list through x1_2 and share an identity cache,
 * so an object reached twice maps to one result.
 */
package io.realm;

import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm;
import com.zalbetia.dxa.core.data.models.realm.ScreenshotRealm;

import io.realm.exceptions.RealmException;
import io.realm.ColumnInfo;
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

@SuppressWarnings("all")
public class v1_2 extends ScreenRecordingRealm implements RealmObjectProxy {

    /**
     * Holds the column key for each of the seven persisted fields, looked up by name in the
     * ScreenRecordingRealm object schema; every accessor indexes the row with one of these keys.
     */
    public static final class ScreenRecordingRealmColumnInfo extends ColumnInfo {
        public long screenIdIndex;
        public long screenNameIndex;
        public long typeIndex;
        public long hasParentFragmentIndex;
        public long parentIndex;
        public long rootFilePathIndex;
        public long screenshotsIndex;

        public ScreenRecordingRealmColumnInfo(OsSchemaInfo schemaInfo) {
            // The count of seven matches the seven key fields filled below.
            super(7);
            // All seven lookups below resolve against this one object schema, and each passes the
            // same field name twice.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("ScreenRecordingRealm");
            this.screenIdIndex = a("screenId", "screenId", objectSchemaInfo);
            this.screenNameIndex = a("screenName", "screenName", objectSchemaInfo);
            this.typeIndex = a("type", "type", objectSchemaInfo);
            this.hasParentFragmentIndex = a("hasParentFragment", "hasParentFragment", objectSchemaInfo);
            this.parentIndex = a("parent", "parent", objectSchemaInfo);
            this.rootFilePathIndex = a("rootFilePath", "rootFilePath", objectSchemaInfo);
            this.screenshotsIndex = a("screenshots", "screenshots", objectSchemaInfo);
        }

        @Override
        public final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ScreenRecordingRealmColumnInfo src = (ScreenRecordingRealmColumnInfo) rawSrc;
            final ScreenRecordingRealmColumnInfo dst = (ScreenRecordingRealmColumnInfo) rawDst;
            dst.screenIdIndex = src.screenIdIndex;
            dst.screenNameIndex = src.screenNameIndex;
            dst.typeIndex = src.typeIndex;
            dst.hasParentFragmentIndex = src.hasParentFragmentIndex;
            dst.parentIndex = src.parentIndex;
            dst.rootFilePathIndex = src.rootFilePathIndex;
            dst.screenshotsIndex = src.screenshotsIndex;
        }
    }

    /**
     * Schema the table is expected to have: seven properties, with screenId first and screenshots
     * as a list linking to ScreenshotRealm objects.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    static {
        // The 7 matches the seven properties added below, so adding a field means changing both.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "ScreenRecordingRealm", false, 7, 0);
        builder.b("", "screenId", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "screenName", RealmFieldType.STRING, false, false, true);
        builder.b("", "type", RealmFieldType.STRING, false, false, true);
        builder.b("", "hasParentFragment", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "parent", RealmFieldType.STRING, false, false, true);
        builder.b("", "rootFilePath", RealmFieldType.STRING, false, false, true);
        // Unlike the scalar fields, screenshots is added with a linked class name rather than
        // boolean flags.
        builder.a("", "screenshots", RealmFieldType.LIST, "ScreenshotRealm");
        expectedObjectSchemaInfo = builder.d();
    }

    /**
     * Filled from the thread's object context in b(); every accessor uses it to find its column.
     */
    public ScreenRecordingRealmColumnInfo columnInfo;
    public ProxyState<ScreenRecordingRealm> proxyState;
    /**
     * Cache for realmGet$screenshots, so repeated calls return one RealmList wrapper instead of
     * building a new one each time.
     */
    public RealmList<ScreenshotRealm> screenshotsRealmList;

    public v1_2() {
        proxyState.p();
    }

    @Override
    public void b() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.k.get();
        // The cast assumes the context holds this class's column info; any other type throws
        // ClassCastException.
        this.columnInfo = (ScreenRecordingRealmColumnInfo) context.c();
        this.proxyState = new ProxyState<ScreenRecordingRealm>(this);
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    @SuppressWarnings("cast")
    public long realmGet$screenId() {
        proxyState.f().v();
        return (long) proxyState.g().getLong(columnInfo.screenIdIndex);
    }

    /**
     * copyOrUpdate and insertOrUpdate look rows up by screenId, so once i() is false any call
     * throws, even one passing the current value.
     */
    public void realmSet$screenId(long value) {
        if (proxyState.i()) {
            // Nothing to do while the object is under construction.
        } else {
            proxyState.f().v();

            throw new RealmException("Primary key field 'screenId' cannot be changed after object was created.");
        }
    }

    public String realmGet$screenName() {
        proxyState.f().v();
        return (java.lang.String) proxyState.g().getString(columnInfo.screenNameIndex);
    }

    /**
     * Two write paths. When proxyState.i() is true, the value is written through the table with
     * B(...) only if d() also holds; if d() is false the call returns before any null check. When
     * i() is false, the value goes straight to the row with setString.
     */
    public void realmSet$screenName(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            // A null screenName is rejected with IllegalArgumentException before anything is
            // written.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'screenName' to null.");
            }
            row.getTable().B(columnInfo.screenNameIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'screenName' to null.");
        }
        proxyState.g().setString(columnInfo.screenNameIndex, value);
    }

    public String realmGet$type() {
        proxyState.f().v();
        return (java.lang.String) proxyState.g().getString(columnInfo.typeIndex);
    }

    /**
     * Same structure as realmSet$screenName: null throws IllegalArgumentException on both writing
     * paths, and i() without d() drops the value.
     */
    public void realmSet$type(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            }
            row.getTable().B(columnInfo.typeIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
        }
        proxyState.g().setString(columnInfo.typeIndex, value);
    }

    public boolean realmGet$hasParentFragment() {
        proxyState.f().v();
        return (boolean) proxyState.g().getBoolean(columnInfo.hasParentFragmentIndex);
    }

    /**
     * No null check is needed because a primitive boolean cannot be null; the table path uses
     * x(...) where the String setters use B(...).
     */
    public void realmSet$hasParentFragment(boolean value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            row.getTable().x(columnInfo.hasParentFragmentIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.f().v();
        proxyState.g().setBoolean(columnInfo.hasParentFragmentIndex, value);
    }

    public String realmGet$parent() {
        proxyState.f().v();
        return (java.lang.String) proxyState.g().getString(columnInfo.parentIndex);
    }

    /**
     * Follows the same two-path pattern and the same null rule as the other String setters.
     */
    public void realmSet$parent(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'parent' to null.");
            }
            row.getTable().B(columnInfo.parentIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'parent' to null.");
        }
        proxyState.g().setString(columnInfo.parentIndex, value);
    }

    public String realmGet$rootFilePath() {
        proxyState.f().v();
        return (java.lang.String) proxyState.g().getString(columnInfo.rootFilePathIndex);
    }

    /**
     * Same pattern: a null rootFilePath throws on either writing path.
     */
    public void realmSet$rootFilePath(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rootFilePath' to null.");
            }
            row.getTable().B(columnInfo.rootFilePathIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'rootFilePath' to null.");
        }
        proxyState.g().setString(columnInfo.rootFilePathIndex, value);
    }

    /**
     * Builds the RealmList on the first call from the row's model list for the screenshots column
     * and keeps it in screenshotsRealmList. Later calls skip getModelList and return that same
     * instance.
     */
    public RealmList<ScreenshotRealm> realmGet$screenshots() {
        proxyState.f().v();
        // use the cached value if available
        if (screenshotsRealmList != null) {
            return screenshotsRealmList;
        } else {
            OsList osList = proxyState.g().getModelList(columnInfo.screenshotsIndex);
            screenshotsRealmList = new RealmList<ScreenshotRealm>(ScreenshotRealm.class, osList, proxyState.f());
            return screenshotsRealmList;
        }
    }

    /**
     * Replaces the linked screenshots with the given list. When i() is true, it returns early if
     * d() is false or if e() contains "screenshots". Otherwise a list for which n() is false is
     * rebuilt so that each unmanaged item becomes realm.z1(item). Execution then falls through to
     * the same write used when i() is false.
     */
    public void realmSet$screenshots(RealmList<ScreenshotRealm> value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (proxyState.e().contains("screenshots")) {
                return;
            }
            if (value != null && !value.n()) {
                final Realm realm = (Realm) this.proxyState.f();
                final RealmList<ScreenshotRealm> original = value;
                // A new list is built, so the caller's list keeps its original elements.
                value = new RealmList<ScreenshotRealm>();
                for (ScreenshotRealm item : original) {
                    // Null items are carried over unchanged, like managed ones.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.z1(item));
                    }
                }
            }
        }

        proxyState.f().v();
        // The target list is fetched fresh from the row each time, not taken from
        // screenshotsRealmList.
        OsList osList = proxyState.g().getModelList(columnInfo.screenshotsIndex);
        // Lists of equal length are overwritten element by element.
        if (value != null && value.size() == osList.X()) {
            // Example: with 3 items on both sides, slots 0 to 2 are each set to the object key of
            // value.get(i); with 3 given and 5 stored, the else branch runs instead.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // Each element is passed to proxyState.c before its key is read, and it must be a
                // RealmObjectProxy for the cast and a() call that follow.
                proxyState.c(linkedObject);
                osList.U(i,
                        ((RealmObjectProxy) linkedObject).a().g().getObjectKey());
            }
        } else {
            // Reached when the sizes differ or value is null: J() is called on the stored list, a
            // null value stops there, and otherwise each key is added with k() in list order.
            osList.J();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.c(linkedObject);
                osList.k(((RealmObjectProxy) linkedObject).a().g().getObjectKey());
            }
        }
    }

    /**
     * Returns the schema built once in the static initializer.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static ScreenRecordingRealmColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ScreenRecordingRealmColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed ScreenRecordingRealm for object in realm. A non-frozen proxy whose realm
     * has the same b value and the same path is returned unchanged, and a different b value throws
     * IllegalArgumentException. Otherwise the cache is checked. Then, if update is true, a row
     * with the same screenId is sought: a found row is rewritten from every field of object, and
     * if none is found the work goes to copy.
     */
    public static ScreenRecordingRealm copyOrUpdate(Realm realm, ScreenRecordingRealmColumnInfo columnInfo, ScreenRecordingRealm object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            ProxyState<?> currentState = objectProxy.a();
            if (currentState.f() != null) {
                BaseRealm otherRealm = currentState.f();
                // This check comes before the path comparison, so a differing b value is rejected
                // even when the paths match.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.k.get();
        // cache maps source objects already handled to their proxies, so an object reached twice
        // in one call tree yields one result.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ScreenRecordingRealm) cachedRealmObject;
        }

        ScreenRecordingRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.R1(ScreenRecordingRealm.class);
            long pkColumnIndex = columnInfo.screenIdIndex;
            // table.b looks up the screenId value in the primary key column; -1 counts as no match
            // and switches to inserting through copy.
            long rowIndex = table.b(pkColumnIndex, object.realmGet$screenId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The proxy is constructed after objectContext.g receives this realm, row and
                    // column info, so its b() reads that context; the finally block runs
                    // objectContext.a() even if construction throws.
                    objectContext.g(realm, table.q(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new v1_2();
                    // The proxy is cached before the list is copied, so nested calls that meet
                    // object again get this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        // canUpdate is still true only when a row was found; every column is rewritten from
        // object, including screenId, which equals the value just found.
        if (canUpdate) {
            Table table = realm.R1(ScreenRecordingRealm.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.K1(columnInfo.screenIdIndex, object.realmGet$screenId());
            builder.N1(columnInfo.screenNameIndex, object.realmGet$screenName());
            builder.N1(columnInfo.typeIndex, object.realmGet$type());
            builder.z1(columnInfo.hasParentFragmentIndex, object.realmGet$hasParentFragment());
            builder.N1(columnInfo.parentIndex, object.realmGet$parent());
            builder.N1(columnInfo.rootFilePathIndex, object.realmGet$rootFilePath());

            // Each screenshot is taken from the cache or passed to x1_2.copyOrUpdate with true,
            // matching this update branch.
            RealmList<ScreenshotRealm> screenshotsList = object.realmGet$screenshots();
            if (screenshotsList != null) {
                RealmList<ScreenshotRealm> screenshotsRealmList = new RealmList<ScreenshotRealm>();
                for (int i = 0; i < screenshotsList.size(); i++) {
                    ScreenshotRealm screenshotsItem = screenshotsList.get(i);
                    ScreenshotRealm cachescreenshots = (ScreenshotRealm) cache.get(screenshotsItem);
                    if (cachescreenshots != null) {
                        screenshotsRealmList.add(cachescreenshots);
                    } else {
                        screenshotsRealmList.add(x1_2.copyOrUpdate(realm, (x1_2.ScreenshotRealmColumnInfo) realm.r0().c(ScreenshotRealm.class), screenshotsItem, true, cache, flags));
                    }
                }
                builder.M1(columnInfo.screenshotsIndex, screenshotsRealmList);
            } else {
                // A null screenshots list is given to the builder as an empty list rather than as
                // null.
                builder.M1(columnInfo.screenshotsIndex, new RealmList<ScreenshotRealm>());
            }

            // Q1() is called only after every column has been set, and realmObject, the proxy
            // created above, is returned.
            builder.Q1();
            return realmObject;
        }

        return copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Inserts a new row for newObject and returns its proxy; unlike copyOrUpdate, it never looks
     * for an existing row with the same screenId.
     */
    public static ScreenRecordingRealm copy(Realm realm, ScreenRecordingRealmColumnInfo columnInfo, ScreenRecordingRealm newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ScreenRecordingRealm) cachedRealmObject;
        }

        Table table = realm.R1(ScreenRecordingRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.K1(columnInfo.screenIdIndex, newObject.realmGet$screenId());
        builder.N1(columnInfo.screenNameIndex, newObject.realmGet$screenName());
        builder.N1(columnInfo.typeIndex, newObject.realmGet$type());
        builder.z1(columnInfo.hasParentFragmentIndex, newObject.realmGet$hasParentFragment());
        builder.N1(columnInfo.parentIndex, newObject.realmGet$parent());
        builder.N1(columnInfo.rootFilePathIndex, newObject.realmGet$rootFilePath());
        // Scalar columns go in through the builder, while the screenshots list is filled
        // afterwards through the new proxy, because each element is first turned into a managed
        // object by x1_2.copyOrUpdate.
        UncheckedRow row = builder.P1();

        final BaseRealm.RealmObjectContext objectContext = BaseRealm.k.get();
        // Column info here is fetched from the realm rather than taken from the columnInfo
        // argument.
        objectContext.g(realm, row, realm.r0().c(ScreenRecordingRealm.class), false, Collections.<String>emptyList());
        v1_2 realmObject = new v1_2();
        objectContext.a();
        // The proxy is cached before the list loop, so nested calls that meet newObject again get
        // this proxy instead of creating a second row.
        cache.put(newObject, realmObject);

        RealmList<ScreenshotRealm> screenshotsList = newObject.realmGet$screenshots();
        if (screenshotsList != null) {
            RealmList<ScreenshotRealm> screenshotsRealmList = realmObject.realmGet$screenshots();
            // The new row's list is cleared before items are appended one by one.
            screenshotsRealmList.clear();
            for (int i = 0; i < screenshotsList.size(); i++) {
                ScreenshotRealm screenshotsItem = screenshotsList.get(i);
                ScreenshotRealm cachescreenshots = (ScreenshotRealm) cache.get(screenshotsItem);
                if (cachescreenshots != null) {
                    screenshotsRealmList.add(cachescreenshots);
                } else {
                    // Here update is passed through unchanged, so nested screenshots follow the
                    // caller's choice.
                    screenshotsRealmList.add(x1_2.copyOrUpdate(realm, (x1_2.ScreenshotRealmColumnInfo) realm.r0().c(ScreenshotRealm.class), screenshotsItem, update, cache, flags));
                }
            }
        }

        return realmObject;
    }

    /**
     * Writes object into realm without building proxies and returns the row key. A non-frozen
     * proxy already in a realm with the same path returns its own key at once. Otherwise the row
     * with object's screenId is reused or created, every column is written by native calls on the
     * table pointer, and screenshots are written through x1_2.insertOrUpdate using the same key
     * cache.
     */
    public static long insertOrUpdate(Realm realm, ScreenRecordingRealm object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.a().f() != null && objectProxy.a().f().getPath().equals(realm.getPath())) {
                return objectProxy.a().g().getObjectKey();
            }
        }
        Table table = realm.R1(ScreenRecordingRealm.class);
        long tableNativePtr = table.getNativePtr();
        ScreenRecordingRealmColumnInfo columnInfo = (ScreenRecordingRealmColumnInfo) realm.r0().c(ScreenRecordingRealm.class);
        long pkColumnIndex = columnInfo.screenIdIndex;
        // The getter returns a primitive long, which is boxed here.
        Long primaryKeyValue = object.realmGet$screenId();
        long rowIndex = -1L;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$screenId());
        }
        if (rowIndex == -1L) {
            // No row had this screenId, so a new one is created with that key already set.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$screenId());
        }
        // The key is cached before the list is written, so nested calls that reach object again
        // reuse this row.
        cache.put(object, rowIndex);
        String realmGet$screenName = object.realmGet$screenName();
        if (realmGet$screenName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.screenNameIndex, rowIndex, realmGet$screenName, false);
        } else {
            // A null String goes to nativeSetNull instead of nativeSetString; type, parent and
            // rootFilePath make the same choice.
            Table.nativeSetNull(tableNativePtr, columnInfo.screenNameIndex, rowIndex, false);
        }
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasParentFragmentIndex, rowIndex, object.realmGet$hasParentFragment(), false);
        String realmGet$parent = object.realmGet$parent();
        if (realmGet$parent != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.parentIndex, rowIndex, realmGet$parent, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.parentIndex, rowIndex, false);
        }
        String realmGet$rootFilePath = object.realmGet$rootFilePath();
        if (realmGet$rootFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rootFilePathIndex, rowIndex, realmGet$rootFilePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.rootFilePathIndex, rowIndex, false);
        }

        // Wraps the screenshots list of the row just written; its current size decides between
        // overwriting by index and rebuilding.
        OsList screenshotsOsList = new OsList(table.q(rowIndex), columnInfo.screenshotsIndex);
        RealmList<ScreenshotRealm> screenshotsList = object.realmGet$screenshots();
        if (screenshotsList != null && screenshotsList.size() == screenshotsOsList.X()) {
            // Lists of equal length are overwritten element by element.
            int objectCount = screenshotsList.size();
            for (int i = 0; i < objectCount; i++) {
                ScreenshotRealm screenshotsItem = screenshotsList.get(i);
                Long cacheItemIndexscreenshots = cache.get(screenshotsItem);
                if (cacheItemIndexscreenshots == null) {
                    // An uncached item is written first by x1_2.insertOrUpdate, which is given the
                    // same cache map, and its returned key is used.
                    cacheItemIndexscreenshots = x1_2.insertOrUpdate(realm, screenshotsItem, cache);
                }
                screenshotsOsList.U(i, cacheItemIndexscreenshots);
            }
        } else {
            // Reached when the sizes differ or the source list is null: J() is called first, then
            // each item's key is appended with k(); a null list stops after J().
            screenshotsOsList.J();
            if (screenshotsList != null) {
                for (ScreenshotRealm screenshotsItem : screenshotsList) {
                    Long cacheItemIndexscreenshots = cache.get(screenshotsItem);
                    if (cacheItemIndexscreenshots == null) {
                        cacheItemIndexscreenshots = x1_2.insertOrUpdate(realm, screenshotsItem, cache);
                    }
                    screenshotsOsList.k(cacheItemIndexscreenshots);
                }
            }
        }

        // The result is the same key stored in cache for object.
        return rowIndex;
    }

    /**
     * Builds an unmanaged copy of realmObject, copying screenshots until currentDepth reaches
     * maxDepth, and returns null past maxDepth or for a null object. cache records the depth at
     * which each object was copied. Meeting an object again at the same or a greater depth returns
     * the earlier copy. Meeting it at a smaller depth reuses the copy but refills it and lowers
     * the recorded depth, so its list can be copied further.
     */
    public static ScreenRecordingRealm createDetachedCopy(ScreenRecordingRealm realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ScreenRecordingRealm unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ScreenRecordingRealm();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.a) {
                // Example: an object first copied at depth 2 and met again at depth 3 returns the
                // cached copy; met again at depth 1, it falls through, its depth becomes 1 and its
                // fields are refilled.
                return (ScreenRecordingRealm) cachedObject.b;
            }
            unmanagedObject = (ScreenRecordingRealm) cachedObject.b;
            cachedObject.a = currentDepth;
        }

        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).a().f();
        // Scalar fields are copied on every fill, including a refill after a shallower visit.
        unmanagedObject.realmSet$screenId(realmObject.realmGet$screenId());
        unmanagedObject.realmSet$screenName(realmObject.realmGet$screenName());
        unmanagedObject.realmSet$type(realmObject.realmGet$type());
        unmanagedObject.realmSet$hasParentFragment(realmObject.realmGet$hasParentFragment());
        unmanagedObject.realmSet$parent(realmObject.realmGet$parent());
        unmanagedObject.realmSet$rootFilePath(realmObject.realmGet$rootFilePath());

        // Deep copy of screenshots
        if (currentDepth == maxDepth) {
            // At the depth limit the list is set to null rather than to an empty list. Example:
            // with maxDepth 1, a recording at depth 0 gets its screenshots copied at depth 1,
            // while a recording met at depth 1 gets null.
            unmanagedObject.realmSet$screenshots(null);
        } else {
            RealmList<ScreenshotRealm> managedscreenshotsList = realmObject.realmGet$screenshots();
            RealmList<ScreenshotRealm> unmanagedscreenshotsList = new RealmList<ScreenshotRealm>();
            // The empty list is attached before it is filled; items from x1_2.createDetachedCopy
            // at nextDepth are then added in order.
            unmanagedObject.realmSet$screenshots(unmanagedscreenshotsList);
            int nextDepth = currentDepth + 1;
            int size = managedscreenshotsList.size();
            for (int i = 0; i < size; i++) {
                ScreenshotRealm item = x1_2.createDetachedCopy(managedscreenshotsList.get(i), nextDepth, maxDepth, cache);
                unmanagedscreenshotsList.add(item);
            }
        }

        return unmanagedObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ScreenRecordingRealm = proxy[");
        stringBuilder.append("{screenId:");
        stringBuilder.append(realmGet$screenId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{screenName:");
        stringBuilder.append(realmGet$screenName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasParentFragment:");
        stringBuilder.append(realmGet$hasParentFragment());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parent:");
        stringBuilder.append(realmGet$parent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rootFilePath:");
        stringBuilder.append(realmGet$rootFilePath());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{screenshots:");
        stringBuilder.append("RealmList<ScreenshotRealm>[").append(realmGet$screenshots().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> a() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.f().getPath();
        String tableName = m1_2.a(proxyState);
        long rowIndex = proxyState.g().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key to an int by XOR of its halves: key 0x100000002 gives 0x100000003,
        // which casts to 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        v1_2 aScreenRecordingRealm = (v1_2)o;

        BaseRealm realm = proxyState.f();
        BaseRealm otherRealm = aScreenRecordingRealm.proxyState.f();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.C0() != otherRealm.C0()) return false;
        // Differing getVersionID() values make two proxies unequal even when they point to the
        // same row.
        if (!realm.e.getVersionID().equals(otherRealm.e.getVersionID())) return false;

        String tableName = m1_2.a(proxyState);
        String otherTableName = m1_2.a(aScreenRecordingRealm.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.g().getObjectKey() == aScreenRecordingRealm.proxyState.g().getObjectKey();

    }
}
