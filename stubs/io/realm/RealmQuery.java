// Stand-in for Realm's io.realm.RealmQuery (Realm's native core can't load on this JVM): filters a
// table of the in-memory Realm by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final RealmStore realmStore;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(RealmStore realmStore, Class<E> clazz) {
        this.realmStore = realmStore;
        this.clazz = clazz;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private RealmQuery<E> where(String fieldName, Object value, boolean equal) {
        conditions.add(row -> {
            boolean any = false;
            // An unknown field name throws IllegalArgumentException only when findAll runs this
            // condition, whereas Realm rejects it when equalTo is called.
            for (Object v : RealmStore.values(row, fieldName)) {
                if (same(v, value)) {
                    any = true;
                    break;
                }
            }
            return any == equal;
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, value, false);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject row : realmStore.table(clazz)) {
            boolean match = true;
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add((E) row);
            }
        }
        // The results are a fixed list taken at this moment, while Realm's RealmResults are live
        // and follow later changes.
        return new RealmResults<>(realmStore, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
