package ru.bralevan.lovehunter.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Stack;

import org.json.JSONObject;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.gameFragments.FoundPreyFragment;
import ru.bralevan.lovehunter.fragments.gameFragments.MapFragment;
import ru.bralevan.lovehunter.fragments.gameFragments.ProfilePreyFragment;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

/**
 * Hosts one hunt. Shared game state is kept in static fields so fragments, broadcast handlers and
 * the static methods below can reach it without an instance.
 */
public class GameActivity extends AppCompatActivity {

    public static String age, photo, name, id, state, chatId;
    public static LatLng location;
    public static DialogInterface cancelDialog;
    public static Context gameContext;
    public static final String REJECT_HUNT = "reject_hunt";
    public static final String STOP_HUNTING = "stop_hunting";
    public static final String START_MAP_HUNT = "start_map_hunt";
    public static final String TARGET_ID = "target_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGOTUDE = "longitude";
    public static final String _TAG = "GameActivity";

    // Game activities that are finished together when the hunt ends
    public static Stack<Context> contextStack = new Stack<>();
    public static FragmentManager fm;

    public static boolean isActive = false;

    /**
     * The location argument is not used. MapFragment reads shared state itself.
     */
    public static void startMap(LatLng location) {
        fm.beginTransaction().replace(R.id.game_container, new MapFragment()).commitAllowingStateLoss();
    }

    /**
     * Finishes all stacked game screens. Exceptions are logged only, so a failed cast or finish
     * stops the loop and leaves the rest on the stack.
     */
    public static void finishActivity() {

        try {
            while (!contextStack.isEmpty()) {
                ((AppCompatActivity) contextStack.pop()).finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Screens are finished before the broadcast, and the broadcast carries the static target id,
     * which is whatever the last getValues call stored.
     */
    public static void rejectHunt(Context context) {

        try {
            while (!contextStack.isEmpty()) {
                ((AppCompatActivity) contextStack.pop()).finish();
            }

            Intent intent = new Intent(REJECT_HUNT);

            intent.putExtra(TARGET_ID, id);
            context.sendBroadcast(intent);
            BeginGameFragment.getUserFirstTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses gameContext for the timer even after that activity has just been finished above.
     */
    public static void stopHunt(Context context) {
        try {
            while (!contextStack.isEmpty()) {
                ((AppCompatActivity) contextStack.pop()).finish();
            }

            context.sendBroadcast(new Intent(STOP_HUNTING));
            BeginGameFragment.setTimerForHunt(gameContext);
            BeginGameFragment.getUserFirstTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setPreyLocation(JSONObject data) {
        MapFragment.setPreyPosition(data);
    }

    /**
     * Switches to the prey profile only when the data has a non-null chatId. Without one, the
     * current screen stays as it is.
     */
    public static void murdered(JSONObject data) {
        try {
            if (!data.isNull("chatId")) {
                chatId = data.getString("chatId");
                HLMyLocation.stopSubscribe();
                fm.beginTransaction().replace(R.id.game_container, new ProfilePreyFragment()).commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * isActive is a single shared flag, so the first game screen destroyed sets it to false even
     * if another is still open.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        contextStack.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("resume", "game");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isActive = true;
        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This instance becomes the shared context used by static methods until a later
        // GameActivity replaces it. It is still referenced after it is destroyed.
        gameContext = this;
        contextStack.push(gameContext);
        fm = getSupportFragmentManager();

        // Expects a bundle extra named "extra". If it is missing, getValues throws on the null
        // bundle.
        getValues(getIntent().getBundleExtra("extra"));

    }

    /**
     * May be called off the main thread. The dialog is therefore built and shown in runOnUiThread
     * on the last created game screen, and it cannot be dismissed except with its button.
     */
    public static void showCanceledDialog() {
        if (gameContext != null) {
            HLNotificationManager.hideTargetNotification(gameContext);

            ((AppCompatActivity) gameContext).runOnUiThread(() -> {
                try {
                    Log.d(_TAG, "showCanceledDialog: ui thread");

                    NotificationManager nMgr = (NotificationManager) gameContext.getSystemService(NOTIFICATION_SERVICE);
                    // Clears every notification of this app, not only the target one.
                    nMgr.cancelAll();

                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(gameContext, R.style.dialog_theme);
                    dialog.setCancelable(false);
                    dialog.setMessage(gameContext.getString(R.string.cancel_game))
                            .setPositiveButton(gameContext.getString(R.string.ok), (dialogInterface, which) -> {
                                while (!contextStack.isEmpty()) {
                                    ((AppCompatActivity) contextStack.pop()).finish();
                                }
                            })
                            .show();
                } catch (Exception ex) {
                    // If the dialog cannot be shown, the game screens are closed straight away
                    // instead.
                    GameActivity.finishActivity();
                    ex.printStackTrace();
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Every field is overwritten only when "status" is present. An unknown status stores the
     * values but adds no fragment.
     */
    private void getValues(Bundle bundle) {
        Log.w("Game start", bundle.toString());
        state = bundle.getString("status");
        if (state != null) {
            name = bundle.getString("name");
            age = bundle.getString("age");
            photo = bundle.getString("photo");
            id = bundle.getString("_id");
            location = bundle.getParcelable("location");

            if (state.equals("spotted")) {
                fm.beginTransaction().replace(R.id.game_container, new FoundPreyFragment()).commitAllowingStateLoss();
            } else if (state.equals("hunting")) {
                startMap(location);
            } else if (state.equals("murdered")) {
                chatId = bundle.getString("chatId");
                fm.beginTransaction().replace(R.id.game_container, new ProfilePreyFragment()).commitAllowingStateLoss();
            } else if (state.equals("canceled")) {
                // A canceled hunt shows the same fragment as "spotted".
                fm.beginTransaction().replace(R.id.game_container, new FoundPreyFragment()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back always leaves the hunt. It rejects it, restarts the hunt timer and returns
        // to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HLNotificationManager.hideTargetNotification(this);
            UsersLocalData.savePreyLocationState(this, "no");
            rejectHunt(this);

            sendBroadcast(new Intent("start_hunt"));
            BeginGameFragment.setTimerForHunt(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FromLogin", true);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.w("dwwadaw", "dawdw");
    }
}
