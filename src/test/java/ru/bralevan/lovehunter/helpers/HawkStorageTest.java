package ru.bralevan.lovehunter.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.bralevan.lovehunter.models.HLUser;

@RunWith(RobolectricTestRunner.class)
public class HawkStorageTest {

    @Test
    public void profileOutlivesANewHawkInit() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("response", "{\"name\":\"Аня\",\"gender\":1,\"targetGender\":0,\"shots\":3,"
                + "\"target\":{\"love\":true,\"friendship\":false,\"flirtation\":true}}");
        HLUser profile = new HLUser();
        profile.initDataFromBundle(args, false);
        HawkStorage.hawkInit(app);
        HawkStorage.writeToHawk(profile);
        HawkStorage.setImageUri("file:///sdcard/a.jpg");

        // A second hawkInit on the same app must keep what was written before.
        HawkStorage.hawkInit(app);
        assertEquals("Аня", Hawk.get("name"));
        // Ints come back boxed as Integer, so they are compared with Integer values.
        assertEquals(Integer.valueOf(1), Hawk.get("gender"));
        assertEquals(Integer.valueOf(0), Hawk.get("targetGender"));
        // Shots are stored as a Float; an Integer 3 would not be equal.
        assertEquals(Float.valueOf(3f), Hawk.get("shots"));
        assertEquals(profile.getTarget(), Hawk.get("target"));
        // The JSON has no phone, so no phone value is stored.
        assertNull(Hawk.get("phone"));
        assertEquals("file:///sdcard/a.jpg", HawkStorage.getImageUri());
        HawkStorage.removeImageUri();
        assertNull(HawkStorage.getImageUri());
    }
}
