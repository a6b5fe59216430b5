// Stand-in for Realm Java 0.87 (io.realm.exceptions.RealmMigrationNeededException): the stored
// schema does not match the model classes.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        // The path is folded into the message here, and there is no getPath(); the library's
        // exception keeps the message as given and returns the path from getPath().
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
