// Stand-in for Realm's io.realm.RealmList (Realm's native core can't load on this JVM).
// Unmanaged it is a plain list; managed (a field of a managed object) it copies the objects added to
// it into the same in-memory Realm, as Realm does.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();
    transient RealmStore realmStore;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        items.addAll(Arrays.asList(objects));
    }

    public boolean isManaged() {
        return realmStore != null;
    }

    private E manage(E element) {
        if (realmStore != null && element instanceof RealmObject) {
            @SuppressWarnings("unchecked")
            E managed = (E) realmStore.copyToRealm((RealmObject) element, true);
            return managed;
        }
        return element;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, manage(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, manage(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }

    /** Deletes every object of this list from the Realm; the list is left empty. */
    public boolean deleteAllFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("This method is only available in managed mode.");
        }
        if (items.isEmpty()) {
            return false;
        }
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof RealmObject && ((RealmObject) item).isManaged()) {
                realmStore.delete((RealmObject) item);
            }
        }
        items.clear();
        modCount++;
        return true;
    }

    /** Removes the object from this list by identity, as a deleted row leaves every link list. */
    boolean unlink(Object object) {
        boolean removed = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == object) {
                items.remove(i);
                removed = true;
            }
        }
        if (removed) {
            modCount++;
        }
        return removed;
    }
}
