package ru.bralevan.lovehunter.fragments.authFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest extends AuthScreenTest {

    @Test
    public void newUserSignsUpWithAValidPhoneAndIsAskedForTheSmsCode() throws Exception {
        GameServer.smsVerification = true;
        AuthActivity activity = launch();
        // The app opens on log-in; this link switches to the sign-up screen.
        activity.findViewById(R.id.log_in_sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the phone is filled here, so the first submit is refused for empty fields.
        type(activity.findViewById(R.id.sign_up_telephone), "9031112233");
        activity.findViewById(R.id.sign_up_action_button).performClick();
        assertEquals("Заполните все поля", alert());
        type(activity.findViewById(R.id.sign_up_name), "Иван");
        activity.findViewById(R.id.sign_up_lion).performClick();
        activity.findViewById(R.id.sign_up_date_of_birth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the date is 1990-05-15.
        picker.getDatePicker().updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With every other field now filled, a five-digit phone gets the phone message instead.
        type(activity.findViewById(R.id.sign_up_telephone), "12345");
        activity.findViewById(R.id.sign_up_action_button).performClick();
        assertEquals("Неверный номер телефона", alert());

        type(activity.findViewById(R.id.sign_up_telephone), "9031112233");
        activity.findViewById(R.id.sign_up_action_button).performClick();
        // The code field appears only after the server accepts the sign-up and the screen
        // switches.
        until(() -> activity.findViewById(R.id.confirm_sign_up_code) != null);
        assertNotNull(GameServer.smsCode("+79031112233"));
        // The ten typed digits reach the server and the hint with the +7 prefix.
        assertEquals("Введите код из СМС, отправленного на номер +79031112233",
                ((TextView) activity.findViewById(R.id.confirm_sign_up_hint)).getText().toString());
    }
}
