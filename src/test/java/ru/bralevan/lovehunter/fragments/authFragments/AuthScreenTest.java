package ru.bralevan.lovehunter.fragments.authFragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.activities.AuthActivity;
import ru.bralevan.lovehunter.server.GameServer;

/** The app with the game server stand-in on the run's setting, and the user's side of the auth screens. */
@Config(application = HLApplication.class)
public abstract class AuthScreenTest {

    /**
     * Subclasses inherit this, so each test class starts the server before its tests.
     */
    @BeforeClass
    public static void gameServer() {
        GameServer.startOnSetting();
    }

    static AuthActivity launch() {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until done holds (the server answers on another thread). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s. It returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Descends through the second child at each level until it reaches an EditText. A layout
     * without a second child at some level fails here.
     */
    static void type(View field, String text) {
        while (!(field instanceof EditText)) field = ((ViewGroup) field).getChildAt(1);
        ((EditText) field).setText(text);
    }

    /** The message of the app's alert once it shows; the alert is closed. */
    static String alert() throws InterruptedException {
        // Both checks are needed: the latest dialog may be another kind, or an alert already
        // dismissed by an earlier call.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing first keeps a later call from taking this alert as the new one. Its views can
        // still be read.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
