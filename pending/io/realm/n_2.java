/*
 * Wraps a Double read from a NativeRealmAny, and a() turns the stored Double back into a new
 * NativeRealmAny.
 */
package io.realm;

import io.realm.internal.core.NativeRealmAny;

/**
 * {@link o0_2} wrapper for {@code Double}.
 */
final class n_2 extends j0_2 {

    n_2(NativeRealmAny any) {
        super(any.asDouble(), o0_2.a_2.DOUBLE, any);
    }

    @Override
    protected NativeRealmAny a() {
        return new NativeRealmAny(super.g(Double.class));
    }
}
