package ru.bralevan.lovehunter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.mainFragments.MapPlacesFragment;
import ru.bralevan.lovehunter.models.AnnouncementMessage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.server.GameServer;

/** A logged-in user on the main screen, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HLApplication.class)
public class MainActivityTest {

    @BeforeClass
    public static void gameServer() {
        GameServer.startOnSetting();
    }

    @Before
    public void logIn() {
        RetrofitApiManager.setUserId(GameServer.addPlayer("Анна", 1, 55.75, 37.61));
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; it returns without failing when done never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Sleeping lets other threads progress, and idling runs what they posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup, so the first section is shown before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The drawer row of the section with this title. */
    public static View row(MainActivity activity, String title) {
        android.view.ViewGroup sections = (android.view.ViewGroup) activity.findViewById(R.id.sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            // Each drawer row must hold a TextView with id section_text, or this cast or lookup
            // fails.
            if (((TextView) row.findViewById(R.id.section_text)).getText().toString().equals(title)) return row;
        }
        // Throws rather than returning null, so a missing section fails with its title.
        throw new AssertionError("no section " + title);
    }

    /** Taps the drawer section with this title. */
    public static void section(MainActivity activity, int title) {
        row(activity, activity.getString(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment shown(MainActivity activity) {
        // Null when main_container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void readsNewsAndOpensPlaceOnMap() throws Exception {
        GameServer.addNews("Открытие сезона", "Охота начинается", "https://news.example/season");
        GameServer.addPlace("Кафе Луна", "+79001112233", "luna.example", "Тверская, 1", 55.76, 37.60);
        MainActivity activity = open(new Intent());
        section(activity, R.string.section_news);
        RecyclerView news = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The news list is filled asynchronously; wait for exactly the one item added above.
        until(() -> news.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) is null.
        news.measure(0, 0);
        news.layout(0, 0, 1000, 1000);
        assertEquals("Открытие сезона", ((TextView) news.getChildAt(0).findViewById(R.id.title)).getText().toString());

        section(activity, R.string.section_places);
        until(() -> activity.findViewById(R.id.places_main_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.places_main_recycler)).getAdapter() != null);
        RecyclerView places = (RecyclerView) activity.findViewById(R.id.places_main_recycler);
        places.measure(0, 0);
        places.layout(0, 0, 1000, 1000);
        // the ripple layout passes its click listener to its child
        ((android.view.ViewGroup) places.getChildAt(0).findViewById(R.id.item_places_ripple)).getChildAt(0).performClick();
        // Advances the clock one second, so click work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof MapPlacesFragment);
        // The map fragment gets the place's latitude, 55.76, in its arguments.
        assertEquals(55.76, shown(activity).getArguments().getDouble("latitude"), 1e-9);
        // the toolbar shows the place's name, then the section's title again
        assertEquals("Кафе Луна", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.section_places), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void publishesAnAnnouncementOnlyWhenFilledIn() throws Exception {
        Utils.saveAnnouncementDate(org.robolectric.RuntimeEnvironment.getApplication(), System.currentTimeMillis() + 60_000);
        MainActivity activity = open(new Intent());
        activity.selectLetKnow();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_send_announcement).performClick();
        // Any toast will do here, since none was shown before the empty form was sent.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.enter_empty_data), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.selector_height)).setText("170");
        ((TextView) activity.findViewById(R.id.selector_weight)).setText("60");
        ((TextView) activity.findViewById(R.id.selector_city)).setText("Москва");
        activity.findViewById(R.id.button_send_announcement).performClick();
        // Publishing answers asynchronously, and the empty-data toast stays the latest until then,
        // so wait for this exact text.
        until(() -> activity.getString(R.string.ad_published).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.ad_published), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for the feed's five rows
    public void aNewAnnouncementMovesTheShownOnesDownWithTheirNumbers() throws Exception {
        MainActivity activity = open(new Intent());
        activity.selectLetKnow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recycler_view);
        for (String phone : new String[]{"+79001110001", "+79001110002"}) {
            FirebaseUtil.sendAnnouncement(new AnnouncementMessage("Мой телефон " + phone + ".", null, 0, 18, 65, ""),
                    HLApplication.currentProfile.getSex(), HLApplication.currentProfile.getSacrifice());
            // Each new announcement must appear at position 0, so after the second one the first
            // phone sits at position 1.
            until(() -> feed.findViewHolderForAdapterPosition(0) != null
                    && ((TextView) feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message)).getText().toString().contains(phone));
        }
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the older row dials the number from its text: "Мой телефон +79001110001." gives
        // "tel:+79001110001".
        assertEquals("tel:+79001110001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void huntNotificationOpensTheGameOnThePrey() {
        // The prey's JSON in "extra" is passed to the game as a bundle, with status "spotted" and
        // the prey's name.
        Intent intent = new Intent().putExtra("fromNotification", true).putExtra("fromHunt", true)
                .putExtra("extra", "{\"_id\":\"p1\",\"name\":\"Лев\",\"age\":30,\"location\":[55.7,37.6]}");
        MainActivity activity = open(intent);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("spotted", game.getBundleExtra("extra").getString("status"));
        assertEquals("Лев", game.getBundleExtra("extra").getString("name"));
    }

    @Test
    public void unreadMessagesShowOnTheChatsBadge() {
        MainActivity activity = open(new Intent());
        // The counter is set directly, and setUnreadChatCounter draws it on the chats row.
        MainActivity.unreadChatCnt = 2;
        activity.setUnreadChatCounter();
        View badge = row(activity, activity.getString(R.string.section_chats_met));
        TextView count = badge.findViewById(R.id.section_notification);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        section(activity, R.string.section_chats_met);
        // Opening the chats section hides the badge again.
        assertEquals(View.GONE, count.getVisibility());
    }
}
