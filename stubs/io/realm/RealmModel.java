// Stand-in for Realm's io.realm.RealmModel (Realm's native core can't load on this JVM).
package io.realm;

public interface RealmModel {
}
