package ru.bralevan.lovehunter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Demonstrates which products are available for purchase and which ones are already purchased
 */
public class BillingActivity extends AppCompatActivity {

    /**
     * Created in onCreate. onResume runs after onCreate, so updateTextViews always sees it set.
     */
    BillingProcessor bp;
    private static final String LOG_TAG = "BILLING TAG";

    private static final String PRODUCT_ID = "ru.bralevan.lovehunter.shot.1";
    private static final String SUBSCRIPTION_ID = "ru.bralevan.lovehunter";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY"; // PUT YOUR MERCHANT KEY HERE;
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID"; // PUT YOUR MERCHANT ID HERE;

    /**
     * Set only in onBillingInitialized; until then onClick rejects every button.
     */
    boolean readyToPurchase = false;

    CompositeSubscription subscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        subscription = new CompositeSubscription();

        // Unavailability is only logged; the processor is still created below.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                HLHelper.showDialog(BillingActivity.this, getString(R.string.purchase_success));
                // Reports the purchase to the server. retry(5) resubscribes up to five times, so
                // at most six attempts in total. The success response is ignored, and errors are
                // logged only when they carry a message.
                subscription.add(RetrofitApiManager.payToPlay(details.purchaseToken, details.orderId, details.orderId)
                        .retry(5)
                        .subscribe(
                                profileResponse -> {
                                },
                                throwable -> {
                                    if (throwable != null && throwable.getMessage() != null) {
                                        Log.e("payToPlay", throwable.getMessage());
                                    }
                                }
                        ));
                // Runs at once, without waiting for the server call.
                updateTextViews();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                updateTextViews();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                HLHelper.showDialog(BillingActivity.this, getString(R.string.purchase_error));
            }

            @Override
            public void onBillingInitialized() {
                showToast("onBillingInitialized");
                readyToPurchase = true;
                updateTextViews();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        // Drops any pending payToPlay call so its callbacks don't outlive the activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor handles its own request codes; anything it declines goes to super.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    final void updateTextViews() {
        TextView productIdTextView = (TextView) findViewById(R.id.productIdTextView);
        // Produces e.g. "ru.bralevan.lovehunter.shot.1 is not purchased".
        productIdTextView.setText(String.format("%s is%s purchased", PRODUCT_ID, bp.isPurchased(PRODUCT_ID) ? "" : " not"));

        TextView subscriptionTextView = (TextView) findViewById(R.id.subscriptionIdTextView);
        subscriptionTextView.setText(String.format("%s is%s subscribed", SUBSCRIPTION_ID, bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not"));
    }

    /**
     * Only logs at warning level; no toast is shown.
     */
    final void showToast(String message) {
        Log.w("billing", message);
    }

    public void onClick(View v) {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }

        // The same product id serves purchase, consume and details.
        final String CONSUMABLE = PRODUCT_ID;
        switch (v.getId()) {
            case R.id.purchaseButton: {
                bp.purchase(this, CONSUMABLE);
                break;
            }
            case R.id.consumeButton: {
                Boolean consumed = bp.consumePurchase(CONSUMABLE);
                updateTextViews();
                if (consumed)
                    showToast("Successfully consumed");
                break;
            }
            case R.id.subscribeButton: {
                bp.subscribe(this, SUBSCRIPTION_ID);
                break;
            }
            case R.id.productDetailsButton: {
                SkuDetails skuDetails = bp.getPurchaseListingDetails(CONSUMABLE);
                showToast(skuDetails != null ? skuDetails.toString() : "Failed to load SKU details");
                break;
            }
            case R.id.subsDetailsButton: {
                SkuDetails skuDetails = bp.getSubscriptionListingDetails(SUBSCRIPTION_ID);
                showToast(skuDetails != null ? skuDetails.toString() : "Failed to load subscription details");
                break;
            }
            case R.id.updateSubscriptionsButton: {
                // Text is refreshed only when the load reports success.
                if (bp.loadOwnedPurchasesFromGoogle()) {
                    showToast("Subscriptions updated.");
                    updateTextViews();
                }
                break;
            }
            case R.id.launchMoreButton: {
                // A missing extra counts as 1, so the first launch passes 2, the next 3.
                startActivity(
                        new Intent(this, MainActivity.class)
                                .putExtra(
                                        ACTIVITY_NUMBER,
                                        getIntent().getIntExtra(ACTIVITY_NUMBER, 1) + 1));
                break;
            }
        }
    }

    private static final String ACTIVITY_NUMBER = "activity_num";
}
