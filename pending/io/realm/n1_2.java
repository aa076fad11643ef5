/*
 * Maps the CollectionRealm model onto a table with four columns, id, timeOffset, type and data,
 * and lets one object be read, written, copied or inserted through that table. The nested a_2
 * holds the column keys looked up by name in the schema, and every accessor calls H.f().v() and
 * then reads or writes the row from H.g() at one of those keys. The static d, c and h put an
 * object into a realm, either through an OsObjectBuilder or through direct native table calls
 * keyed by id, while f makes a detached CollectionRealm copy. d and c fill the context from
 * io.realm.a_2.k.get() with g before constructing a proxy and clear it with a() afterwards, and
 * b() reads its realm, row and column info from that same context.
 */
package io.realm;

import com.zalbetia.dxa.core.data.models.realm.CollectionRealm;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class n1_2 extends CollectionRealm implements io.realm.internal.p_2 {

    /**
     * Holds one column key per field; super(4) gets the same count as the four a(...) lookups
     * below, so adding a column changes both.
     */
    public static final class a_2 extends io.realm.internal.c_2 {
        public long e;
        public long f;
        public long g;
        public long h;

        public a_2(OsSchemaInfo schemaInfo) {
            super(4);
            // Columns are resolved under the schema name "CollectionRealm", and each a(...) call
            // stores the key for one field name in e, f, g or h.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("CollectionRealm");
            this.e = a("id", "id", objectSchemaInfo);
            this.f = a("timeOffset", "timeOffset", objectSchemaInfo);
            this.g = a("type", "type", objectSchemaInfo);
            this.h = a("data", "data", objectSchemaInfo);
        }

        @Override
        public final void b(io.realm.internal.c_2 rawSrc, io.realm.internal.c_2 rawDst) {
            final n1_2.a_2 src = (n1_2.a_2) rawSrc;
            final n1_2.a_2 dst = (n1_2.a_2) rawDst;
            dst.e = src.e;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
        }
    }

    /**
     * Schema for the four columns, built once in the static block and handed out by g().
     */
    public static final OsObjectSchemaInfo I;
    /**
     * Column keys used by every accessor, taken from the context in b().
     */
    public n1_2.a_2 G;
    /**
     * Stays null until b() runs, and b() uses that null check so its setup happens only once.
     */
    public k0_2<CollectionRealm> H;

    public n1_2() {
        H.p();
    }

    @Override
    public void b() {
        if (this.H != null) {
            return;
        }

        final io.realm.a_2.e_2 context = io.realm.a_2.k.get();
        this.G = (n1_2.a_2) context.c();
        this.H = new k0_2<CollectionRealm>(this);
        H.r(context.e());
        H.s(context.f());
        H.o(context.b());
        H.q(context.d());
    }

    @SuppressWarnings("cast")
    public long realmGet$id() {
        H.f().v();
        return (long) H.g().getLong(G.e);
    }

    public void realmSet$id(long value) {
        if (H.i()) {
            // default value of the primary key is always ignored.
            return;
        }

        // This is a primary key, and it can only be set it during creation.
        H.f().v();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    public long realmGet$timeOffset() {
        H.f().v();
        return (long) H.g().getLong(G.f);
    }

    /**
     * Two write paths: when H.i() is true nothing is written unless H.d() is true, and the value
     * then goes through the row's table with a final flag of true; otherwise H.f().v() runs and
     * the row is set directly.
     */
    public void realmSet$timeOffset(long value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            final io.realm.internal.r_2 row = H.g();
            row.getTable().z(G.f, row.getObjectKey(), value, true);
            return;
        }
        H.f().v();
        H.g().setLong(G.f, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$type() {
        H.f().v();
        return (java.lang.String) H.g().getString(G.g);
    }

    /**
     * Same two paths as realmSet$timeOffset, each with a null check; in the H.i() path null is
     * only rejected once H.d() is true, because the method returns before the check otherwise.
     */
    public void realmSet$type(String value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            final io.realm.internal.r_2 row = H.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            }
            row.getTable().B(G.g, row.getObjectKey(), value, true);
            return;
        }
        H.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
        }
        H.g().setString(G.g, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$data() {
        H.f().v();
        return (java.lang.String) H.g().getString(G.h);
    }

    /**
     * Mirrors realmSet$type for column G.h, with the same null handling on both paths.
     */
    public void realmSet$data(String value) {
        if (H.i()) {
            if (!H.d()) {
                return;
            }
            final io.realm.internal.r_2 row = H.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'data' to null.");
            }
            row.getTable().B(G.h, row.getObjectKey(), value, true);
            return;
        }
        H.f().v();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'data' to null.");
        }
        H.g().setString(G.h, value);
    }

    static {
        // Declares the columns in the same order as a_2 looks them up; only id passes true as the
        // fourth argument, and all four pass true as the last.
        OsObjectSchemaInfo.b_2 builder = new OsObjectSchemaInfo.b_2("", "CollectionRealm", false, 4, 0);
        builder.b("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "timeOffset", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "type", RealmFieldType.STRING, false, false, true);
        builder.b("", "data", RealmFieldType.STRING, false, false, true);
        I = builder.d();
    }

    public static OsObjectSchemaInfo g() {
        return I;
    }

    /**
     * Builds fresh column info on each call by resolving the keys against the given schema.
     */
    public static n1_2.a_2 e(OsSchemaInfo schemaInfo) {
        return new n1_2.a_2(schemaInfo);
    }

    /**
     * Returns a managed CollectionRealm for newObject, updating the row with the same id when
     * update is true and otherwise delegating creation to c. Order matters: an unfrozen proxy
     * already in a realm with the same path is returned as is, then any copy already in cache is
     * returned, and only then does the id lookup choose between update and create.
     */
    public static CollectionRealm d(n0_2 realm, n1_2.a_2 columnInfo, CollectionRealm newObject, boolean update, Map<z0_2, io.realm.internal.p_2> cache, Set<w_2> flags) {
        if (newObject instanceof io.realm.internal.p_2 && !c1_2.isFrozen(newObject)) {
            io.realm.internal.p_2 proxy = (io.realm.internal.p_2) newObject;
            if (proxy.a().f() != null) {
                final io.realm.a_2 otherRealm = proxy.a().f();
                // This test runs before the path test, so a realm whose b field differs throws
                // even when both paths match.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }
        }

        final io.realm.a_2.e_2 objectContext = io.realm.a_2.k.get();
        io.realm.internal.p_2 cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (CollectionRealm) cachedRealmObject;
        }

        CollectionRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.R1(CollectionRealm.class);
            long rowIndex = table.b(columnInfo.e, newObject.realmGet$id());
            // -1L means no row holds this id, so the update turns into a create through c.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy is constructed while objectContext holds this realm, the found row and
                // columnInfo; the finally block calls a() even if construction throws.
                try {
                    objectContext.g(realm, table.q(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new n1_2();
                    ((Map) cache).put(newObject, realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        if (canUpdate) {
            Table table = realm.R1(CollectionRealm.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            // Add all non-"object reference" fields
            builder.K1(columnInfo.e, newObject.realmGet$id());
            builder.K1(columnInfo.f, newObject.realmGet$timeOffset());
            builder.N1(columnInfo.g, newObject.realmGet$type());
            builder.N1(columnInfo.h, newObject.realmGet$data());

            // Q1() applies the four values to the row found by id, overwriting its timeOffset,
            // type and data; the proxy stored in cache above is what the method returns.
            builder.Q1();
        } else {
            realmObject = c(realm, columnInfo, newObject, update, cache, flags);
        }
        return realmObject;
    }

    /**
     * Creates a new row from newObject's four fields, wraps it in a new proxy and records it in
     * cache, so a second copy of the same source object through the same cache returns that proxy.
     * The column info given to the context comes from realm.r0(), while the columnInfo argument is
     * used only for the builder keys.
     */
    public static CollectionRealm c(n0_2 realm, n1_2.a_2 columnInfo, CollectionRealm newObject, boolean update, Map<z0_2, io.realm.internal.p_2> cache, Set<w_2> flags) {
        io.realm.internal.p_2 cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (CollectionRealm) cachedRealmObject;
        }

        Table table = realm.R1(CollectionRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.K1(columnInfo.e, newObject.realmGet$id());
        builder.K1(columnInfo.f, newObject.realmGet$timeOffset());
        builder.N1(columnInfo.g, newObject.realmGet$type());
        builder.N1(columnInfo.h, newObject.realmGet$data());

        // Create the underlying object, wrap it in a new proxy and cache it
        UncheckedRow row = builder.P1();
        final io.realm.a_2.e_2 objectContext = io.realm.a_2.k.get();
        objectContext.g(realm, row, realm.r0().c(CollectionRealm.class), false, Collections.<String> emptyList());
        n1_2 realmObjectCopy = new n1_2();
        objectContext.a();
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes object into realm with native table calls and returns its object key without creating
     * a proxy. An unfrozen proxy already in a realm with the same path is not written and its
     * existing key is returned; otherwise the row with the same id is found or created and the
     * other three fields are overwritten.
     */
    public static long h(n0_2 realm, CollectionRealm object, Map<z0_2, Long> cache) {
        if (object instanceof io.realm.internal.p_2 && !c1_2.isFrozen(object)) {
            io.realm.internal.p_2 proxy = (io.realm.internal.p_2) object;
            if (proxy.a().f() != null && proxy.a().f().getPath().equals(realm.getPath())) {
                return proxy.a().g().getObjectKey();
            }
        }

        Table table = realm.R1(CollectionRealm.class);
        long tableNativePtr = table.getNativePtr();
        n1_2.a_2 columnInfo = (n1_2.a_2) realm.r0().c(CollectionRealm.class);
        long pkColumnKey = columnInfo.e;

        // Find the row by primary key, or create it when there is none
        long objKey = -1L;
        if (Long.valueOf(object.realmGet$id()) != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.realmGet$id());
        }
        // -1L from the lookup means no row has this id yet; for example with id 42 and no match,
        // createRowWithPrimaryKey makes a row keyed by 42 and its object key is used for the
        // writes below.
        if (objKey == -1L) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, Long.valueOf(object.realmGet$id()));
        }
        // The key is cached before the other fields are written.
        cache.put(object, objKey);

        Table.nativeSetLong(tableNativePtr, columnInfo.f, objKey, object.realmGet$timeOffset(), false);
        String typeValue = object.realmGet$type();
        // Here a null type or data is written as null instead of being rejected as in the proxy
        // setters.
        if (typeValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.g, objKey, typeValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.g, objKey, false);
        }
        String dataValue = object.realmGet$data();
        if (dataValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.h, objKey, dataValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.h, objKey, false);
        }
        return objKey;
    }

    /**
     * Makes an unmanaged CollectionRealm copy, or returns null when realmObject is null or
     * currentDepth exceeds maxDepth; with maxDepth 0 a call at depth 0 copies and a call at depth
     * 1 returns null. cache maps each source to its copy and the shallowest depth it was made at.
     */
    public static CollectionRealm f(CollectionRealm realmObject, int currentDepth, int maxDepth, Map<z0_2, io.realm.internal.p_2.a_2<z0_2>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        io.realm.internal.p_2.a_2<z0_2> cachedObject = cache.get(realmObject);
        CollectionRealm unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new CollectionRealm();
            cache.put(realmObject, new io.realm.internal.p_2.a_2<z0_2>(currentDepth, unmanagedObject));
        } else {
            // A copy made at the same or a shallower depth is reused unchanged; one made deeper is
            // refilled and its depth lowered, e.g. cached at depth 3 and reached again at depth 1
            // it is copied again and recorded at 1.
            if (currentDepth >= cachedObject.a) {
                return (CollectionRealm) cachedObject.b;
            }
            unmanagedObject = (CollectionRealm) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        n0_2 objectRealm = (n0_2) ((io.realm.internal.p_2) realmObject).a().f();

        // Copy all fields
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$timeOffset(realmObject.realmGet$timeOffset());
        unmanagedObject.realmSet$type(realmObject.realmGet$type());
        unmanagedObject.realmSet$data(realmObject.realmGet$data());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object prints as "Invalid object" without reading any field; otherwise the
        // output looks like CollectionRealm = proxy[{id:7},{timeOffset:0},{type:a},{data:b}].
        if (!c1_2.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CollectionRealm = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeOffset:");
        stringBuilder.append(realmGet$timeOffset());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{data:");
        stringBuilder.append(realmGet$data());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public k0_2<?> a() {
        return H;
    }

    @Override
    public int hashCode() {
        // Mixes realm path, table name and row key with the 17 and 31 scheme; the key's high 32
        // bits are XORed into the low ones so both halves count, e.g. key 1L<<32 contributes 1
        // rather than 0. Proxies that equals treats as equal share all three values, so their
        // hashes match.
        String realmName = H.f().getPath();
        String tableName = m1_2.a(H);
        long objKey = H.g().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        n1_2 aCollectionRealm = (n1_2) o;

        io.realm.a_2 currentRealm = H.f();
        io.realm.a_2 otherRealm = aCollectionRealm.H.f();
        String path1 = currentRealm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;
        if (currentRealm.C0() != otherRealm.C0()) return false;
        if (!currentRealm.e.getVersionID().equals(otherRealm.e.getVersionID())) return false;

        String tableName1 = m1_2.a(H);
        String tableName2 = m1_2.a(aCollectionRealm.H);
        if (tableName1 != null ? !tableName1.equals(tableName2) : tableName2 != null) return false;

        return H.g().getObjectKey() == aCollectionRealm.H.g().getObjectKey();
    }
}
