// Stand-in for Realm's io.realm.RealmResults (Realm's native core can't load on this JVM): the
// objects a query found in the in-memory Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmStore realmStore;
    private final List<E> items;

    RealmResults(RealmStore realmStore, List<E> items) {
        this.realmStore = realmStore;
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean isManaged() {
        return true;
    }

    /** Deletes every object of these results from the Realm. */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        for (E item : items) {
            if (item instanceof RealmObject && ((RealmObject) item).isManaged()) {
                realmStore.delete((RealmObject) item);
            }
        }
        items.clear();
        return true;
    }
}
