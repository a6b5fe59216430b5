package me.caldavio;

import static me.caldavio.CaldavioActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;

import me.caldavio.model.Partner;
import me.caldavio.server.SupportChatServer;

@RunWith(RobolectricTestRunner.class)
public class CaldavioOverlayTest {
    private static SupportChatServer server;
    private Application app;
    private SharedPreferences prefs;
    private int seen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SupportChatServer.startOnSetting();
    }

    @Before
    public void partnerKnown() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the preferences file the overlay writes to: package name plus ".caldavio", mode
        // 0 (private).
        prefs = app.getSharedPreferences(app.getPackageName() + ".caldavio", 0);
        me.caldavio.CaldavioActivityTest.signOut();
        Caldavio.getInstance().setApikey("rate-key");
        // Usage posts need a known partner, so the key check must finish first.
        await(() -> Partner.getInstance().getId() != 0);
        // Posts made before this test are skipped, so posted() reads only this test's posts.
        seen = server.rateUsages().size();
    }

    private View show(ServiceController<CaldavioOverlay> overlay, int which) {
        // Each start shows the overlay again, so one service can be driven through choice after
        // choice.
        overlay.startCommand(0, 0);
        assertTrue(overlay.get().overlays[which].isShown());
        return overlay.get().overlays[which].getView();
    }

    /** Waits for the stats post of the choice and gives its action and star count. */
    private String posted() throws Exception {
        await(() -> server.rateUsages().size() > seen);
        // seen++ moves past this post, so successive calls return successive posts in order.
        Map<String, String> usage = server.rateUsages().get(seen++);
        // For example, "store 0" for the banner, which has no stars.
        return usage.get("action") + " " + usage.get("rate_count");
    }

    @Test
    public void rateBannerOpensTheStoreTheSupportChatOrWaitsForLater() throws Exception {
        ServiceController<CaldavioOverlay> overlay = Robolectric.buildService(CaldavioOverlay.class,
                new Intent().putExtra(Partner.SEND_MESSAGE_RATE, true)).create();

        show(overlay, 0).findViewById(R.id.caldavio_goto_store).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=ru.bralevan.lovehunter", store.getDataString());
        assertFalse(overlay.get().overlays[0].isShown());
        assertTrue(prefs.getBoolean("rateclicked", false));
        assertEquals("store 0", posted());

        show(overlay, 0).findViewById(R.id.caldavio_goto_advice).performClick();
        assertEquals(CaldavioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("User is not satisfied", me.caldavio.model.Thread.getInstance().getTechInfo());
        assertEquals("support 0", posted());

        View banner = show(overlay, 0);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A drag of 70 px sideways (x 10 to 80) and 5 px down within 10 ms dismisses the banner as
        // "later".
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 15, 0));
        assertFalse(overlay.get().overlays[0].isShown());
        assertTrue(prefs.getLong("date_reminder_pressed", 0) > 0);
        assertEquals("later 0", posted());
    }

    @Test
    public void aChoiceMadeBeforeTheKeyIsCheckedIsPostedAtTheNextStartWithItsTexts() throws Exception {
        me.caldavio.CaldavioActivityTest.signOut(); // no partner yet: the choice stays unsent
        ServiceController<CaldavioOverlay> overlay = Robolectric.buildService(CaldavioOverlay.class,
                new Intent().putExtra(Partner.SEND_MESSAGE_RATE, true)).create();
        show(overlay, 0).findViewById(R.id.caldavio_goto_store).performClick();
        Caldavio.getInstance().setApikey("rate-key"); // the checked partner is kept on the phone with the choice
        await(() -> Partner.getInstance().getId() != 0);
        // the next start of the app reads the partner from the phone and posts the unsent choice
        Field partner = Partner.class.getDeclaredField("ourInstance");
        partner.setAccessible(true);
        // Setting the private singleton field to null makes the next getInstance build Partner
        // anew, as at app start.
        partner.set(null, null);
        Partner.getInstance();
        assertEquals("store 0", posted());
        // seen - 1 is the post that posted() has just read.
        Map<String, String> usage = server.rateUsages().get(seen - 1);
        assertEquals(Caldavio.getInstance().getRateHeaderText(), usage.get("header_text"));
        assertEquals(Caldavio.getInstance().getRateBodyText(), usage.get("body_text"));
    }

    @Test
    public void starsSendGoodMarksToTheStoreAndOthersToSupport() throws Exception {
        ServiceController<CaldavioOverlay> overlay = Robolectric.buildService(CaldavioOverlay.class,
                new Intent().putExtra(Partner.SEND_MESSAGE_STARS, true)).create();

        RatingBar stars = (RatingBar) show(overlay, 1).findViewById(R.id.ratingBar);
        // Calling the listener with fromUser true stands for a user choosing 5 stars.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
        assertEquals("market://details?id=ru.bralevan.lovehunter", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("store 5", posted());

        stars = (RatingBar) show(overlay, 1).findViewById(R.id.ratingBar);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
        assertEquals(CaldavioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("support 2", posted());

        show(overlay, 1).findViewById(R.id.caldavio_stars_later)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(overlay.get().overlays[1].isShown());
        // Only the action is checked here; the star count for "later" is not fixed.
        assertTrue(posted().startsWith("later"));
    }
}
