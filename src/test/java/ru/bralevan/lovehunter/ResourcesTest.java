package ru.bralevan.lovehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the code sets for its resources, checked where the code using them cannot run yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void textsTheCodeComparesAndFinds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // BuyShotsFragment swaps every view holding @string/buy for @string/get_str, casting it to TextView
        View shop = inflater.inflate(R.layout.fragment_main_buy_shots, null);
        ArrayList<View> found = new ArrayList<>();
        shop.findViewsWithText(found, activity.getString(R.string.buy), View.FIND_VIEWS_WITH_TEXT);
        // The layout must hold exactly four views with @string/buy, and each must be a TextView or
        // the fragment's cast fails.
        assertEquals(4, found.size());
        for (View v : found) assertTrue(v instanceof TextView);
        // BeginGameFragment opens the shop instead of starting the hunt when the action text is @string/buy_shots
        TextView action = inflater.inflate(R.layout.fragment_main_begin_game, null).findViewById(R.id.main_game_action_text);
        // The layout's default action text must not start with buy_shots, or the first tap would
        // open the shop.
        assertFalse(action.getText().toString().startsWith(activity.getString(R.string.buy_shots)));
        // ChatRequestsFragment sets its adapter only when the root is a RecyclerView
        assertTrue(inflater.inflate(R.layout.fragment_chatrequests_list, null) instanceof RecyclerView);
        // ProfileFragment indexes target_array [0..2], sex and sacrifice by 0/1
        assertEquals(3, activity.getResources().getTextArray(R.array.target_array).length);
        // Quantity 25 must select the form worded "лет" and fill in the number.
        assertEquals("25 лет", activity.getResources().getQuantityString(R.plurals.plurel_old, 25, 25));
    }

    @Test
    public void notificationLayoutsApplyAsRemoteViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (int layout : new int[]{R.layout.notification_view, R.layout.ser_not, R.layout.hunt_signal_notification_view}) {
            RemoteViews views = new RemoteViews(activity.getPackageName(), layout);
            views.setTextViewText(R.id.title, "Найдена цель!");
            views.setTextViewText(R.id.msg, "рядом");
            View shown = views.apply(activity, new FrameLayout(activity));
            assertEquals("рядом", ((TextView) shown.findViewById(R.id.msg)).getText().toString());
        }
        // simple_notificaton gets no texts set; it only has to apply without throwing.
        new RemoteViews(activity.getPackageName(), R.layout.simple_notificaton).apply(activity, new FrameLayout(activity));
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        StringBuilder failed = new StringBuilder();
        // The path is relative, so the working directory must be the module directory; otherwise
        // list() returns null and the loop throws.
        for (String file : new java.io.File("src/main/res/layout").list()) {
            // The name runs up to the first dot, e.g. "ser_not.xml" gives "ser_not"; a file with
            // no dot makes substring throw outside the try.
            String name = file.substring(0, file.indexOf('.'));
            try {
                // getField throws for a file with no R.layout field; Errors are caught too, so one
                // run lists every broken layout.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (Exception | Error e) {
                failed.append(name).append(": ").append(e).append('\n');
            }
        }
        // Comparing with "" puts every collected failure into the assertion message.
        assertEquals("", failed.toString());
    }
}
