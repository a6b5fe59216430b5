package ru.bralevan.lovehunter.fragments.authFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import me.caldavio.model.User;
import me.caldavio.server.SupportChatServer;
import ru.bralevan.lovehunter.Foreground;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.MainActivityTest;
import ru.bralevan.lovehunter.fragments.mainFragments.ProfileFragment;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

@RunWith(RobolectricTestRunner.class)
public class LogInFragmentTest extends AuthScreenTest {
    private static SupportChatServer support;

    @BeforeClass
    public static void supportServer() throws Exception {
        // The support chat server runs for the whole class. The end of the test asks it which
        // phone the chat user carries.
        support = SupportChatServer.startOnSetting();
    }

    @Test
    public void knownUserLogsInWithHisPasswordOnly() throws Exception {
        // The activity tracker is made once per process: track this test's application.
        Field tracker = Foreground.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // The private field is cleared by reflection, so init below runs against this test's
        // application.
        tracker.set(null, null);
        Foreground.init(RuntimeEnvironment.getApplication());
        AtomicReference<ProfileResponse> user = new AtomicReference<>();
        RetrofitApiManager.registerNewUser("Анна", "+79161234567", "1", "1990-05-15T00:00:00.000Z").subscribe(user::set);
        until(() -> user.get() != null);
        AuthActivity activity = launch();

        // Ten digits without the country code log in the user registered as +79161234567.
        type(activity.findViewById(R.id.log_in_telephone), "9161234567");
        type(activity.findViewById(R.id.log_in_password), "wrong");
        activity.findViewById(R.id.log_in_action_button).performClick();
        assertEquals("Неверный телефон или пароль", alert());

        // The password is the one the server returned at registration. The user never typed one.
        type(activity.findViewById(R.id.log_in_password), user.get().getPassword());
        activity.findViewById(R.id.log_in_action_button).performClick();
        until(activity::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Анна", AuthActivity.profile.getName());
        // Logging in also switches the API client to this user's id.
        assertEquals(user.get().get_id(), RetrofitApiManager.getUserId());

        // The main screen's drawer shows the user once its poll has read the profile, whose own
        // screen was not opened in this run; the support chat knows the user by his phone.
        Field profileViews = ProfileFragment.class.getDeclaredField("nameTop");
        profileViews.setAccessible(true);
        // Nulling the static view field puts ProfileFragment back to never having been shown,
        // whatever an earlier test in this process left there.
        profileViews.set(null, null);
        MainActivity main = MainActivityTest.open(next);
        TextView age = (TextView) main.findViewById(R.id.user_age);
        String years = AuthActivity.age + " " + main.getString(R.string.ages);
        // Up to three rounds of until, about 15 s, because the drawer fills only after the main
        // screen's poll reads the profile.
        for (int i = 0; i < 3 && !years.equals(age.getText().toString()); i++) until(() -> years.equals(age.getText().toString()));
        assertEquals(years, age.getText().toString());
        assertEquals("Анна", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        MainActivityTest.section(main, R.string.section_support);
        // The support user is looked up by the chat's own user id, and its ext-id must be the
        // phone.
        until(() -> "+79161234567".equals(support.user(User.getInstance().getId()).get("ext-id")));
        assertEquals("+79161234567", support.user(User.getInstance().getId()).get("ext-id"));
    }
}
