/*
 * Maps the ScreenRealm model onto a Realm table through a static schema of eight columns, a holder
 * of column keys, and a proxy whose getters and setters read and write the backing row instead of
 * Java fields. Each accessor takes its column key from G and its row from H, and the list column
 * is wrapped once and kept in I. The static helpers move data into the database: d updates the row
 * found by primary key id or falls back to c, c inserts a new row, h writes directly through
 * native table calls, and f copies a managed object out into plain ScreenRealm instances down to a
 * depth limit. Proxy setup reads a per-thread context that d and c fill just before creating a
 * proxy and clear right after.
 */
package io.realm;

import com.zalbetia.dxa.core.data.models.realm.CollectionRealm;
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm;

import io.realm.exceptions.RealmException;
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

/**
 * Extends ScreenRealm so a managed instance can be used wherever the model type is expected;
 * equality and hashing go by database path, table and object key, not by field values.
 */
public class t1_2 extends ScreenRealm implements RealmObjectProxy {
    public static final OsObjectSchemaInfo J;

    static {
        // Declares class ScreenRealm with eight properties: seven scalar columns and one list
        // linking to CollectionRealm. These names must match the ones a_2 passes when it resolves
        // column keys.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "ScreenRealm", false, 8, 0);
        // id is the column that realmSet$id refuses to change and that d and h search by.
        builder.b("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "startTime", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "name", RealmFieldType.STRING, false, false, true);
        builder.b("", "endTime", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "totalTime", RealmFieldType.INTEGER, false, false, true);
        // The two flag columns are the only scalars whose getters test isNull before reading.
        builder.b("", "experiencePostSamplingFlag", RealmFieldType.INTEGER, false, false, false);
        builder.b("", "replayPostSamplingFlag", RealmFieldType.INTEGER, false, false, false);
        builder.a("", "collections", RealmFieldType.LIST, "CollectionRealm");
        J = builder.d();
    }

    /**
     * Column keys read by every accessor; set in b() from the thread context.
     */
    public t1_2.a_2 G;
    public ProxyState<ScreenRealm> H;
    /**
     * Wrapper for the collections list, built on first use and returned by every later call of
     * realmGet$collections.
     */
    public RealmList<CollectionRealm> I;

    public t1_2() {
        H.p();
    }

    @Override
    public void b() {
        // Setup runs once; after H is assigned, later calls return at once.
        if (H != null) {
            return;
        }
        // The values come from the per-thread context that d and c fill with threadContext.g just
        // before new t1_2() and clear with a() afterwards.
        final BaseRealm.RealmObjectContext context = BaseRealm.k.get();
        G = (t1_2.a_2) context.c();
        H = new ProxyState<ScreenRealm>(this);
        H.r(context.e());
        H.s(context.f());
        H.o(context.b());
        H.q(context.d());
    }

    @SuppressWarnings("cast")
    public long realmGet$id() {
        H.f().v();
        // Reads the id column of the row held by H; every getter calls H.f().v() before touching
        // the row.
        return (long) H.g().getLong(G.e);
    }

    public void realmSet$id(long value) {
        // When H.i() is true the call is ignored; otherwise any change throws, even one to the
        // same value, because no comparison is made.
        if (H.i()) {
            return;
        }
        H.f().v();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    public long realmGet$startTime() {
        H.f().v();
        return (long) H.g().getLong(G.f);
    }

    public void realmSet$startTime(long value) {
        // With H.i() true the value is written through the table by object key, and only when
        // H.d() holds; otherwise H.f().v() runs and the row is set directly.
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            row.getTable().z(G.f, row.getObjectKey(), value, true);
        } else {
            H.f().v();
            H.g().setLong(G.f, value);
        }
    }

    public String realmGet$name() {
        H.f().v();
        return H.g().getString(G.g);
    }

    public void realmSet$name(String value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            // Null is rejected before any write in both branches, since name is declared
            // non-nullable.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
            }
            row.getTable().B(G.g, row.getObjectKey(), value, true);
        } else {
            H.f().v();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
            }
            H.g().setString(G.g, value);
        }
    }

    @SuppressWarnings("cast")
    public long realmGet$endTime() {
        H.f().v();
        return (long) H.g().getLong(G.h);
    }

    public void realmSet$endTime(long value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            row.getTable().z(G.h, row.getObjectKey(), value, true);
        } else {
            H.f().v();
            H.g().setLong(G.h, value);
        }
    }

    @SuppressWarnings("cast")
    public long realmGet$totalTime() {
        H.f().v();
        return (long) H.g().getLong(G.i);
    }

    public void realmSet$totalTime(long value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            row.getTable().z(G.i, row.getObjectKey(), value, true);
        } else {
            H.f().v();
            H.g().setLong(G.i, value);
        }
    }

    public Integer realmGet$experiencePostSamplingFlag() {
        H.f().v();
        if (H.g().isNull(G.j)) {
            return null;
        }
        // Stored as long and narrowed to int; the setter writes only intValue() results, so values
        // written here fit.
        return (int) H.g().getLong(G.j);
    }

    public void realmSet$experiencePostSamplingFlag(Integer value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            if (value == null) {
                // Null clears the column through A instead of writing a number.
                row.getTable().A(G.j, row.getObjectKey(), true);
            } else {
                row.getTable().z(G.j, row.getObjectKey(), value.intValue(), true);
            }
        } else {
            H.f().v();
            if (value == null) {
                H.g().setNull(G.j);
            } else {
                H.g().setLong(G.j, value.intValue());
            }
        }
    }

    public Integer realmGet$replayPostSamplingFlag() {
        H.f().v();
        if (H.g().isNull(G.k)) {
            return null;
        }
        return (int) H.g().getLong(G.k);
    }

    public void realmSet$replayPostSamplingFlag(Integer value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            Row row = H.g();
            if (value == null) {
                row.getTable().A(G.k, row.getObjectKey(), true);
            } else {
                row.getTable().z(G.k, row.getObjectKey(), value.intValue(), true);
            }
        } else {
            H.f().v();
            if (value == null) {
                H.g().setNull(G.k);
            } else {
                H.g().setLong(G.k, value.intValue());
            }
        }
    }

    public RealmList<CollectionRealm> realmGet$collections() {
        H.f().v();
        // use the cached value if available
        if (I != null) {
            return I;
        } else {
            // On first call the row's native list for column key G.l is wrapped in a RealmList
            // bound to H.f() and stored in I.
            OsList osList = H.g().getModelList(G.l);
            I = new RealmList<CollectionRealm>(CollectionRealm.class, osList, H.f());
            return I;
        }
    }

    public void realmSet$collections(RealmList<CollectionRealm> value) {
        if (H.i()) {
            // With H.i() true, nothing is written unless H.d() holds and "collections" is not
            // among the names in H.e(). Unlike the scalar setters, this branch then falls through
            // to the write below.
            if (!H.d() || H.e().contains("collections")) {
                return;
            }
            // A list for which n() is false is rebuilt: null and managed items are kept as they
            // are, and every other item is replaced by what baseRealm.z1 returns for it.
            if (value != null && !value.n()) {
                Realm baseRealm = (Realm) H.f();
                RealmList<CollectionRealm> original = value;
                value = new RealmList<>();

                for (CollectionRealm collectionsItem: original) {
                    if ((collectionsItem == null || RealmObject.isManaged(collectionsItem))) {
                        value.add(collectionsItem);
                    } else {
                        CollectionRealm unmanagedObject = baseRealm.z1(collectionsItem);
                        value.add(unmanagedObject);
                    }
                }
            }
        }

        H.f().v();
        OsList osList = H.g().getModelList(G.l);
        // Equal sizes rewrite each slot with U; otherwise J empties the list and k appends.
        // Example: 3 new items over 3 stored ones means U at 0, 1 and 2; over 5 stored ones, J
        // drops all 5 and three k calls append. A null value leaves the list empty.
        if (value != null && value.size() == osList.X()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CollectionRealm linkedObject = value.get(i);
                // Each item passes through H.c before its object key is read; the cast needs each
                // item to be a RealmObjectProxy, or it throws ClassCastException.
                H.c(linkedObject);
                osList.U(i, ((RealmObjectProxy) linkedObject).a().g().getObjectKey());
            }
        } else {
            osList.J();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CollectionRealm linkedObject = value.get(i);
                H.c(linkedObject);
                osList.k(((RealmObjectProxy) linkedObject).a().g().getObjectKey());
            }
        }
    }

    @SuppressWarnings("all")
    public static OsObjectSchemaInfo g() {
        // Returns the schema built once in the static block.
        return J;
    }

    public static t1_2.a_2 e(OsSchemaInfo schemaInfo) {
        // Builds a new a_2 by resolving all eight column keys in schemaInfo.
        return new t1_2.a_2(schemaInfo);
    }

    /**
     * Holds one column key per property in schema order; super(8) matches the eight properties.
     */
    public static final class a_2 extends io.realm.ColumnInfo {
        public long e;
        public long f;
        public long g;
        public long h;
        public long i;
        public long j;
        public long k;
        public long l;

        public a_2(OsSchemaInfo schemaInfo) {
            super(8);
            // Looks up class ScreenRealm in the given schema; each a(...) call stores the key for
            // the property of the same name.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("ScreenRealm");
            this.e = a("id", "id", objectSchemaInfo);
            this.f = a("startTime", "startTime", objectSchemaInfo);
            this.g = a("name", "name", objectSchemaInfo);
            this.h = a("endTime", "endTime", objectSchemaInfo);
            this.i = a("totalTime", "totalTime", objectSchemaInfo);
            this.j = a("experiencePostSamplingFlag", "experiencePostSamplingFlag", objectSchemaInfo);
            this.k = a("replayPostSamplingFlag", "replayPostSamplingFlag", objectSchemaInfo);
            this.l = a("collections", "collections", objectSchemaInfo);
        }

        @Override
        public final void b(io.realm.ColumnInfo rawSrc, io.realm.ColumnInfo rawDst) {
            // Copies every key from src to dst; both must be a_2 or the casts throw
            // ClassCastException.
            final t1_2.a_2 src = (t1_2.a_2) rawSrc;
            final t1_2.a_2 dst = (t1_2.a_2) rawDst;
            dst.e = src.e;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
            dst.i = src.i;
            dst.j = src.j;
            dst.k = src.k;
            dst.l = src.l;
        }
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // When RealmObject.isValid fails, a fixed text is returned without reading any column.
        // Example of valid output: ScreenRealm =
        // proxy[{id:7},{startTime:100},{name:home},{endTime:160},{totalTime:60},{experiencePostSamplingFlag:null},{replayPostSamplingFlag:1},{collections:RealmList<CollectionRealm>[2]}].
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ScreenRealm = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{startTime:");
        stringBuilder.append(realmGet$startTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{endTime:");
        stringBuilder.append(realmGet$endTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalTime:");
        stringBuilder.append(realmGet$totalTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{experiencePostSamplingFlag:");
        stringBuilder.append(realmGet$experiencePostSamplingFlag() != null ? realmGet$experiencePostSamplingFlag() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replayPostSamplingFlag:");
        stringBuilder.append(realmGet$replayPostSamplingFlag() != null ? realmGet$replayPostSamplingFlag() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{collections:");
        // Only the list size is printed, not its items.
        stringBuilder.append("RealmList<CollectionRealm>[").append(realmGet$collections().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> a() {
        return H;
    }

    @Override
    public int hashCode() {
        // Mixes the database path, table name and object key, the same identity equals compares
        // apart from its C0 and version checks.
        String realmName = H.f().getPath();
        String tableName = m1_2.a(H);
        long currentObjectKey = H.g().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int: key 5 gives 5, while key 2^32+1 gives (2^32+1)^1 =
        // 2^32, which truncates to 0.
        result = 31 * result + (int) (currentObjectKey ^ (currentObjectKey >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another t1_2 can be equal; a plain unmanaged ScreenRealm never is.
        if (o == null || getClass() != o.getClass()) return false;
        t1_2 aScreenRealm = (t1_2)o;

        BaseRealm otherRealm = aScreenRealm.H.f();
        String path1 = H.f().getPath();
        String path2 = otherRealm.getPath();
        // Equal only if path, C0 result, version ID of e, table name and object key all match, so
        // the same row seen at two versions is not equal.
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;
        if (H.f().C0() != otherRealm.C0()) return false;
        if (!H.f().e.getVersionID().equals(otherRealm.e.getVersionID())) return false;

        String tableName = m1_2.a(H);
        String otherTableName = m1_2.a(aScreenRealm.H);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (H.g().getObjectKey() != aScreenRealm.H.g().getObjectKey()) return false;

        return true;
    }

    /**
     * Returns object unchanged when it is a non-frozen proxy of a Realm at the same path, and
     * throws when that Realm's b differs from realm.b. Otherwise cache is checked first, so each
     * source object maps to a single result.
     */
    public static ScreenRealm d(Realm realm, t1_2.a_2 columnInfo, ScreenRealm object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.a().f() != null) {
                final BaseRealm otherRealm = objectProxy.a().f();
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadContext = BaseRealm.k.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ScreenRealm) cachedRealmObject;
        }

        ScreenRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.R1(ScreenRealm.class);
            long pkColumnInfo = columnInfo.e;
            // Searches the id column for the object's id; -1 means no row, so the work passes to c
            // for an insert.
            long pkColumnKey = table.b(pkColumnInfo, object.realmGet$id());
            if (pkColumnKey == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context holds the found row only while the proxy is constructed; finally
                    // clears it even if construction throws. The proxy is cached before any field
                    // is written.
                    threadContext.g(realm, table.q(pkColumnKey), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new t1_2();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadContext.a();
                }
            }
        }

        if (!canUpdate) {
            return c(realm, columnInfo, object, update, cache, flags);
        }

        // Write all fields into the existing row
        Table table = realm.R1(ScreenRealm.class);
        // Every column is rewritten from object, including id, which equals the key just found.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.K1(columnInfo.e, object.realmGet$id());
        builder.K1(columnInfo.f, object.realmGet$startTime());
        builder.N1(columnInfo.g, object.realmGet$name());
        builder.K1(columnInfo.h, object.realmGet$endTime());
        builder.K1(columnInfo.i, object.realmGet$totalTime());
        builder.I1(columnInfo.j, object.realmGet$experiencePostSamplingFlag());
        builder.I1(columnInfo.k, object.realmGet$replayPostSamplingFlag());

        // Items are taken from cache first, otherwise from n1_2.d with update always true; a null
        // source list is written as an empty list, which drops the stored links.
        RealmList<CollectionRealm> collectionsList = object.realmGet$collections();
        if (collectionsList != null) {
            RealmList<CollectionRealm> collectionsManagedList = new RealmList<>();
            for (int i = 0; i < collectionsList.size(); i++) {
                CollectionRealm collectionsItem = collectionsList.get(i);
                CollectionRealm cacheItem = (CollectionRealm) cache.get(collectionsItem);
                if (cacheItem == null) {
                    cacheItem = n1_2.d(realm, (n1_2.a_2) realm.r0().c(CollectionRealm.class), collectionsItem, true, cache, flags);
                }
                collectionsManagedList.add(cacheItem);
            }
            builder.M1(columnInfo.l, collectionsManagedList);
        } else {
            builder.M1(columnInfo.l, new RealmList<CollectionRealm>());
        }

        // Q1 runs only after every column, the list included, is set on the builder.
        builder.Q1();
        return realmObject;
    }

    public static ScreenRealm c(Realm realm, t1_2.a_2 columnInfo, ScreenRealm newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Inserts a new row for newObject, after first returning any copy already in cache.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ScreenRealm) cachedRealmObject;
        }

        Table table = realm.R1(ScreenRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.K1(columnInfo.e, newObject.realmGet$id());
        builder.K1(columnInfo.f, newObject.realmGet$startTime());
        builder.N1(columnInfo.g, newObject.realmGet$name());
        builder.K1(columnInfo.h, newObject.realmGet$endTime());
        builder.K1(columnInfo.i, newObject.realmGet$totalTime());
        builder.I1(columnInfo.j, newObject.realmGet$experiencePostSamplingFlag());
        builder.I1(columnInfo.k, newObject.realmGet$replayPostSamplingFlag());

        // Create the underlying object and cache it before setting any object/objectlist references
        UncheckedRow row = builder.P1();
        final BaseRealm.RealmObjectContext realmThreadContext = BaseRealm.k.get();
        // The context carries the new row and the ScreenRealm column info only around new t1_2(),
        // then a() clears it.
        realmThreadContext.g(realm, row, realm.r0().c(ScreenRealm.class), false, Collections.<String> emptyList());
        t1_2 realmObjectCopy = new t1_2();
        realmThreadContext.a();

        // Caching before the list is copied lets any n1_2.d call that reaches newObject again find
        // this copy instead of inserting a second row.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<CollectionRealm> collectionsList = newObject.realmGet$collections();
        if (collectionsList != null) {
            RealmList<CollectionRealm> collectionsRealmList = realmObjectCopy.realmGet$collections();
            // The new row's list is cleared, then filled in source order: items already copied
            // come from cache, the rest from n1_2.d with the caller's update flag.
            collectionsRealmList.clear();
            for (int i = 0; i < collectionsList.size(); i++) {
                CollectionRealm collectionsItem = collectionsList.get(i);
                CollectionRealm cacheitem = (CollectionRealm) cache.get(collectionsItem);
                if (cacheitem != null) {
                    collectionsRealmList.add(cacheitem);
                } else {
                    n1_2.a_2 collectionsColumnInfo = (n1_2.a_2) realm.r0().c(CollectionRealm.class);
                    CollectionRealm collectionRealm = n1_2.d(realm, collectionsColumnInfo, collectionsItem, update, cache, flags);
                    collectionsRealmList.add(collectionRealm);
                }
            }
        }

        return realmObjectCopy;
    }

    // Copies the object and its collections into unmanaged instances, down to maxDepth
    public static ScreenRealm f(ScreenRealm realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null past maxDepth or for null input. Example with maxDepth 1: the screen is
        // copied at depth 0, and each collection goes to n1_2.f at depth 1.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ScreenRealm unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ScreenRealm();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // An object already copied at the same or a shallower depth is reused as it is; one
            // first met deeper is refilled and its depth lowered, so its lists reach as deep as
            // the shallower path allows.
            if (currentDepth >= cachedObject.a) {
                return (ScreenRealm) cachedObject.b;
            }
            unmanagedObject = (ScreenRealm) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).a().f();
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$startTime(realmObject.realmGet$startTime());
        unmanagedObject.realmSet$name(realmObject.realmGet$name());
        unmanagedObject.realmSet$endTime(realmObject.realmGet$endTime());
        unmanagedObject.realmSet$totalTime(realmObject.realmGet$totalTime());
        unmanagedObject.realmSet$experiencePostSamplingFlag(realmObject.realmGet$experiencePostSamplingFlag());
        unmanagedObject.realmSet$replayPostSamplingFlag(realmObject.realmGet$replayPostSamplingFlag());

        // At the depth limit the list is set to null rather than to an empty list.
        if (currentDepth == maxDepth) {
            unmanagedObject.realmSet$collections(null);
        } else {
            RealmList<CollectionRealm> managedCollectionsList = realmObject.realmGet$collections();
            RealmList<CollectionRealm> unmanagedCollectionsList = new RealmList<CollectionRealm>();
            unmanagedObject.realmSet$collections(unmanagedCollectionsList);
            int nextDepth = currentDepth + 1;
            int size = managedCollectionsList.size();
            for (int i = 0; i < size; i++) {
                // Every item is copied by n1_2.f with nextDepth and the shared cache, keeping
                // source order.
                unmanagedCollectionsList.add(n1_2.f(managedCollectionsList.get(i), nextDepth, maxDepth, cache));
            }
        }

        return unmanagedObject;
    }

    /**
     * Inserts or updates through native calls and returns the row key; a non-frozen proxy from a
     * Realm at the same path returns its own key with no writes.
     */
    public static long h(Realm realm, ScreenRealm object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy)object;
            if (objectProxy.a().f() != null && objectProxy.a().f().getPath().equals(realm.getPath())) {
                return objectProxy.a().g().getObjectKey();
            }
        }
        Table table = realm.R1(ScreenRealm.class);
        long tableNativePtr = table.getNativePtr();
        t1_2.a_2 columnInfo = (t1_2.a_2) realm.r0().c(ScreenRealm.class);
        long pkColumnInfo = columnInfo.e;
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            // Finds the row whose id equals the object's id; -1 means none, and a new row is
            // created with that id.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnInfo, object.realmGet$id());
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnInfo, object.realmGet$id());
        }
        // Cached before the list is written, so later cache lookups for this object during the
        // list step get this row key.
        cache.put(object, rowIndex);

        Table.nativeSetLong(tableNativePtr, columnInfo.f, rowIndex, object.realmGet$startTime(), false);

        String realmGet$name = object.realmGet$name();
        if (realmGet$name != null) {
            // Unlike realmSet$name, a null name here goes to nativeSetNull instead of being
            // rejected in Java.
            Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.g, rowIndex, false);
        }

        Table.nativeSetLong(tableNativePtr, columnInfo.h, rowIndex, object.realmGet$endTime(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.i, rowIndex, object.realmGet$totalTime(), false);

        Integer realmGet$experiencePostSamplingFlag = object.realmGet$experiencePostSamplingFlag();
        if (realmGet$experiencePostSamplingFlag != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.j, rowIndex, realmGet$experiencePostSamplingFlag.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.j, rowIndex, false);
        }

        Integer realmGet$replayPostSamplingFlag = object.realmGet$replayPostSamplingFlag();
        if (realmGet$replayPostSamplingFlag != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.k, rowIndex, realmGet$replayPostSamplingFlag.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.k, rowIndex, false);
        }


        // Wraps the link list of the row just written and applies the same rule as
        // realmSet$collections: equal sizes overwrite slots with U, otherwise J clears and k
        // appends. Item keys come from cache or from n1_2.h.
        OsList collectionsOsList = new OsList(table.q(rowIndex), columnInfo.l);
        RealmList<CollectionRealm> collectionsList = object.realmGet$collections();
        if (collectionsList != null && collectionsList.size() == collectionsOsList.X()) {
            int objectsCount = collectionsList.size();
            for (int i = 0; i < objectsCount; i++) {
                CollectionRealm collectionsItem = collectionsList.get(i);
                Long cacheItemIndexcollections = cache.get(collectionsItem);
                if (cacheItemIndexcollections == null) {
                    cacheItemIndexcollections = n1_2.h(realm, collectionsItem, cache);
                }
                collectionsOsList.U(i, cacheItemIndexcollections);
            }
        } else {
            collectionsOsList.J();
            // A null source list leaves the stored list cleared.
            if (collectionsList != null) {
                for (CollectionRealm collectionsItem : collectionsList) {
                    Long cacheItemIndexcollections = cache.get(collectionsItem);
                    if (cacheItemIndexcollections == null) {
                        cacheItemIndexcollections = n1_2.h(realm, collectionsItem, cache);
                    }
                    collectionsOsList.k(cacheItemIndexcollections);
                }
            }
        }
        return rowIndex;
    }

}
