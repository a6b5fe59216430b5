package ru.bralevan.lovehunter.fragments.mainFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.bralevan.lovehunter.activities.MainActivityTest.open;
import static ru.bralevan.lovehunter.activities.MainActivityTest.section;
import static ru.bralevan.lovehunter.activities.MainActivityTest.until;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.TourActivityTest;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void gameServer() {
        GameServer.startOnSetting();
    }

    /** The profile as the server holds it (the app reads it on the main thread). */
    private static ProfileResponse onServer() {
        AtomicReference<ProfileResponse> profile = new AtomicReference<>();
        // The reply is delivered through the main looper, so the loop idles it until the reply
        // lands; a call that never answers keeps it looping forever.
        RetrofitApiManager.getUserInfo().subscribe(profile::set);
        while (profile.get() == null) shadowOf(Looper.getMainLooper()).idle();
        return profile.get();
    }

    @Test
    public void editsTheProfileOnTheServerAndPromptsForAnEmptyTarget() throws Exception {
        RetrofitApiManager.setUserId(GameServer.addPlayer("Анна", 1, 55.75, 37.61));
        Robolectric.buildService(AppService.class).create(); // a logged-in user's service runs
        MainActivity activity = open(new Intent());
        until(() -> "Анна".equals(HLApplication.currentProfile.getName())); // the service's own fetch is done
        section(activity, R.string.section_profile);
        // the section asks for location; once it is granted, the section loads the profile
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TourActivityTest.answer(activity, true);
        TextView name = (TextView) activity.findViewById(R.id.main_profile_name);
        // The profile loads after the grant, so the name is polled for before it is asserted.
        until(() -> "Анна".equals(name.getText().toString()));
        assertEquals("Анна", name.getText().toString());

        activity.findViewById(R.id.main_profile_language_ripple).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Row 1 of the language list shows English and maps to language 1 on the server.
        assertEquals("English", ((TextView) activity.findViewById(R.id.main_profile_language)).getText().toString());
        // The save reaches the server after the screen changes, so it is polled; each poll fetches
        // the profile again.
        until(() -> onServer().getLanguage() == 1);
        assertEquals(1, onServer().getLanguage());

        // unticking the only target leaves none: the field asks to choose again
        activity.findViewById(R.id.main_profile_target_ripple).performClick();
        AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
        targets.getListView().measure(0, 0); // its rows show the ticks the profile has
        // Measured and laid out so the list has its rows as child views before row 0 is clicked.
        targets.getListView().layout(0, 0, 500, 500);
        targets.getListView().performItemClick(null, 0, 0);
        targets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.choose), ((TextView) activity.findViewById(R.id.main_profile_target)).getText().toString());
        // The server gets the edit later than the field, so it is polled too.
        until(() -> !onServer().getTarget().getLove());
        assertFalse(onServer().getTarget().getLove());
    }
}
