/*
 * Marks an empty, member-less class as a Realm module through the @RealmModule annotation.
 */
package co.s12e.one.v2.data.modules;

import io.realm.annotations.RealmModule;

@RealmModule
public class SELibraryModule {
}
