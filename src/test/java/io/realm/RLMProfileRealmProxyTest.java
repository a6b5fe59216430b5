package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.bralevan.lovehunter.models.Realm.RLMProfile;

@RunWith(RobolectricTestRunner.class)
public class RLMProfileRealmProxyTest {

    @Test
    public void copiesAProfileIntoRealmAndOutAgain() {
        // An existing file with an older schema is deleted instead of failing the open.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .deleteRealmIfMigrationNeeded().build());
        Realm realm = Realm.getDefaultInstance();
        RLMProfile profile = new RLMProfile();
        profile.setName("Аня");
        profile.setShots(2.5f);
        profile.setTargetLove(true);

        realm.beginTransaction();
        // copyOrUpdate has to run inside the write transaction. The fresh map means no object
        // counts as already copied.
        RLMProfile managed = RLMProfileRealmProxy.copyOrUpdate(realm, profile, false, new HashMap<>());
        realm.commitTransaction();
        assertTrue(managed.isValid());
        assertEquals("Аня", managed.getName());
        assertEquals(2.5f, managed.getShots(), 0f);
        assertTrue(managed.isTargetLove());
        assertNull(managed.getPhoto());
        // An object already managed by this Realm comes back as the same instance, not a new copy.
        assertSame(managed, RLMProfileRealmProxy.copyOrUpdate(realm, managed, false, new HashMap<>()));

        // Depths 0 and 0 copy only the profile's own fields into an unmanaged object.
        RLMProfile detached = RLMProfileRealmProxy.createDetachedCopy(managed, 0, 0, new HashMap<>());
        assertFalse(detached.isValid());
        assertEquals("Аня", detached.getName());
        assertTrue(detached.isTargetLove());
    }
}
