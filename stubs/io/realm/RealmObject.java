// Stand-in for Realm's io.realm.RealmObject (Realm's native core can't load on this JVM).
// An object is managed while it belongs to an in-memory RealmStore; see Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient RealmStore realmStore;

    public final boolean isManaged() {
        return realmStore != null;
    }

    /** Deletes this managed object from its Realm and removes it from every list that links it. */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.delete(this);
    }
}
