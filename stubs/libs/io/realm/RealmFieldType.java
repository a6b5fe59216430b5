// Stand-in for Realm Java 0.87 (io.realm.RealmFieldType): the storage types of a column.
package io.realm;

/**
 * The library's enum also has DOUBLE, DATE, BINARY, OBJECT and LIST.
 */
public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, FLOAT
}
