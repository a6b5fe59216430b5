package ru.bralevan.lovehunter.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

@RunWith(RobolectricTestRunner.class)
public class HLRealmTest {

    @Test
    public void profileFromServerFillsCurrentProfile() {
        Context app = RuntimeEnvironment.getApplication();
        // No AppService is created in this test, so its static context is set directly.
        AppService.context = app;
        Bundle args = new Bundle();
        // Each asserted field is in this JSON; "shots" 3 comes back as the float 3f.
        args.putString("response", "{\"name\":\"Аня\",\"phone\":\"+79990001122\",\"gender\":1,\"targetGender\":0,"
                + "\"ageRangeStart\":20,\"ageRangeEnd\":30,\"timeStart\":9,\"timeEnd\":21,\"language\":1,\"shots\":3,"
                + "\"unlimitedShots\":true,\"target\":{\"love\":true,\"friendship\":false,\"flirtation\":true}}");
        HLUser profile = new HLUser();
        profile.initDataFromBundle(args, false);
        boolean[] executed = {false};

        // The flag shows the write goes on to run the callback it is given.
        HLRealm.writeToRealmFromBundle(profile, extras -> executed[0] = true);

        assertEquals("Аня", HLApplication.currentProfile.getName());
        assertEquals("+79990001122", HLApplication.currentProfile.getPhone());
        assertEquals(1, HLApplication.currentProfile.getSex());
        assertEquals(30, HLApplication.currentProfile.getAgeRangeEnd());
        assertEquals(3f, HLApplication.currentProfile.getShots(), 0f);
        assertTrue(HLApplication.currentProfile.isTargetFlirtation());
        assertTrue(HLApplication.currentProfile.isUnlimitedShots());
        // The hunt hours 9 and 21 also land in UsersLocalData, not only in the profile.
        assertEquals(9, UsersLocalData.getStartTimeHunt(app));
        assertEquals(21, UsersLocalData.getEndTimeHunt(app));
        assertTrue(executed[0]);
        // the transaction was closed: the next edit can open one
        HLApplication.realm.beginTransaction();
        HLApplication.realm.commitTransaction();
    }

    @Test
    public void copyFromHawkThatFailsLeavesNoTransactionOpen() {
        // Nothing is stored in Hawk yet, so a setter throws inside the transaction.
        HLRealm.writeToRealmFromHawk(extras -> { });
        // Realm throws if a transaction is begun while one is still open on the thread, so this
        // pair passing shows the failed copy closed its own.
        HLApplication.realm.beginTransaction();
        HLApplication.realm.commitTransaction();
    }
}
