package ru.bralevan.lovehunter.fragments.mainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bralevan.lovehunter.activities.MainActivityTest.open;
import static ru.bralevan.lovehunter.activities.MainActivityTest.section;

import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BuyShotsFragmentTest {

    @BeforeClass
    public static void gameServer() {
        GameServer.startOnSetting();
    }

    @Test
    public void shopOffersEveryServiceAndBuysNothingWithoutTheStore() {
        // A fresh player for this test, so the shop starts with nothing bought.
        RetrofitApiManager.setUserId(GameServer.addPlayer("Анна", 1, 55.75, 37.61));
        MainActivity activity = open(new Intent());
        section(activity, R.string.section_shop);
        activity.findViewById(R.id.buy_all).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Купить все услуги?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming "buy all" with no store available must only close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No purchase screen is started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        // Nothing is saved locally by the failed purchase, and the manager reports no
        // announcements.
        assertEquals(0, Utils.getAllDate(activity));
        assertFalse(HLApplication.billingManager.isAnnouncementsAvailable());
    }
}
