package me.caldavio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import me.caldavio.Caldavio;
import me.caldavio.CaldavioOverlay;
import me.caldavio.server.SupportChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateManagerTest {
    /**
     * One day in milliseconds, 86,400,000, for backdating the stored dates.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void partnerWantsTheRatePrompt() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName() + ".caldavio", 0);
        me.caldavio.CaldavioActivityTest.signOut(); // launch 1, with the "never" defaults
        // The prompt is due after 3 launches and 2 days from the first launch, and again 1 day
        // after "later" is pressed.
        Partner.getInstance().getRateData().fromJSONString(new JsonParser().parse(
                "{rate_choice:true, rate_stars:false, android_url:'', rate_after_launch:3, rate_after_days:2, remind_after_days:1}"));
    }

    private Intent launch() {
        RateManager.appLaunched(app);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void promptComesAfterTheLaunchesAndDaysThenAfterTheReminderUntilRated() {
        assertNull(launch());
        assertNull(launch()); // 3 launches, but the first was today
        // Backdating the first launch by two days meets rate_after_days, so this third launch
        // prompts.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        Intent prompt = launch();
        assertEquals(CaldavioOverlay.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra(Partner.SEND_MESSAGE_RATE, false));

        RateManager.rateLater();
        assertNull(launch());
        // A reminder pressed a day ago meets remind_after_days.
        prefs.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - DAY).commit();
        assertTrue(launch() != null);

        RateManager.rateClicked();
        // Once rated, launches stop counting and no prompt comes.
        long launches = prefs.getLong("launch_count", 0);
        assertNull(launch());
        assertEquals(launches, prefs.getLong("launch_count", 0));
    }

    @Test
    public void aNewVersionCountsLaunchesAfreshAndADeclinedPromptNeverReturns() {
        // A stored versioncode other than the app's restarts the count at 1; the backdated first
        // launch still stands, so the third launch after it prompts.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY)
                .putLong("launch_count", 5).putInt("versioncode", 99).commit();
        assertNull(launch());
        assertEquals(1, prefs.getLong("launch_count", 0));
        launch();
        assertTrue(launch() != null);

        RateManager.cancelRate();
        assertNull(launch());
    }

    @Test
    public void theServersRateSettingsCountFromTheNextStart() throws Exception {
        SupportChatServer.startOnSetting(); // its settings: after 3 launches and 0 days
        Caldavio.getInstance().setApikey("test-key");
        me.caldavio.CaldavioActivityTest.await(() -> Partner.getInstance().getId() != 0);
        // the next start of the app reads the partner from the phone
        Field partner = Partner.class.getDeclaredField("ourInstance");
        partner.setAccessible(true);
        // Clearing the static instance makes the partner be read again, as at a new start.
        partner.set(null, null);
        // The launch from signOut in setUp was the first, so this second one stays silent.
        assertNull(launch());
        // The third launch prompts at once, as the server's settings ask for no days.
        assertEquals(CaldavioOverlay.class.getName(), launch().getComponent().getClassName());
    }
}
