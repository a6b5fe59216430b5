package ru.bralevan.lovehunter;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.firebase.client.Firebase;
import com.orhanobut.hawk.Hawk;
import com.splunk.mint.Mint;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.TimeZone;

import me.caldavio.Caldavio;

import pub.devrel.easypermissions.EasyPermissions;

import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.models.Realm.RLMProfile;
import ru.bralevan.lovehunter.preferences.BillingManager;

public class HLApplication extends MultiDexApplication {

    private static HLApplication instance;

    public static HLApplication getInstance() {
        return HLApplication.instance;
    }

    public static Context appContext;

    public static Realm realm;
    public static RLMProfile currentProfile;
    public static BillingManager billingManager;

    /**
     * Multidex must be installed in attachBaseContext, before other classes load; runtime failures
     * are ignored.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(base);
            MultiDex.install(this);
        } catch (RuntimeException ignored) {}
    }


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Foreground tracking is set up before anything else that may query it.
        Foreground.init(this);

        instance = this;
        Firebase.setAndroidContext(this);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        // Realm and Hawk are skipped in "buildtest" builds, so realm and currentProfile stay null
        // there.
        if (!BuildConfig.BUILD_TYPE.contentEquals("buildtest")) {
            setupRealm();
        }

        initCaldavioSupportChat();

        // Server-bound dates from this shared formatter are written in UTC.
        HLConst.formatForServer.setTimeZone(TimeZone.getTimeZone("UTC"));

        String[] perms = {"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};

        // The location service starts only when both fine and coarse location are already granted.
        if (EasyPermissions.hasPermissions(this, perms)){
            final Intent serviceIntent = new Intent(this, AppService.class);
            startService(serviceIntent);
        }

        billingManager = new BillingManager(this);
    }

    private void setupRealm() {
        // Any schema change wipes the local database instead of migrating it.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        realm = Realm.getDefaultInstance();
        // Auto-refresh keeps this shared instance updated with writes from other transactions.
        realm.setAutoRefresh(true);
        // currentProfile starts as an empty profile until it is filled elsewhere.
        HLApplication.currentProfile = new RLMProfile();
        HawkStorage.hawkInit(this);
    }

    private void initCaldavioSupportChat() {
        Caldavio.getInstance().setContext(this);
        Caldavio.getInstance().setApikey("YOUR_CALDAVIO_API_KEY");
        // The support chat knows the app's user by the phone stored at the last login.
        String phone = Hawk.get("phone");
        if (phone != null)
            Caldavio.getInstance().setUserId(phone);
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

}
