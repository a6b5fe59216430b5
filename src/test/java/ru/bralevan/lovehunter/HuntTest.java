package ru.bralevan.lovehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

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

import io.socket.client.Socket;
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
    private String me, player;

    @BeforeClass
    public static void server() {
        GameServer.startOnSetting();
    }

    @Before
    public void user() throws Exception {
        GameServer.clear();
        // Each test's user gets its own socket: the one a previous test left is closed.
        Field field = HLSocketManager.class.getDeclaredField("socket");
        field.setAccessible(true);
        if (field.get(null) != null) ((Socket) field.get(null)).disconnect().off();
        field.set(null, null);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String phone = "+7900" + (1000000 + (int) (Math.random() * 8999999));
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -30);
        me = get(RetrofitApiManager.registerNewUser("Иван", phone, "0", HLConst.formatForServer.format(dob.getTime()))).get_id();
        RetrofitApiManager.setUserId(me);
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        get(RetrofitApiManager.changeUserAvatar(photo));
        huntHours(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        UsersLocalData.saveUserPhone(app, phone);

        service = Robolectric.buildService(AppService.class).create();
        location(LAT, LNG);
        until(() -> profile().getLocation() != null);
    }

    @After
    public void close() {
        service.destroy();
    }

    @Test
    public void startedHuntSpotsThePlayerNearAndShowsTheFoundPreyScreen() {
        GameActivity game = spotted();
        assertEquals("Маша", text(game, R.id.founded_prey_name));
        assertEquals("spotted", profile().getStatus());
    }

    @Test
    public void pushShowsItsNotificationWhichOpensTheScreenItNames() {
        Intent push = new Intent(app, FirebaseMessagingServices.class)
                .putExtra("gcm.notification.title", "Новое сообщение")
                .putExtra("gcm.notification.body", "Привет!")
                .putExtra("screenState", "new_message");
        Robolectric.buildService(FirebaseMessagingServices.class, push).create().startCommand(0, 1);
        Notification shown = notification(0);
        assertEquals("Привет!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("new_message", tap.getStringExtra("screenState"));
        assertTrue(UsersLocalData.getHasUnreadMes(app));
    }

    /** Starts the hunt from the main screen with a player near, until the game opens on it. */
    private GameActivity spotted() {
        player = GameServer.addPlayer("Маша", 1, LAT + 0.001, LNG);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.button_start_hunt).performClick();
        return Robolectric.buildActivity(GameActivity.class, started(GameActivity.class)).setup().get();
    }

    private Intent started(Class<?> activity) {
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
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Observable<T> call) {
        Object[] result = new Object[1];
        call.subscribe(value -> result[0] = value, error -> result[0] = error);
        until(() -> result[0] != null);
        if (result[0] instanceof Throwable) throw new AssertionError((Throwable) result[0]);
        return (T) result[0];
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
