package ru.bralevan.lovehunter.fragments.authFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

@RunWith(RobolectricTestRunner.class)
public class LogInFragmentTest extends AuthScreenTest {

    @Test
    public void knownUserLogsInWithHisPasswordOnly() throws Exception {
        AtomicReference<ProfileResponse> user = new AtomicReference<>();
        RetrofitApiManager.registerNewUser("Анна", "+79161234567", "1", "1990-05-15T00:00:00.000Z").subscribe(user::set);
        until(() -> user.get() != null);
        AuthActivity activity = launch();

        type(activity.findViewById(R.id.log_in_telephone), "9161234567");
        type(activity.findViewById(R.id.log_in_password), "wrong");
        activity.findViewById(R.id.log_in_action_button).performClick();
        assertEquals("Неверный телефон или пароль", alert());

        type(activity.findViewById(R.id.log_in_password), user.get().getPassword());
        activity.findViewById(R.id.log_in_action_button).performClick();
        until(activity::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Анна", AuthActivity.profile.getName());
        assertEquals(user.get().get_id(), RetrofitApiManager.getUserId());
    }
}
