package ru.bralevan.lovehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.activities.MainActivityTest;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.models.HLMessage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.Invite;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.preferences.UsersLocalData;
import ru.bralevan.lovehunter.server.GameServer;
import rx.Observable;

/**
 * Chats, chat requests and voice meetings of a user (its service running, the main screen open)
 * with other players on the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * Every player is placed at or just beside this point, so they count as near the user.
     */
    private static final double LAT = 55.7558, LNG = 37.6173;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppService> service;
    private MainActivity main;
    private ActivityController<ChatActivity> chatScreen;
    private String me;

    @BeforeClass
    public static void server() {
        GameServer.startOnSetting();
    }

    @Before
    public void user() throws Exception {
        // Location for the nearby list, audio for the voice meetings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // 1000000 plus up to 8999998 keeps seven digits (1000000 to 9999998), so each test signs
        // up a fresh phone.
        String phone = "+7901" + (1000000 + (int) (Math.random() * 8999999));
        me = AppUser.signUp(app, phone, ChatsTest::until);
        get(RetrofitApiManager.location(LAT, LNG));
        // The service starts at the launcher's permission grant, before the user has logged in.
        service = Robolectric.buildService(AppService.class).create();
        UsersLocalData.saveUserPhone(app, phone);
        // A first position before the main screen opens, so it has one to find players near.
        location(LAT, LNG);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void close() {
        // A chat left open would take the next test's messages.
        if (chatScreen != null) chatScreen.pause().stop().destroy();
        // Each test creates its own service in user(), so this one goes with its test.
        service.destroy();
    }

    @Test
    public void twoUsersExchangeMessagesBothWays() throws Exception {
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        // The other player listens for chat:message, where the user's replies arrive.
        OtherPlayer other = new OtherPlayer(masha, "chat:message");
        // unreadChatCnt is static and carries over between tests, so the badge is expected one
        // above its value now.
        String unread = String.valueOf(MainActivity.unreadChatCnt + 1);
        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Привет"));
        // The main screen's socket brings it to the chats' badge.
        TextView badge = MainActivityTest.row(main, main.getString(R.string.section_chats_met)).findViewById(R.id.section_notification);
        until(() -> unread.equals(badge.getText().toString()));
        ChatActivity chat = openChat(R.string.section_chats_met);
        // The title is the partner's name and age.
        assertEquals("Маша, 25 лет", chat.getTitle().toString());
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        until(() -> list.getCount() == 1);
        assertEquals("Привет", message(list, 0).getText());

        // A blank message sends nothing: the other player's next message is the second text, and
        // the list reaches 3 rows (received, sent, received).
        send(chat, "   ");
        send(chat, "Здравствуй");
        JSONObject received = (JSONObject) other.next("chat:message");
        assertEquals("Здравствуй", received.getString("body"));
        assertEquals(me, received.getJSONObject("sender").getString("_id"));

        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Как дела?"));
        until(() -> list.getCount() == 3);
        assertTrue(message(list, 1).isMyMessage());
        assertEquals("Как дела?", message(list, 2).getText());
        assertFalse(message(list, 2).isMyMessage());
        other.close();
    }

    @Test
    public void nearbyUserIsInvitedToChat() {
        // Near-chat access for an hour ahead (3,600,000 ms).
        Utils.saveNearChatAccess(app, System.currentTimeMillis() + 3600000);
        // 0.001° of latitude is about 111 m north, near enough to be listed.
        String katya = GameServer.addPlayer("Катя", 1, LAT + 0.001, LNG);
        RecyclerView near = nearList();
        row(near, 0).findViewById(R.id.back_lay).performClick();
        // Confirms the invite in the dialog the row's tap opens.
        dialogButton(Dialog.BUTTON_POSITIVE);
        until(() -> app.getString(R.string.invite_sent).equals(ShadowToast.getTextOfLatestToast()));

        // The invites are read as Катя, then the id goes back to the user for later calls.
        RetrofitApiManager.setUserId(katya);
        List<Invite> invites = get(RetrofitApiManager.getListOfInvites()).getPendingInvites();
        assertEquals(me, invites.get(0).getSender());
        RetrofitApiManager.setUserId(me);
    }

    @Test
    public void chatRequestAcceptedAndAnotherDenied() throws Exception {
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        String olga = GameServer.addPlayer("Ольга", 1, LAT, LNG);
        for (String sender : new String[]{masha, olga}) {
            RetrofitApiManager.setUserId(sender);
            // Each invite is created (201).
            assertEquals(201, get(RetrofitApiManager.sendChatInvite(me)).getCode());
        }
        RetrofitApiManager.setUserId(me);
        section(R.string.section_requests);
        RecyclerView requests = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // Waits until both requests are listed before reading the first.
        row(requests, 1);
        // Маша invited first, so she heads the list.
        assertEquals("Маша", ((TextView) row(requests, 0).findViewById(R.id.near_name)).getText().toString());
        row(requests, 0).findViewById(R.id.b_accept).performClick();
        until(() -> requests.getAdapter().getItemCount() == 1);
        row(requests, 0).findViewById(R.id.b_deny).performClick();
        until(() -> requests.getAdapter().getItemCount() == 0);

        RetrofitApiManager.setUserId(olga);
        assertEquals("deny", get(RetrofitApiManager.getListOfOutgoingInvites()).getAllInvites().get(0).getStatus());
        RetrofitApiManager.setUserId(masha);
        assertEquals("allow", get(RetrofitApiManager.getListOfOutgoingInvites()).getAllInvites().get(0).getStatus());
        // Polled, as Маша's nearby chat appears only once the acceptance has reached the server.
        until(() -> get(RetrofitApiManager.getChats(HLConst.CHAT_WITH_PEOPLE_NEARBY)).size() == 1);
        assertEquals("Иван", get(RetrofitApiManager.getChats(HLConst.CHAT_WITH_PEOPLE_NEARBY)).get(0).getReceiver().getName());
        RetrofitApiManager.setUserId(me);
        section(R.string.section_chats_near);
        RecyclerView chats = (RecyclerView) main.findViewById(R.id.friends_main_recycler);
        assertEquals("Маша, 25 лет", ((TextView) row(chats, 0).findViewById(R.id.item_friends_name_age)).getText().toString());

        // The reply in the chat that Маша's notification opens goes back to the nearby chat.
        OtherPlayer other = new OtherPlayer(masha, "chat:messageNear");
        other.emit("message:sendToNear", new JSONObject().put("receiverId", me).put("messageBody", "Привет из кафе"));
        // The notification's tap starts a stack of intents; the last one opens the chat.
        Intent[] tap = shadowOf(notified("Привет из кафе").contentIntent).getSavedIntents();
        // Kept in chatScreen so close() tears it down.
        chatScreen = Robolectric.buildActivity(ChatActivity.class, tap[tap.length - 1]).setup();
        ListView list = (ListView) chatScreen.get().findViewById(R.id.chat_list);
        until(() -> list.getCount() == 1);
        send(chatScreen.get(), "Привет, Маша");
        assertEquals("Привет, Маша", ((JSONObject) other.next("chat:messageNear")).getString("body"));
        other.close();
    }

    @Test
    public void requestsAnsweredAsTheServerStopsCrashNothing() throws Exception {
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG), olga = GameServer.addPlayer("Ольга", 1, LAT, LNG);
        for (String sender : new String[]{masha, olga}) {
            RetrofitApiManager.setUserId(sender);
            get(RetrofitApiManager.sendChatInvite(me));
        }
        RetrofitApiManager.setUserId(me);
        section(R.string.section_requests);
        RecyclerView requests = (RecyclerView) MainActivityTest.shown(main).getView();
        // Taken while both rows are listed, as accepting removes one.
        View deny = row(requests, 1).findViewById(R.id.b_deny);
        assertNull(crashAsTheServerStops(row(requests, 0).findViewById(R.id.b_accept)::performClick));
        // The server, back, knows the user no more: Ольга's denial fails.
        assertNull(crashAsTheServerStops(deny::performClick));
    }

    @Test
    public void deniedRequestAcceptedFromNearAsTheServerStopsCrashesNothing() throws Exception {
        Utils.saveNearChatAccess(app, System.currentTimeMillis() + 3600000);
        String katya = GameServer.addPlayer("Катя", 1, LAT + 0.001, LNG);
        RetrofitApiManager.setUserId(katya);
        get(RetrofitApiManager.sendChatInvite(me));
        RetrofitApiManager.setUserId(me);
        get(RetrofitApiManager.respondToChatInvite(get(RetrofitApiManager.getListOfInvites()).getAllInvites().get(0).get_id(), 0));
        RecyclerView near = nearList();
        row(near, 0).findViewById(R.id.back_lay).performClick();
        // The dialog comes from the looper after the tap.
        until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's button answers through the looper, and then dismisses it.
        assertNull(crashAsTheServerStops(() -> {
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            while (dialog.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
        }));
    }

    /** The nearby section, once it lists the players near. */
    private RecyclerView nearList() {
        section(R.string.section_near);
        RecyclerView near = (RecyclerView) main.findViewById(R.id.near_recycler);
        // The position is fed again on each poll until the list binds its first row.
        until(() -> {
            location(LAT, LNG);
            return near.findViewHolderForAdapterPosition(0) != null;
        });
        return near;
    }

    /** What escaped the main thread (a crash on a phone) as the server stopped a second after the tap, or null. */
    private static Throwable crashAsTheServerStops(Runnable tap) throws InterruptedException {
        Throwable[] crash = new Throwable[1];
        // The handler is set on the test thread, which runs the main looper.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            tap.run();
            // A second for the request to be on its way before the server stops.
            Thread.sleep(1000);
            GameServer.stop();
            // Two seconds of looping let the failed answers reach the screens.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) idle();
        } finally {
            // Restored in finally, so a tap that throws still leaves the server running for the
            // next test.
            Thread.currentThread().setUncaughtExceptionHandler(null);
            GameServer.startOnSetting();
        }
        return crash[0];
    }

    @Test
    public void chatRowWithoutAPhotoKeepsNoneOfTheRowItWasBefore() throws Exception {
        // Маша writes first and has a photo.
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        RetrofitApiManager.setUserId(masha);
        get(RetrofitApiManager.startNearChat(me, "Привет", HLConst.CHAT_WITH_PEOPLE_YOU_MET));
        // Нина signs up and writes without a photo.
        RetrofitApiManager.setUserId(get(RetrofitApiManager.registerNewUser("Нина", "+7902" + (1000000 + (int) (Math.random() * 8999999)), "1", "1995-01-01T00:00:00.000Z")).get_id());
        get(RetrofitApiManager.startNearChat(me, "Привет", HLConst.CHAT_WITH_PEOPLE_YOU_MET));
        RetrofitApiManager.setUserId(me);
        section(R.string.section_chats_met);
        RecyclerView chats = (RecyclerView) main.findViewById(R.id.friends_main_recycler);
        // Row 1 is Маша's chat, once her photo has loaded.
        until(() -> ((ImageView) row(chats, 1).findViewById(R.id.item_friends_photo)).getDrawable() instanceof BitmapDrawable);
        OtherPlayer other = new OtherPlayer(masha);
        // Маша's new message moves her chat to the top, so row 1 now shows Нина in the view that
        // held Маша's photo.
        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Ответь"));
        until(() -> ((TextView) row(chats, 1).findViewById(R.id.item_friends_name_age)).getText().toString().startsWith("Нина"));
        // Drawables compare by their constant state, as each load makes a new instance.
        assertEquals(app.getDrawable(R.drawable.placeholder).getConstantState(),
                ((ImageView) row(chats, 1).findViewById(R.id.item_friends_photo)).getDrawable().getConstantState());
        other.close();
    }

    @Test
    public void blockedPartnerCannotBeOpenedUntilUnblocked() throws Exception {
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        OtherPlayer other = new OtherPlayer(masha);
        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Привет"));
        // Waits until Маша's first message has arrived before blocking her.
        notified("Привет");
        section(R.string.section_chats_met);
        RecyclerView chats = (RecyclerView) main.findViewById(R.id.friends_main_recycler);
        row(chats, 0).findViewById(R.id.options).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.block_user)).performClick();
        // The block is kept in the local banned list.
        assertTrue(UsersLocalData.getBanned(app).contains(masha));
        idle();
        // What the blocked partner writes reaches the list (whose listener runs after the counting one) uncounted.
        int unread = MainActivity.unreadChatCnt;
        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Ответь"));
        until(() -> "Ответь".equals(((TextView) row(chats, 0).findViewById(R.id.item_friends_text)).getText().toString()));
        tapRow(chats);
        // A blocked partner's row opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        row(chats, 0).findViewById(R.id.options).performClick();
        TextView unblock = ShadowDialog.getLatestDialog().findViewById(R.id.block_user);
        // The same menu item now offers to unblock.
        assertEquals("Разблокировать", unblock.getText().toString());
        unblock.performClick();
        assertFalse(UsersLocalData.getBanned(app).contains(masha));
        idle();
        tapRow(chats);
        assertEquals(masha, shadowOf(app).getNextStartedActivity().getStringExtra("_id"));
        other.emit("message:send", new JSONObject().put("receiverId", me).put("messageBody", "Я тут"));
        notified("Я тут");
        // Waits for the count to rise, then checks that it rose by exactly one.
        until(() -> MainActivity.unreadChatCnt > unread);
        assertEquals(unread + 1, MainActivity.unreadChatCnt);
        other.close();
    }

    @Test
    public void voiceMeetingCreatedJoinedByTheOtherAndLeft() throws Exception {
        // Voice meeting access for an hour ahead.
        Utils.saveVideoDate(app, System.currentTimeMillis() + 3600000);
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        section(R.string.section_voice);
        // The section has loaded once its progress hides.
        until(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        dialogButton(Dialog.BUTTON_POSITIVE);
        main.findViewById(R.id.create_button).performClick();
        until(() -> main.findViewById(R.id.voice_owner) != null);
        assertEquals("Вы", ((TextView) main.findViewById(R.id.voice_owner)).getText().toString());

        OtherPlayer other = new OtherPlayer(masha, "chats-voice:list:success", "chats-voice:connect:success");
        // The meeting the user created, as the other player lists it.
        JSONObject meeting = meeting(other, me);
        assertEquals("Иван", meeting.getJSONObject("ownerData").getString("name"));
        other.emit("chats-voice:connect", meeting.getString("sessionId"));
        // Joining succeeds with a string payload.
        assertTrue(other.next("chats-voice:connect:success") instanceof String);

        main.findViewById(R.id.voice_leave).performClick();
        until(() -> main.findViewById(R.id.create_button) != null);
        // Leaving as the owner ends the meeting.
        assertNull(meeting(other, me));
        other.close();
    }

    @Test
    public void listedVoiceMeetingJoinedShowsItsOwner() throws Exception {
        String masha = GameServer.addPlayer("Маша", 1, LAT, LNG);
        OtherPlayer other = new OtherPlayer(masha, "chats-voice:create:success", "chats-voice:list:success");
        // Маша creates a meeting she owns.
        other.emit("chats-voice:create", masha);
        other.next("chats-voice:create:success");
        UsersLocalData.saveDialogState(app, "show");
        // The list keeps the meetings of the gender the user hunts, known once the profile has loaded.
        until(() -> HLApplication.currentProfile.getSacrifice() == 1);
        section(R.string.section_voice);
        RecyclerView rooms = (RecyclerView) main.findViewById(R.id.list);
        assertEquals("Маша, 25 лет", ((TextView) row(rooms, 0).findViewById(R.id.user_name)).getText().toString());
        row(rooms, 0).findViewById(R.id.item).performClick();
        until(() -> main.findViewById(R.id.voice_owner) != null);
        assertEquals("Маша, 25 лет", ((TextView) main.findViewById(R.id.voice_owner)).getText().toString());
        assertEquals("В разговоре: Маша, Вы", ((TextView) main.findViewById(R.id.voice_members)).getText().toString());

        main.onBackPressed();
        until(() -> main.findViewById(R.id.create_button) != null);
        // Leaving as a member keeps the owner's meeting listed.
        assertNotNull(meeting(other, masha));
        other.close();
    }

    /** The voice meeting of the owner that the other player lists, or null. */
    private static JSONObject meeting(OtherPlayer other, String owner) throws Exception {
        // Each call asks for the list afresh and reads the next answer; null when no meeting has
        // this owner.
        other.emit("chats-voice:list", new JSONObject());
        JSONArray meetings = (JSONArray) other.next("chats-voice:list:success");
        for (int i = 0; i < meetings.length(); i++) {
            if (owner.equals(meetings.getJSONObject(i).getString("owner"))) return meetings.getJSONObject(i);
        }
        return null;
    }

    /** The chat message notification once it shows this text. */
    private Notification notified(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Polls notification id 0 until it shows this text, so an older message under the same id
        // doesn't satisfy it.
        until(() -> shadowOf(nm).getNotification(0) != null
                && text.equals(String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return shadowOf(nm).getNotification(0);
    }

    /** Opens the drawer section titled so. */
    private void section(int title) {
        find(main.findViewById(R.id.sections), main.getString(title)).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // The first TextView, depth first, with exactly this text; the click goes to its nearest
        // ancestor with a click listener, which must exist.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the first row of the chats section, until the chat opens. */
    private ChatActivity openChat(int title) {
        section(title);
        tapRow((RecyclerView) main.findViewById(R.id.friends_main_recycler));
        // Drains every started activity and keeps the last ChatActivity, skipping the others.
        Intent[] started = new Intent[1];
        until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (ChatActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        chatScreen = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        return chatScreen.get();
    }

    private static View row(RecyclerView list, int position) {
        // A row has a holder only once laid out, so it is awaited.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first chat row (the ripple passes its click listener to its child). */
    private static void tapRow(RecyclerView chats) {
        ((ViewGroup) row(chats, 0).findViewById(R.id.item_friends_ripple)).getChildAt(0).performClick();
    }

    private static HLMessage message(ListView list, int position) {
        return (HLMessage) list.getItemAtPosition(position);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message_edit)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        // Idles so the send runs before the caller checks.
        idle();
    }

    private static void dialogButton(int which) {
        // Waits for a shown dialog before pressing its button.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private void location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with both clocks at now, so the position reads as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static <T> T get(Observable<T> call) {
        return AppUser.answer(call, ChatsTest::until);
    }

    private static void idle() {
        // Runs the main looper through 100 ms of its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void until(BooleanSupplier done) {
        // At most 300 rounds of 100 ms looper time and a 30 ms sleep (9 s of sleep in all), then
        // fails if still false.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
