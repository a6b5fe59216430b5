// Stand-in for Realm Java 0.87 (io.realm.internal.RealmObjectProxy): the marker of a managed
// object's class, and the entry that copyFromRealm keeps per object it has copied.
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {

    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
