package ru.bralevan.lovehunter.fragments.mainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.preferences.BillingManager;

/**
 * Offers four one-period services through BillingProcessor and handles its callbacks. Paid and
 * free grants both end in onProductPurchased.
 */
public class BuyShotsFragment extends BaseFragment implements BillingProcessor.IBillingHandler {
    private static final String _TAG = "BuyShotsFragment";
    private static boolean TESTING = false;
    public static final String IN_APP_BILLING_KEY = TESTING ? "" : "YOUR_LICENSE_KEY";

    public static String fromWh = "";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String SUBSCRIPTION_ID = "ru.bralevan.lovehunter";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    //Services' ID
    private static final String NEAR_CHAT_ID = "ru.bralevan.lovehunter.huntersignal";
    private static final String ANNOUNCEMENTS_ID = "ru.bralevan.lovehunter.announcements";
    private static final String VOICE_METTINGS_ID = "ru.bralevan.lovehunter.voice";
    private static final String ALL_SERVICES_ID = "ru.bralevan.lovehunter.all";
    private static final String PRODUCT_ID_TEST = "android.test.purchased";

    // UI elements
    private RelativeLayout buyHunterSignal;
    private RelativeLayout buyAnnouncements;
    private RelativeLayout buyVoiceMeetings;
    private RelativeLayout buyAll;

    // Manage transactions
    private BillingProcessor bp;
    /**
     * Points to the processor of the most recently created fragment. The static buy methods need
     * onCreateView to have run at least once, or sbp is null.
     */
    private static BillingProcessor sbp;
    private String currentProduct;

