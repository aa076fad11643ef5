/*
 * Keeps o0_2 values in an OsList: each write first copies the value into realm a with g_2.c and
 * hands the copy's native pointer b() to the list, while reads wrap the stored NativeRealmAny in a
 * new o0_2.
 */
package io.realm;

import io.realm.internal.OsList;
import io.realm.internal.core.NativeRealmAny;

import java.util.Locale;

/**
 * A list of {@link o0_2}
 */
final class p0_2 extends z_2<o0_2> {

    p0_2(a_2 realm, OsList osList, Class<o0_2> clazz) {
        super(realm, osList, clazz);
    }

    @Override
    public void c(Object value) {
        o0_2 realmAny = (o0_2) value;
        o0_2 copy = g_2.c(a, realmAny);
        b.j(copy.b());
    }

    @Override
    protected void e(Object element) {
        // null is always a valid value to add
        if (element == null) {
            return;
        }

        if (!o0_2.class.isAssignableFrom(element.getClass())) {
            throw new IllegalArgumentException(
                    String.format(Locale.ENGLISH, "Unacceptable value type. Acceptable: %1$s, actual: %2$s .",
                            "java.util.RealmAny",
                            element.getClass().getName())
            );
        }
    }

    @Override
    public void j(int index, Object element) {
        // d(index) runs before the write, which q does not do.
        d(index);
        o0_2 realmAny = (o0_2) element;
        o0_2 copy = g_2.c(a, realmAny);
        b.C(index, copy.b());
    }

    @Override
    protected void q(int index, Object element) {
        o0_2 realmAny = (o0_2) element;
        o0_2 copy = g_2.c(a, realmAny);
        b.T(index, copy.b());
    }

    @Override
    public o0_2 g(int index) {
        NativeRealmAny nativeRealmAny = (NativeRealmAny) b.s(index);

        // A missing value becomes an empty NativeRealmAny, so g never returns null.
        if (nativeRealmAny == null) { // The value is null
            nativeRealmAny = new NativeRealmAny();
        }

        return new o0_2(r0_2.b(a, nativeRealmAny));
    }
}
