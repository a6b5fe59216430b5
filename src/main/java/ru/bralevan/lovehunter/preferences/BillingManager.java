package ru.bralevan.lovehunter.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Reads which paid features are owned and keeps the answers as flags. The flags stay false until
 * startCheck has run.
 */
public class BillingManager implements BillingProcessor.IBillingHandler {

    private final BillingProcessor processor;
    private SharedPreferences sharedPreferences;
    private Context cont;
    private SharedPreferences.Editor editor;

    /**
     * When true, every product check uses the test SKU "android.test.purchased" instead of the
     * real product ids.
     */
    private static boolean TESTING = false;

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    /**
     * Fixed at class load from TESTING, so changing TESTING later has no effect on it.
     */
    public static final String IN_APP_BILLING_KEY = TESTING ? "" : LICENSE_KEY;

    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String HUNTER_SIGNAL_ID = "ru.bralevan.lovehunter.huntersignal" ;
    private static final String ANNOUNCEMENTS_ID = "ru.bralevan.lovehunter.announcements";
    private static final String VOICE_METTINGS_ID = "ru.bralevan.lovehunter.voice";
    private static final String ALL_SERVICES_ID = "ru.bralevan.lovehunter.all";

    private boolean hunterSignalAvailable;
    private boolean announcementsAvailable;
    private boolean voiceMeetingsAvailable;

    /**
     * Checks purchases at once. The billing callbacks below check them again.
     */
    public BillingManager(Context context) {
        this.cont = context;
        this.sharedPreferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);

        processor = new BillingProcessor(context, IN_APP_BILLING_KEY, this);

        startCheck();

    }

    /**
     * Buying ALL_SERVICES_ID unlocks all three features. Otherwise each feature is looked up by
     * its own id. Both branches release the processor after they finish reading.
     */
    private void startCheck() {
        if (processor.isPurchased(TESTING ? "android.test.purchased" : ALL_SERVICES_ID)) {
            hunterSignalAvailable = true;
            announcementsAvailable = true;
            voiceMeetingsAvailable = true;
            processor.release();
        } else {
            hunterSignalAvailable = processor.isPurchased(TESTING ? "android.test.purchased" : HUNTER_SIGNAL_ID);
            announcementsAvailable = processor.isPurchased(TESTING ? "android.test.purchased" : ANNOUNCEMENTS_ID);
            voiceMeetingsAvailable = processor.isPurchased(TESTING ? "android.test.purchased" : VOICE_METTINGS_ID);
            processor.release();
        }
    }

    public boolean isHunterSignalAvailable() {
        return hunterSignalAvailable;
    }

    public boolean isAnnouncementsAvailable() {
        return announcementsAvailable;
    }

    public boolean isVoiceMeetingsAvailable() {
        return voiceMeetingsAvailable;
    }

    /**
     * Every purchase, restore or init event re-reads all flags rather than setting just productId.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.w( "onProductPurchased" ,"BillingManager");
        startCheck();

    }

    @Override
    public void onPurchaseHistoryRestored() {

        startCheck();
        }

    /**
     * Errors are only logged, so the flags keep their previous values.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("onBillingError" ,"BillingManager");}

    @Override
    public void onBillingInitialized() {
        Log.w( "onBillingInitialized" ,"BillingManager");
        startCheck();
}
}