    /**
     * Static, so these flags survive fragment recreation and carry over to the new instance.
     */
    private static boolean availableForFreeShown = false;
    private static boolean isNowForFree = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_buy_shots, container, false);
        bp = new com.anjlab.android.iab.v3.BillingProcessor(getActivity(), IN_APP_BILLING_KEY, this);
        sbp = bp;
        initView(root);
        // The server-time check is asynchronous. initView has already read isNowForFree before the
        // result arrives, which is why the callback reloads the fragment.
        checkIsNowForFree();
        return root;
    }

    private void initView(View root) {
        // replace "buy" labels with "get" while the services are free
        if (isNowForFree) {
            final ArrayList<View> views = new ArrayList<View>();
            // Matches views whose text contains the "buy" string, ignoring case. Each match is
            // cast to TextView.
            root.findViewsWithText(views, getActivity().getString(R.string.buy), View.FIND_VIEWS_WITH_TEXT);
            for (View v : views) {
                ((TextView) v).setText(R.string.get_str);
            }
        }

        buyHunterSignal = (RelativeLayout) root.findViewById(R.id.buy_near_chat);
        buyAnnouncements = (RelativeLayout) root.findViewById(R.id.buy_announcements);
        buyVoiceMeetings = (RelativeLayout) root.findViewById(R.id.buy_voice_meetings);
        buyAll = (RelativeLayout) root.findViewById(R.id.buy_all);

        buyHunterSignal.setOnClickListener(v -> {
            long hunt = Utils.getNearChatAccess(getActivity());
            long currentTime = System.currentTimeMillis();
            // Access is stored as an expiry time in milliseconds, with a future value meaning it
            // is still active. When the expiry equals the current time exactly, neither branch
            // runs.
            if (hunt > currentTime) {
                Toast.makeText(getActivity(), R.string.already_purchased, Toast.LENGTH_SHORT).show();
            } else if (hunt == 0 || hunt < currentTime) {
                showDialog(PaymentValue.HUNTER_SIGNAL);
            }
        });

        buyAnnouncements.setOnClickListener(v -> {
            long ann = Utils.getAnnouncementDate(getActivity());
            long currentTime = System.currentTimeMillis();
            if (ann > currentTime) {
                Toast.makeText(getActivity(), getResources().getString(R.string.buy_myself_already), Toast.LENGTH_SHORT).show();
            } else if (ann == 0 || ann < currentTime) {
                showDialog(PaymentValue.ANNOUNCEMENTS);
            }
        });

        buyVoiceMeetings.setOnClickListener(v -> {
            long video = Utils.getVideoDate(getActivity());
            long currentTime = System.currentTimeMillis();
            if (video > currentTime) {
                Toast.makeText(getActivity(), getResources().getString(R.string.buy_videodating_already), Toast.LENGTH_SHORT).show();
            } else if (video == 0 || video < currentTime) {
                showDialog(PaymentValue.VOICE_MEETINGS);
            }
        });

        buyAll.setOnClickListener(v -> {
            long all = Utils.getAllDate(getActivity());
            long currentTime = System.currentTimeMillis();
            if (all > currentTime) {
                Toast.makeText(getActivity(), getResources().getString(R.string.buy_all_packages), Toast.LENGTH_SHORT).show();
            } else if (all == 0 || all < currentTime) {
                showDialog(PaymentValue.ALL_SERVICES);
            }
        });

    }

    private void showAvailableForFreeMes() {
        // Showing can fail once the fragment has lost its activity. The failure is ignored so the
        // database callback continues.
        try {
            new AlertDialog.Builder(getActivity(), R.style.dialog_theme)
                    .setTitle(R.string.only_now)
                    .setMessage(R.string.for_free_until)
                    .setPositiveButton("Ok", (d, w) -> {
                        d.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Reuses the paid path with no transaction details. onProductPurchased never reads them.
     */
    private void getForFree(String productID) {
        onProductPurchased(productID, null);
    }

    private void checkIsNowForFree() {
        // This Firebase path holds the estimated difference in milliseconds between the local
        // clock and the server clock. Adding it to local time makes the free-period check
        // independent of the device clock setting.
        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        // The listener stays registered and fires again whenever the offset changes.
        offsetRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A missing value makes the unboxing throw. The catch below then leaves
                    // isNowForFree unchanged.
                    double offset = dataSnapshot.getValue(Double.class);
                    long estimatedServerTimeMs = (long) (System.currentTimeMillis() + offset);
                    Calendar c = Calendar.getInstance();
                    // Calendar months count from zero. The hour, minute and second fields keep the
                    // time of day at which this runs.
                    c.set(2018, 8, 1); //September, 1, 2018

                    Log.d(_TAG, "onDataChange: server time: " + estimatedServerTimeMs + " sys time: " + System.currentTimeMillis());
                    Log.d(_TAG, "onDataChange: ends in " + (c.getTimeInMillis() - estimatedServerTimeMs) / 1000 / 60 / 60 / 24 + " days");

                    if (estimatedServerTimeMs < c.getTimeInMillis()) {
                        // The flag is only ever set to true here, and it stays true for the rest
                        // of the process.
                        isNowForFree = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The notice and reload happen once per process. The new BuyShotsFragment reruns
                // initView with the flag already true, so its labels switch to "get".
                if (isNowForFree && !availableForFreeShown) {
                    showAvailableForFreeMes();
                    availableForFreeShown = true;

                    Fragment frg = null;
                    final Class<?> fragmentClass = BuyShotsFragment.class;
                    try {
                        frg = (Fragment) fragmentClass.newInstance();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    getFragmentManager().beginTransaction().replace(R.id.main_container, frg).commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.err.println("Listener was cancelled");
            }
        });

    }

    private void showDialog(@PaymentValue int value) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);

        dialog.setMessage(createMessage(value))
                .setNegativeButton(
                        getString(R.string.cancel),
                        (d, w) -> {
                        })
                .setPositiveButton(
                        getString(R.string.ok),
                        (dialogInterface, which) -> {
                            // Until billing has initialized, confirming the dialog does nothing.
                            if (bp.isInitialized()) {
                                buy(value);
                            }
                        }).show();
    }

    private String createMessage(@PaymentValue int value) {
        StringBuilder messageBuilder = new StringBuilder();
        if (isNowForFree) {
            messageBuilder.append(getString(R.string.get_str)).append(" ");
        } else {
            messageBuilder.append(getString(R.string.buy)).append(" ");
        }

        switch (value) {
            case PaymentValue.HUNTER_SIGNAL:
                messageBuilder.append(getString(R.string.chat_with_people_nearby).toLowerCase());
                break;

            case PaymentValue.ANNOUNCEMENTS:
                messageBuilder.append(getString(R.string.buy_unlimited_announcements).toLowerCase());
                break;

            case PaymentValue.VOICE_MEETINGS:
                messageBuilder.append(getString(R.string.buy_voice_meetings).toLowerCase());
                break;

            case PaymentValue.ALL_SERVICES:
                messageBuilder.append(getString(R.string.buy_all).toLowerCase());
                break;
        }

        // Produces "<buy or get> <service in lower case>?".
        messageBuilder.append("?");
        return messageBuilder.toString();
    }

    private void buy(@PaymentValue int value) {
        switch (value) {
            case PaymentValue.HUNTER_SIGNAL:
                MainActivity.buyButton = "hunter";
                currentProduct = TESTING ? PRODUCT_ID_TEST : NEAR_CHAT_ID;
                break;

            case PaymentValue.ANNOUNCEMENTS:
                MainActivity.buyButton = "announcements";
                currentProduct = TESTING ? PRODUCT_ID_TEST : ANNOUNCEMENTS_ID;
                break;

            case PaymentValue.VOICE_MEETINGS:
                MainActivity.buyButton = "video";
                currentProduct = TESTING ? PRODUCT_ID_TEST : VOICE_METTINGS_ID;
                break;

            case PaymentValue.ALL_SERVICES:
                MainActivity.buyButton = "all";
                currentProduct = TESTING ? PRODUCT_ID_TEST : ALL_SERVICES_ID;
                break;
        }
        // During the free period no billing flow starts, and the service is granted at once.
        if (isNowForFree) {
            getForFree(currentProduct);
        } else {
            bp.purchase(getActivity(), currentProduct);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("onProductPurchased", "BuyShotsfragment");
        // 2,628,002,880 ms is about 30.42 days, one twelfth of a 365-day year. Every grant adds it
        // to the current time, not to any expiry already stored.
        long oneMonth = 2628002880L;
        long time = System.currentTimeMillis();
        String userId = RetrofitApiManager.getUserId();

        HLHelper.showDialog(getActivity(), getString(R.string.purchase_success));

        // When TESTING is on, all four product IDs become the same test ID, so only this first
        // branch can match.
        if (productId.equals(TESTING ? PRODUCT_ID_TEST : NEAR_CHAT_ID)) {
            Utils.saveNearChatAccess(getActivity(), time + oneMonth);
            FirebaseUtil.updateBillingNearChat(userId, time + oneMonth);
            Log.w("consumePurchase", "NEAR_CHAT_ID");
            // Consuming lets the same product be bought again, so each purchase buys one period
            // rather than a permanently owned item.
            bp.consumePurchase(TESTING ? PRODUCT_ID_TEST : NEAR_CHAT_ID);
        } else if (productId.equals(TESTING ? PRODUCT_ID_TEST : ANNOUNCEMENTS_ID)) {
            Utils.saveAnnouncementDate(getActivity(), time + oneMonth);
            FirebaseUtil.updateBuillingAnnoun(userId, time + oneMonth);
            Log.w("consumePurchase", "ANNOUNCEMENTS_ID");
            bp.consumePurchase(TESTING ? PRODUCT_ID_TEST : ANNOUNCEMENTS_ID);
        } else if (productId.equals(TESTING ? PRODUCT_ID_TEST : VOICE_METTINGS_ID)) {
            Utils.saveVideoDate(getActivity(), time + oneMonth);
            FirebaseUtil.updateBuillingVideo(userId, time + oneMonth);
            Log.w("consumePurchase", "VOICE_METTINGS_ID");
            bp.consumePurchase(TESTING ? PRODUCT_ID_TEST : VOICE_METTINGS_ID);
        } else if (productId.equals(TESTING ? PRODUCT_ID_TEST : ALL_SERVICES_ID)) {
            Log.w("consumePurchase", "ALL_SERVICES_ID");
            bp.consumePurchase(TESTING ? PRODUCT_ID_TEST : ALL_SERVICES_ID);
            Utils.saveNearChatAccess(getActivity(), time + oneMonth);
            Utils.saveAnnouncementDate(getActivity(), time + oneMonth);
            Utils.saveVideoDate(getActivity(), time + oneMonth);
            Utils.saveAllDate(getActivity(), time + oneMonth);
            FirebaseUtil.updateBillingNearChat(userId, time + oneMonth);
            FirebaseUtil.updateBuillingAnnoun(userId, time + oneMonth);
            FirebaseUtil.updateBuillingVideo(userId, time + oneMonth);
            FirebaseUtil.updateBuillingAll(userId, time + oneMonth);
        }
        HLApplication.billingManager = new BillingManager(getActivity());
    }

    /**
     * Only this entry point records fromWh.
     */
    public static void buyHunterSignal(Activity context, String fromWhere) {
        fromWh = fromWhere;
        sbp.purchase(context, TESTING ? PRODUCT_ID_TEST : NEAR_CHAT_ID);
    }

    public static void buyAnnoun(Activity context) {
        sbp.purchase(context, TESTING ? PRODUCT_ID_TEST : ANNOUNCEMENTS_ID);
    }

    public static void buyVideo(Activity context) {
        sbp.purchase(context, TESTING ? PRODUCT_ID_TEST : VOICE_METTINGS_ID);
    }

    public static void buyAll(Activity context) {
        sbp.purchase(context, TESTING ? PRODUCT_ID_TEST : ALL_SERVICES_ID);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("purchaseHistoryRestored", "start");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.w("onBillingError", String.format("errorCode %s, error %s%n", errorCode, error));
    }

    @Override
    public void onBillingInitialized() {
        Log.d("onBillingInitialized", "BuyShotsfragment");
        // If ALL_SERVICES is reported as purchased, no button is touched here.
        if (!bp.isPurchased(TESTING ? PRODUCT_ID_TEST : ALL_SERVICES_ID)) {
            if (!bp.isPurchased(TESTING ? PRODUCT_ID_TEST : NEAR_CHAT_ID)) buyHunterSignal.setClickable(true);
            if (!bp.isPurchased(TESTING ? PRODUCT_ID_TEST : ANNOUNCEMENTS_ID)) buyAnnouncements.setClickable(true);
            if (!bp.isPurchased(TESTING ? PRODUCT_ID_TEST : VOICE_METTINGS_ID)) buyVoiceMeetings.setClickable(true);
            buyAll.setClickable(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a billing request. Other
        // results go to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.w("onActivityResult", "finishBilling");
        }
    }

    /**
     * Restricts the int parameters of showDialog, createMessage and buy to these four constants.
     */
    @IntDef({PaymentValue.HUNTER_SIGNAL, PaymentValue.ANNOUNCEMENTS, PaymentValue.VOICE_MEETINGS, PaymentValue.ALL_SERVICES})
    @interface PaymentValue {
        int HUNTER_SIGNAL = 0;
        int ANNOUNCEMENTS = 1;
        int VOICE_MEETINGS = 2;
        int ALL_SERVICES = 3;
    }
}
