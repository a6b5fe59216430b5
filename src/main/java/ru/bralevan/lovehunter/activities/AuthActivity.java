package ru.bralevan.lovehunter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import me.caldavio.Caldavio;
import pub.devrel.easypermissions.EasyPermissions;

import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.authFragments.LogInFragment;
import ru.bralevan.lovehunter.fragments.listeners.OnRegistrationCompletedListener;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.models.HLUser;

/**
 * Entry screen. Launched with any extras, it forwards them to MainActivity and closes; otherwise
 * it shows the login fragment and, once registration completes, routes to TourActivity or
 * MainActivity.
 */
public class AuthActivity extends AppCompatActivity implements OnRegistrationCompletedListener{

    /**
     * Static, so shared across instances; onRegistrationCompleted reads profile and age from here
     * rather than from its argument.
     */
    public static HLUser profile = new HLUser();
    public static int age = 0;
    public static boolean smsVerification;

    final int PERMISSIONS_REQUEST_GET_ACCOUNTS = 123;

    private static final String _TAG = "AuthActivity";

    private boolean needToStartHunt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        checkPer();

        // Any non-null extras bundle triggers the forward, whatever keys it holds. All extras are
        // copied over and this activity finishes.
        if (getIntent().getExtras()!=null) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtras(getIntent());
            startActivity(i);
            finish();
        } else {
            addFragment(new LogInFragment());
        }
    }

    /**
     * replace keeps at most one fragment in the container. commitAllowingStateLoss lets this run
     * after state is saved, such as from the permission callback, but the change is not restored
     * if the activity is recreated.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onRegistrationCompleted(HLUser user) {
        HawkStorage.writeToHawkThread(profile);
        // The support chat knows the user by the phone stored here.
        Caldavio.getInstance().setUserId(profile.getPhone());
        HawkStorage.setToken(profile.getPhone());
        // When isViewedTour() is true, the tour receives name, age and sex under the keys "name",
        // "age" and "gender".
        if (profile.isViewedTour()) {
            Intent tour = new Intent(AuthActivity.this, TourActivity.class);
            tour.putExtra("name", profile.getName());
            tour.putExtra("age", age);
            tour.putExtra("gender", profile.getSex());
            startActivity(tour);
        } else {
            Intent main = new Intent(AuthActivity.this, MainActivity.class);
            // Passed through from this activity's own launch intent, defaulting to false.
            needToStartHunt = getIntent().getBooleanExtra("needToStartHunt", false);
            Log.v("needToEnableHuntAuth", "need to enable hunt: " + needToStartHunt);
            main.putExtra("needToStartHunt", needToStartHunt);
            startActivity(main);
        }
        // Both branches finish, so Back does not return to this screen.
        finish();
    }

    public void checkPer() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE };
        // Requests all five together if even one is missing.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044e\u044e \u043d\u0443\u0436\u0435\u043d \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0421\u041c\u0421 \u0438 \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0430\u043c \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0432\u0430\u0448 \u043d\u043e\u043c\u0435\u0440",
                    PERMISSIONS_REQUEST_GET_ACCOUNTS, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(_TAG, "onRequestPermissionsResult: ");
        // Only the first result, fine location, is checked. An empty result, as from a cancelled
        // dialog, does nothing. On success the login fragment is replaced with a new one.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, AppService.class);
            startService(intent);
            addFragment(new LogInFragment());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
