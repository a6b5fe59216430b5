// Stand-in for Realm Java 0.87 (io.realm.RealmObject): the base of model classes. A managed
// object (a generated proxy) has its Realm and row set; a standalone one has neither.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /** True while this object is managed and its row still exists; false for a standalone object. */
    public final boolean isValid() {
        return row != null && row.isAttached();
    }
}
