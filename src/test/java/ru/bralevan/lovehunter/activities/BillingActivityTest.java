package ru.bralevan.lovehunter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.bralevan.lovehunter.R;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * The billing screen on a machine where the store's billing service cannot be bound.
     */
    @Test
    public void answersUnpaidAndRefusesButtonsUntilBillingIsReady() {
        // no store on this machine: its billing service cannot be bound
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // The service is made unbindable before setupActivity, so the activity never starts with
        // billing ready.
        BillingActivity activity = Robolectric.setupActivity(BillingActivity.class);
        assertEquals("ru.bralevan.lovehunter.shot.1 is not purchased",
                ((TextView) activity.findViewById(R.id.productIdTextView)).getText().toString());
        assertEquals("ru.bralevan.lovehunter is not subscribed",
                ((TextView) activity.findViewById(R.id.subscriptionIdTextView)).getText().toString());

        // the buttons call onClick from the layout; with no store billing never initialises
        activity.findViewById(R.id.launchMoreButton).performClick();
        // A click while billing is not ready must start no purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the newest "billing" line is checked; if nothing was logged under the tag, get(-1)
        // throws.
        assertEquals("Billing not initialized.", ShadowLog.getLogsForTag("billing")
                .get(ShadowLog.getLogsForTag("billing").size() - 1).msg);
    }
}
