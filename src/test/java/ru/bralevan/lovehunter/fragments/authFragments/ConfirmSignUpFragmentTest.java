package ru.bralevan.lovehunter.fragments.authFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmSignUpFragmentTest extends AuthScreenTest {

    @Test
    public void rightSmsCodeLogsTheNewUserInAndOpensTheTour() throws Exception {
        // With SMS verification on, the server keeps a code for the phone that smsCode reads
        // below.
        GameServer.smsVerification = true;
        AtomicReference<ProfileResponse> user = new AtomicReference<>();
        // The user is registered through the API directly, so this test starts at the confirm
        // step.
        RetrofitApiManager.registerNewUser("Иван", "+79035556677", "0", "1990-05-15T00:00:00.000Z").subscribe(user::set);
        until(() -> user.get() != null);
        // as SignUpFragment leaves it for this step
        AuthActivity.profile = new ProfileResponseToHLUser().call(user.get());
        AuthActivity.profile.setViewedTour(true);
        AuthActivity activity = launch();
        activity.addFragment(new ConfirmSignUpFragment());
        shadowOf(Looper.getMainLooper()).idle();

        String code = GameServer.smsCode("+79035556677");
        // An extra digit makes a code that cannot match the one issued.
        type(activity.findViewById(R.id.confirm_sign_up_code), code + "1");
        activity.findViewById(R.id.confirm_sign_up_action_button).performClick();
        assertEquals("Неверный код", alert());

        type(activity.findViewById(R.id.confirm_sign_up_code), code);
        activity.findViewById(R.id.confirm_sign_up_action_button).performClick();
        until(activity::isFinishing);
        // The next activity is read from the application's record, not from the activity's own.
        Intent tour = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("Иван", tour.getStringExtra("name"));
        // The gender sent as "0" at registration arrives as int 0. The default of -1 tells a
        // missing extra apart.
        assertEquals(0, tour.getIntExtra("gender", -1));
    }
}
