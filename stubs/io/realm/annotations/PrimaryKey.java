// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm's native core can't load on this JVM);
// read at run time by the in-memory stand-in of io.realm.Realm.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
