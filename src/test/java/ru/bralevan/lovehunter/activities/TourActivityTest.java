package ru.bralevan.lovehunter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.tourFragments.TourEditTargetFragment;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.server.GameServer;

/** A new user in the first-run tour, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HLApplication.class)
public class TourActivityTest {

    /**
     * The server starts once for the class. Each test then adds its own player in newUser, so
     * tests share no profile.
     */
    @BeforeClass
    public static void gameServer() {
        GameServer.startOnSetting();
    }

    @Before
    public void newUser() {
        // A fresh player per test, with the API client pointed at its id, so stored() never reads
        // a profile saved by an earlier test.
        RetrofitApiManager.setUserId(GameServer.addPlayer("Иван", 0, 55.75, 37.61));
        // as in a new process: no game, targets or saved profile yet
        TourActivity.isActiveGame = TourActivity.targetLove = TourActivity.targetFriendship = TourActivity.targetFlirtation = false;
        AuthActivity.profile = new HLUser();
    }

    /** The user's profile as the server has it now. */
    static ProfileResponse stored() throws InterruptedException {
        // A one-element array lets the subscriber lambda hand back the answer, which arrives off
        // the main thread. The caller waits until it is set.
        ProfileResponse[] got = new ProfileResponse[1];
        RetrofitApiManager.getUserInfo().subscribe(profile -> got[0] = profile);
        MainActivityTest.until(() -> got[0] != null);
        return got[0];
    }

    /** The tour as AuthActivity.onRegistrationCompleted starts it. */
    static TourActivity open() {
        // Name, age and gender are the extras the tour's first page shows. The first test checks
        // that "25" comes back with the ages string.
        Intent intent = new Intent().putExtra("name", "Иван").putExtra("age", 25).putExtra("gender", 0);
        TourActivity activity = Robolectric.buildActivity(TourActivity.class, intent).setup().get();
        // Idling runs the work the setup posted, so the pager and its pages exist before the first
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(TourActivity activity, int id) {
        activity.findViewById(id).performClick();
        // A click often posts its effect, so idling after each tap lets the next lookup find the
        // page it opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request as the phone does, through its result. */
    public static void answer(Activity activity, boolean allow) {
        // A permission request shows up as an activity started for result with the platform's
        // request action. A different action means something else was started first.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // Results are delivered through the result path a real request takes. The grant on the
        // application keeps later permission checks consistent with an allow.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void newUserGoesThroughTheTourAndSendsTheChosenTargets() throws Exception {
        // Location is granted up front, so this tour ends without a permission request. The second
        // test leaves it ungranted and answers the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TourActivity activity = open();
        assertEquals("Иван", ((TextView) activity.findViewById(R.id.tour_profile_name)).getText().toString());
        assertEquals("25 " + activity.getString(R.string.ages), ((TextView) activity.findViewById(R.id.tour_profile_age)).getText().toString());
        tap(activity, R.id.toure_profile_next);
        tap(activity, R.id.sacrifice_tour_bunny);
        tap(activity, R.id.tour_sacrifice_next);
        // Index 2 is the target page, reached after the profile and sacrifice pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.tour_pager)).getCurrentItem());

        // With no target chosen, the action only shows a toast and the tour stays open.
        tap(activity, R.id.target_tour_action_button);
        assertEquals(activity.getString(R.string.check_some_target_to_hunt), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Love chosen; friendship chosen, then taken back.
        tap(activity, R.id.target_tour_forever_love);
        tap(activity, R.id.target_tour_friendship);
        // A second tap takes friendship back off, so the server must store FALSE for it rather
        // than leave it unset.
        tap(activity, R.id.target_tour_friendship);
        tap(activity, R.id.target_tour_action_button);
        // The tour finishes only after the server answers, so wait instead of asserting at once.
        MainActivityTest.until(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isActiveGame", false));

        ProfileResponse stored = stored();
        assertEquals(Boolean.TRUE, stored.getTarget().getLove());
        assertEquals(Boolean.FALSE, stored.getTarget().getFriendship());
        assertEquals(Boolean.FALSE, stored.getTarget().getFlirtation());
        // The user was opened with gender 0, and the target gender sent is 1.
        assertEquals(1, stored.getTargetGender());
        assertTrue(HLApplication.currentProfile.isTargetLove());
        assertFalse(HLApplication.currentProfile.isTargetFriendship());
    }

    @Test
    public void savedAgeRangeIsSentAndLocationIsAskedForAtTheEnd() throws Exception {
        // The range is set before the tour opens. Cancelling the picker below must leave it, so 25
        // and 40 reach the server.
        AuthActivity.profile.setAgeRangeStart(25);
        AuthActivity.profile.setAgeRangeEnd(40);
        TourActivity activity = open();
        tap(activity, R.id.toure_profile_next);
        tap(activity, R.id.sacrifice_tour_bunny);
        tap(activity, R.id.tour_sacrifice_next);
        tap(activity, R.id.target_tour_age_range);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_pickers_cancel).performClick();
        tap(activity, R.id.target_tour_forever_love);
        tap(activity, R.id.target_tour_action_button);
        // Location was never granted here, so the action stops at a permission request. The tour
        // finishes only after the answer.
        MainActivityTest.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        answer(activity, true);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ProfileResponse stored = stored();
        assertEquals(25, stored.getAgeRangeStart());
        assertEquals(40, stored.getAgeRangeEnd());
    }

    @Test
    public void editTargetPageEndsTheTourOnceStorageIsGranted() {
        TourActivity activity = open();
        // commitNow puts the page in place synchronously, so its action button can be found for
        // the tap.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.tour_container, new TourEditTargetFragment()).commitNow();
        tap(activity, R.id.edit_target_tour_action);
        answer(activity, true);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
