/*
 * Wraps a model object taken from a NativeRealmAny: its table name and row key are turned into an
 * object fetched from realm, always typed as q_2.
 */
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.core.NativeRealmAny;

/**
 * {@link o0_2} wrapper for {@link z0_2} objects.
 */
final class p_2 extends b1_2 {

    p_2(a_2 realm, NativeRealmAny any) {
        super(i(realm, any));
    }

    @SuppressWarnings("unchecked")
    private static <T extends z0_2> T i(a_2 realm, NativeRealmAny any) {
        Class<T> target = (Class<T>) q_2.class;
        String internalTableName = any.getRealmModelTableName(realm.x0());

        return realm.g0(target, Table.g(internalTableName), any.getRealmModelRowKey());
    }

    @Override
    Class<?> f() {
        return q_2.class;
    }
}
