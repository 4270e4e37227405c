/*
 * Small in-memory stand-in for Realm (no JVM build of Realm exists). Only the members the app's
 * stores use are here.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups model classes into a module. The in-memory store keeps every class, so this is only a
 * marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
}
