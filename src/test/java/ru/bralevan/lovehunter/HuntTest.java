package ru.bralevan.lovehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.gameFragments.MapFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLSearchDisabler;
import ru.bralevan.lovehunter.helpers.HLSearchEnabler;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.preferences.UsersLocalData;
import ru.bralevan.lovehunter.server.GameServer;
import rx.Observable;

/**
 * The hunt against the game server stand-in: a user with a photo and today's hunt hours, its
 * service running, and another player added near it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HLApplication.class)
public class HuntTest {

    private static final double LAT = 55.7558, LNG = 37.6173;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppService> service;
    private ActivityController<MainActivity> main;
    private ActivityController<GameActivity> game;
    private String me, player;

    @BeforeClass
    public static void server() {
        GameServer.startOnSetting();
    }

    @Before
    public void user() throws Exception {
        // The activity tracker is made once per process: track this test's application.
        Field field = Foreground.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Foreground.init keeps an instance once made; clearing it lets this test's application be
        // tracked.
        field.set(null, null);
        Foreground.init(app);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A different prefix from the chats tests' numbers, plus seven random digits, so each run
        // signs up a fresh phone.
        String phone = "+7900" + (1000000 + (int) (Math.random() * 8999999));
        me = AppUser.signUp(app, phone, HuntTest::until);
        // Hunt hours from this hour to the next, so the hunt may run now; at 23 o'clock the end is
        // 24.
        huntHours(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        UsersLocalData.saveUserPhone(app, phone);

        service = Robolectric.buildService(AppService.class).create();
        location(LAT, LNG);
        // The service sends the first position; the test waits until the server has it.
        until(() -> profile().getLocation() != null);
    }

    @After
    public void close() {
        // The screens close as a user leaves them, so their "active" flags are down for the next test.
        for (ActivityController<?> screen : new ActivityController<?>[]{game, main}) {
            // Game before main, as a user would leave them.
            if (screen != null) screen.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void startedHuntSpotsThePlayerNearAndShowsTheFoundPreyScreen() {
        GameActivity game = spotted();
        assertEquals("Маша", text(game, R.id.founded_prey_name));
        // The server has moved the user to spotted.
        assertEquals("spotted", profile().getStatus());
    }

    @Test
    public void pushShowsItsNotificationWhichOpensTheScreenItNames() {
        // The extras a push carries.
        Intent push = new Intent(app, FirebaseMessagingServices.class)
                .putExtra("gcm.notification.title", "Новое сообщение")
                .putExtra("gcm.notification.body", "Привет!")
                .putExtra("screenState", "new_message");
        // Start id 1; the second push uses 2.
        Robolectric.buildService(FirebaseMessagingServices.class, push).create().startCommand(0, 1);
        Notification shown = notification(0);
        assertEquals("Привет!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("new_message", tap.getStringExtra("screenState"));
        assertTrue(UsersLocalData.getHasUnreadMes(app));
        // A second push before the first is tapped: its tap opens the screen that it names.
        Robolectric.buildService(FirebaseMessagingServices.class, new Intent(push).putExtra("screenState", "prey_state")).create().startCommand(0, 2);
        // Same id 0 as the first, and its tap carries the second push's screen.
        assertEquals("prey_state", shadowOf(notification(0).contentIntent).getSavedIntent().getStringExtra("screenState"));
    }

    @Test
    public void catchingOpensTheMapWhereThePreyMarkerFollowsThePrey() {
        catching();
        // The prey moves; each poll also feeds the user's position, until the marker reaches the
        // new point.
        GameServer.movePlayer(player, LAT + 0.002, LNG + 0.001);
        until(() -> {
            location(LAT, LNG);
            // LatLng compares exactly, so the marker must sit on the moved point.
            return new LatLng(LAT + 0.002, LNG + 0.001).equals(preyMarker().getPosition());
        });
        assertEquals("hunting", profile().getStatus());
    }

    @Test
    public void preyWithinReachAtTheFirstPositionIsCaughtWithItsDistance() {
        // HLConst.distance is static and outlives a test; it is reset so this catch starts from no
        // earlier distance.
        HLConst.distance = "";
        // 0.0002° of latitude is about 22 m (0.0002 × 111,195 m ≈ 22.2), the distance shown in the
        // caught text.
        GameActivity game = spotted(LAT + 0.0002);
        game.findViewById(R.id.founded_prey_catching).performClick();
        until(() -> {
            location(LAT, LNG);
            return game.findViewById(R.id.profile_prey_attract) != null;
        });
        assertEquals(app.getString(R.string.twenty_m_first) + " 22 " + app.getString(R.string.twenty_m_second), text(game, R.id.profile_prey_text));
    }

    @Test
    public void lureFromTheMapIsQueuedForThePrey() {
        GameActivity game = catching();
        game.findViewById(R.id.game_map_lure_goal).performClick();
        // Once tapped, the lure button can't be tapped again.
        assertFalse(game.findViewById(R.id.game_map_lure_goal).isClickable());
        DataSnapshot[] queued = new DataSnapshot[1];
        until(() -> {
            // A single-value read each poll, until a hunter_signal entry for the prey appears.
            FirebaseDatabase.getInstance().getReference("Notifications").child(player)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot n : snapshot.getChildren()) {
                                if ("hunter_signal".equals(n.child("screenState").getValue(String.class))) queued[0] = n;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            return queued[0] != null;
        });
        // The queued lure names the user as sender.
        assertEquals(me, queued[0].child("senderId").getValue(String.class));
    }

    @Test
    public void caughtPreyShowsItsProfileThenItsChat() {
        GameActivity game = catching();
        // Moving the prey to about 22 m from the user catches it.
        GameServer.movePlayer(player, LAT + 0.0002, LNG);
        until(() -> game.findViewById(R.id.profile_prey_attract) != null);
        assertEquals("Маша", text(game, R.id.profile_prey_name));
        assertEquals(app.getString(R.string.twenty_m_first) + " 22 " + app.getString(R.string.twenty_m_second), text(game, R.id.profile_prey_text));
        // The catch gives the user a chat with the prey.
        String chatId = profile().getChatId();
        assertNotNull(chatId);
        game.findViewById(R.id.profile_prey_attract).performClick();
        Intent chat = started(ChatActivity.class);
        assertEquals(chatId, chat.getStringExtra("chatId"));
        assertEquals(player, chat.getStringExtra("_id"));
        // The game closes as the chat opens, and the hunt goes to sleep.
        assertTrue(game.isFinishing());
        until(() -> "sleeping".equals(profile().getStatus()));
    }

    @Test
    public void backLeavesTheGameRejectsThePreyAndHuntsOn() {
        GameActivity game = spotted();
        // Back from a spotted prey rejects it; the user returns to scanning.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        assertTrue(started(MainActivity.class).getBooleanExtra("FromLogin", false));
        until(() -> "scanning".equals(profile().getStatus()));
    }

    @Test
    public void stopButtonPutsTheHuntToSleep() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.button_start_hunt).performClick();
        until(() -> "scanning".equals(profile().getStatus()));
        main.get().findViewById(R.id.main_game_stop).performClick();
        until(() -> "sleeping".equals(profile().getStatus()));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_game_action).getVisibility());
    }

    @Test
    public void startWithoutATargetKeepsTheHourAlarms() {
        // A profile with all three targets off.
        ProfileRequest none = new ProfileRequest();
        none.setTarget(new ProfileRequest.Target());
        none.getTarget().setLove(false);
        none.getTarget().setFriendship(false);
        none.getTarget().setFlirtation(false);
        get(RetrofitApiManager.editProfile(none));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the profile with this hour's start before tapping, so the start is refused
        // only for want of a target.
        until(() -> HLApplication.currentProfile.getTimeRangeStart() == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        main.get().findViewById(R.id.button_start_hunt).performClick();
        until(() -> app.getString(R.string.check_some_target_to_hunt).equals(ShadowToast.getTextOfLatestToast()));
        // The refused start leaves the hour alarm armed: fire() fails if none is.
        fire(HLSearchEnabler.class);
    }

    @Test
    public void huntCanceledByTheServerShowsItsDialog() {
        spotted();
        // The server cancels the hunt as if the prey left.
        GameServer.command("leave " + player);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.cancel_game),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void preySpottedInTheBackgroundIsNotifiedAndItsTapOpensTheGame() {
        // With no screen open, the hunt started by broadcast notifies the spotted prey under id
        // 3001.
        player = GameServer.addPlayer("Маша", 1, LAT + 0.001, LNG);
        app.sendBroadcast(new Intent("start_hunt"));
        Notification prey = notification(3001);
        assertEquals("Маша", prey.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opening main with the notification's intent goes on to the game on that player.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(prey.contentIntent).getSavedIntent()).setup();
        Intent game = started(GameActivity.class);
        assertEquals(player, game.getBundleExtra("extra").getString("_id"));
    }

    @Test
    public void preyWithoutAPhotoSpottedInTheBackgroundIsNotified() throws Exception {
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -25);
        String masha = get(RetrofitApiManager.registerNewUser("Маша", "+7902" + (1000000 + (int) (Math.random() * 8999999)), "1",
                HLConst.formatForServer.format(dob.getTime()))).get_id();
        OtherPlayer other = new OtherPlayer(masha);
        // This player joins the hunt through her own socket.
        other.emit("hunt:scan", new JSONObject().put("lat", LAT + 0.001).put("lng", LNG));
        app.sendBroadcast(new Intent("start_hunt"));
        assertEquals("Маша", notification(3001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        other.close();
    }

    @Test
    public void serviceRunsInTheForegroundAndItsWakeUpLetsTheWifiGoWhenTheLocationUploadFails() throws Exception {
        assertEquals(app.getString(R.string.gps_title), shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Screen off, as on a phone asleep.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // An emptied server no longer knows the user, so the location upload fails.
        GameServer.clear();
        app.sendBroadcast(new Intent("TIMER_WAKEUP"));
        shadowOf(Looper.getMainLooper()).idle();
        Field field = AppService.class.getDeclaredField("wifiLock");
        field.setAccessible(true);
        WifiManager.WifiLock wifi = (WifiManager.WifiLock) field.get(service.get());
        // The wake-up takes the wifi lock.
        assertTrue(wifi.isHeld());
        // A position is fed each poll until the failed upload lets the lock go.
        until(() -> {
            location(LAT, LNG);
            return !wifi.isHeld();
        });
    }

    @Test
    public void serviceDestroyedBeforeItsLoginOpensNoSocket() throws Exception {
        service.destroy();
        long end = System.currentTimeMillis() + 4000;
        until(() -> System.currentTimeMillis() > end); // past the login's 3 s delay
        Field socket = HLSocketManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        assertNull(socket.get(null));
        // A fresh service, so close() has one to destroy.
        service = Robolectric.buildService(AppService.class).create();
    }

    @Test
    public void huntHourAlarmsStartAndEndTheHunt() {
        // Cleared so only the service the boot starts is seen.
        shadowOf(app).clearStartedServices();
        // The package makes the boot broadcast reach the app's own receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fire(HLSearchEnabler.class);
        until(() -> "scanning".equals(profile().getStatus()));
        assertEquals(app.getString(R.string.hunt_started), notification(56).extras.getString(Notification.EXTRA_TITLE));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours moved an hour ahead, so the disabler's alarm ends the hunt.
        huntHours(hour + 1, hour + 2);
        MainActivity.getUserInfo();
        // Waits until the app has reloaded the new hours.
        until(() -> HLApplication.currentProfile.getTimeRangeStart() == hour + 1);
        fire(HLSearchDisabler.class);
        until(() -> "sleeping".equals(profile().getStatus()));
        assertEquals(app.getString(R.string.hunt_over), notification(57).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void refreshedPushTokenReachesTheUserRecordAndTheServer() {
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The new token reaches the server's user record.
        until(() -> token.equals(profile().getGcmId()));
        String[] saved = new String[1];
        FirebaseDatabase.getInstance().getReference("UsersTable").child(me).child("token")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        saved[0] = snapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        until(() -> saved[0] != null);
        assertEquals(token, saved[0]);
    }

    /** Starts the hunt from the main screen with a player near, until the game opens on it. */
    private GameActivity spotted() {
        return spotted(LAT + 0.001);
    }

    private GameActivity spotted(double playerLat) {
        // The prey is added before the hunt starts, so the first scan finds it.
        player = GameServer.addPlayer("Маша", 1, playerLat, LNG);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.button_start_hunt).performClick();
        game = Robolectric.buildActivity(GameActivity.class, started(GameActivity.class)).setup();
        return game.get();
    }

    /** Catches the spotted prey, until the map shows it. */
    private GameActivity catching() {
        GameActivity game = spotted();
        game.findViewById(R.id.founded_prey_catching).performClick();
        until(() -> {
            location(LAT, LNG);
            return preyMarker() != null;
        });
        return game;
    }

    private Marker preyMarker() {
        try {
            Field field = MapFragment.class.getDeclaredField("preyMarker");
            field.setAccessible(true);
            // preyMarker is static, so it is read without an instance.
            return (Marker) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent started(Class<?> activity) {
        // Drains every started activity and keeps the last of the asked class.
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (activity.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private ProfileResponse profile() {
        return get(RetrofitApiManager.getUserInfo());
    }

    private void huntHours(int start, int end) {
        ProfileRequest hours = new ProfileRequest();
        hours.setTimeStart(start);
        hours.setTimeEnd(end);
        get(RetrofitApiManager.editProfile(hours));
    }

    private void location(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The GPS provider is enabled too, and no idle follows; the caller's until runs the
        // looper.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T> T get(Observable<T> call) {
        return AppUser.answer(call, HuntTest::until);
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // done is checked before each round, so an already true condition returns at once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A 20 ms sleep plus 20 ms of looper time per round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Fires the last alarm armed for the receiver. */
    private void fire(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm last = null;
        // Alarms whose intent has no component are skipped; of the matching ones the last wins,
        // and none fails the test.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && receiver.getName().equals(i.getComponent().getClassName())) last = a;
        }
        assertNotNull(last);
        alarms.fireAlarm(last);
    }
}
