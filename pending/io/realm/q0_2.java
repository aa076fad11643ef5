/*
 * Passes the native pointer from o0_2.b() into native calls: a and b add one dictionary entry or
 * list item at nativeKeyPathPtr, and c gathers one pointer per argument before handing them all to
 * query.h.
 */
package io.realm;

import io.realm.internal.TableQuery;
import io.realm.internal.objectstore.OsKeyPathMapping;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Map;

/**
 * Appends {@link o0_2} values to lists, dictionaries and query arguments.
 */
public class q0_2 implements io.realm.internal.n_2 {

    @Override
    public void a(long nativeKeyPathPtr, Map.Entry<String, o0_2> entry) {
        OsObjectBuilder.nativeAddRealmAnyDictionaryEntry(nativeKeyPathPtr, entry.getKey(), entry.getValue().b());
    }

    @Override
    public void b(long nativeKeyPathPtr, o0_2 value) {
        OsObjectBuilder.nativeAddRealmAnyListItem(nativeKeyPathPtr, value.b());
    }

    public void c(TableQuery query, OsKeyPathMapping mapping, String formattedQuery, o0_2... args) {
        long[] ptrs = new long[args.length];
        try {
            // An IllegalStateException from any b() is rethrown as IllegalArgumentException, so
            // query.h runs only when every argument gave a pointer; with no arguments an empty
            // array is passed.
            for (int i = 0; i < args.length; i++) {
                ptrs[i] = args[i].b();
            }
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException("Unmanaged Realm objects are not valid query arguments",e);
        }
        query.h(mapping, formattedQuery, ptrs);
    }

}
