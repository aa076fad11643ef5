/*
 * Realm instance type obtained through s0_2, whose r0() returns the b0_2 that either constructor
 * creates for it. The constructor taking a cache also registers a count callback with s0_2, and
 * c0() fetches the instance matching the current version.
 */
package io.realm;

import io.realm.internal.OsObjectStore;
import io.realm.internal.OsSharedRealm;

public class o_2 extends a_2 {

    private final g1_2 l;

    private o_2(s0_2 cache, OsSharedRealm.a_2 sharedRealmConfig) {
        super(cache, null, sharedRealmConfig);
        s0_2.n(cache.j(), new s0_2.b_2() {
            @Override
            public void a(int newCount) {
                // Acts only when the count has dropped to zero, cache.j().t() is false and
                // OsObjectStore.c still reports -1L.
                if (newCount > 0) return;
                if (cache.j().t()) return;

                if (OsObjectStore.c(o_2.this.e) != -1L) return;

                // The value is read again inside the transaction, so the check and the d(...)
                // write happen in the same transaction.
                o_2.this.e.beginTransaction();
                if (OsObjectStore.c(o_2.this.e) == -1L) {
                    OsObjectStore.d(o_2.this.e, -1L);
                }
                o_2.this.e.commitTransaction();
            }
        });
        this.l = new b0_2(this);
    }

    static o_2 H0(s0_2 cache, OsSharedRealm.a_2 sharedRealmConfig) {
        return new o_2(cache, sharedRealmConfig);
    }

    static o_2 J0(OsSharedRealm sharedRealm) {
        return new o_2(sharedRealm);
    }

    /**
     * Gets the instance for the given configuration.
     *
     * @param configuration the Realm configuration.
     * @return the instance.
     */
    public static o_2 N0(u0_2 configuration) {
        if (configuration == null) {
            throw new java.lang.IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }

        return s0_2.e(configuration, o_2.class);
    }

    @Override
    public o_2 c0() {
        OsSharedRealm.a_2 version;

        // If getVersionID throws IllegalStateException, B0() runs and the read is retried once; a
        // second failure propagates to the caller.
        try {
            version = this.e.getVersionID();
        } catch (IllegalStateException ex) {
            B0();
            version = this.e.getVersionID();
        }

        return s0_2.f(c, o_2.class, version);
    }

    @Override
    public g1_2 r0() {
        return l;
    }

    /**
     * This constructor registers no count callback.
     */
    private o_2(OsSharedRealm sharedRealm) {
        super(sharedRealm);
        this.l = new b0_2(this);
    }

}
