package ru.bralevan.lovehunter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import io.socket.emitter.Emitter;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.helpers.HawkStorage;
import ru.bralevan.lovehunter.helpers.HuntStateNotifications;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class AppService extends Service {

    private static final String _TAG = "AppService";

    /**
     * Routes an incoming chat message to the open chat. When the chat is closed, a notification is
     * shown only while the work state equals START_TIME; otherwise this method does nothing with
     * it.
     */
    public static HLSocketManager.GetExec executor = new HLSocketManager.GetExec() {
        @Override
        public void getMessage(Object... args) {
            Log.w("get message", "success");
            if (ChatActivity.isActive) {
                ChatActivity.getMessageChat(args);
            } else if (TimeUtils.getWorkState().equals(TimeUtils.START_TIME)) {
                HLNotificationManager.setMessageNotification(context, args);
            }
        }
    };

    private final static int WAKEUP_ALARM_CODE = 5324;
    private static final String TIMER_WAKEUP = "TIMER_WAKEUP";

    private WifiManager.WifiLock wifiLock;

    private PublishSubject<Long> notifySubject = PublishSubject.create();

    /**
     * Set in onCreate. The static methods below read it, so they need the service to have been
     * created.
     */
    public static Context context;

    private PowerManager.WakeLock wakeLock;
    /** The service's delayed login, which ends with the service. */
    private Subscription authorization;
    private static AppService instence;

    /**
     * Handles the actions registered in onCreate. The action strings here and in the filter list
     * must match.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The receiver is registered with an action filter, so the action is never null here.
            if (action.equals("stop_hunting")) {
                try {

                    // The state is saved before the cancel and the UI change. A failure in either
                    // is logged, and the saved state stays.
                    UsersLocalData.saveHuntState(context, "spotted");
                    HLSocketManager.cancelHunt(context);
                    BeginGameFragment.mainGameAction.setVisibility(View.VISIBLE);
                    BeginGameFragment.scrollView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (action.equals("reject_hunt")) {
                try {
                    UsersLocalData.saveHuntState(context, "hunt:reject");
                    String target_id = intent.getStringExtra("target_id");
                    HLSocketManager.rejectHunt(target_id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (action.equals("sleep_hunt")) {
                try {
                    // With both coordinates the position goes along with the sleep request, and
                    // the hunt state is not saved in that case. Without them, the state "sleeping"
                    // is saved first.
                    if (intent.hasExtra("latitude") &&
                            intent.hasExtra("longitude")) {
                        double latitude = intent.getDoubleExtra("latitude", 0.0);
                        double longitude = intent.getDoubleExtra("longitude", 0.0);
                        HLSocketManager.sleepHunt(latitude, longitude);
                    } else {
                        UsersLocalData.saveHuntState(context, "sleeping");
                        HLSocketManager.sleepHunt();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // This is a separate try so the UI reset still runs when the sleep call above
                // threw.
                try {
                    BeginGameFragment.mainGameAction.setVisibility(View.VISIBLE);
                    BeginGameFragment.scrollView.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (action.equals("finish")) {
                UsersLocalData.saveHuntState(context, "hunt:finish");
                HLSocketManager.finish();
            } else if (action.equals("disconnect")) {
                HLSocketManager.disconnect();
            } else if (action.equals("play_map")) {
                UsersLocalData.saveHuntState(context, "hunt:playMap");
                // A missing extra becomes 0.0, which is then sent as a real coordinate.
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                HLSocketManager.playMap(context, latitude, longitude);
            } else if (action.equals("start_map_hunt")) {
                UsersLocalData.saveHuntState(context, "hunt:startMap");
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                HLSocketManager.startMapHunt(context, latitude, longitude);
            } else if (action.equals("scan_hunt")) {
                UsersLocalData.saveHuntState(context, "hunt:scan");
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                HLSocketManager.scanHunt(latitude, longitude);
            } else if (action.equals("start_hunt")) {
                // Resets the background-spotted flag before the new hunt starts.
                UsersLocalData.saveSpottedWhetYouBackground(context, "no");
                UsersLocalData.saveHuntState(context, "start_hunt");

                HLSocketManager.startHunt();
            } else if (action.equals("send_message")) {
                String sender_id = intent.getStringExtra("sender_id");
                String message_edit = intent.getStringExtra("message_edit");
                String chatType = intent.getStringExtra(HLConst.CHAT_TYPE_KEY);
                HLSocketManager.sendMessage(message_edit, sender_id, chatType, os -> Log.w("chat send", "success"));
            } else if (action.equals(TIMER_WAKEUP)) {
                Log.d(_TAG, "onReceive: WAKE UP TIMER");

                // wakeUp takes locks only when the screen is off. sendLocation releases them on
                // both success and error. If there is no connection, no location is sent, and the
                // wake lock ends by its own 120 s timeout.
                wakeUp();

                if (HLHelper.isConnected()) {
                    HLMyLocation.getSingleLocation(context)
                            .subscribe(location -> {
                                sendLocation(location.getLatitude(), location.getLongitude());
                            });
                }

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                    HLHelper.isConnected()) {
                Log.d(_TAG, "onReceive: connected to server");
                // Emits null to subscribers as the "connected" signal.
                connectionObservable.onNext(null);
                HLMyLocation.getSingleLocation(context)
                        .subscribe(location -> {
                            sendLocation(location.getLatitude(), location.getLongitude());
                        });
            }
            // Runs after every received action, including connectivity broadcasts that matched no
            // branch.
            MainActivity.updateUserInfo();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public AppService() {
        instence = this;
    }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Recreated on every onCreate, so subscribers taken from an earlier service instance stop
     * receiving events.
     */
    static PublishSubject<Object> connectionObservable;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // This thread's looper runs ServiceHandler, which keeps start commands off the main
        // thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();
        // The phone number serves both as the login and as the token saved after login.
        String num = UsersLocalData.getUserPhone(context);

        Observable.defer(() -> {
            RetrofitApiManager.authorization(num, "YOUR_PASSWORD")
                    .delay(3, TimeUnit.SECONDS)
                    .doOnError(throwable -> Log.e("doOnErrore", throwable.getMessage()))
                    .doOnNext(profileResponse -> Log.w("doOnNext", profileResponse.toString()))
                    .retry(5)
                    .subscribe(profileResponse -> {
                        HLSocketManager.startSocketFromService();
                        HawkStorage.setToken(num);

                        String myStatus = profileResponse.getStatus();
                        switch (myStatus) {
                            case "hunting": {
                                HLSocketManager.startSocket();
                                break;
                            }
                            case "scanning": {
                                UsersLocalData.saveHuntState(context, "start_hunt");
                                HLSocketManager.startHunt();
                                break;
                            }
                            case "spotted": {
                                Log.e("startSpotedAfterRestart", "spotted");

                                RetrofitApiManager.getStateHunt()
                                        .map(new ProfileResponseToHLUser())
                                        .subscribe(user -> {
                                                    try {
                                                        Log.e("startSpotedAfterRestart", "preyData");
                                                        double[] loc;
                                                        loc = new double[]{user.getLocation().longitude, user.getLocation().latitude};
                                                        String[] urlParts = user.getOriginalPhoto().split("//");
                                                        JSONObject jsonObject = new JSONObject("{\n" +
                                                                "  \"_id\": \"" + user.getId() + "\",\n" +
                                                                "  \"photo\": {\n" +
                                                                "    \"profile\": {\n" +
                                                                "      \"width\": 150,\n" +
                                                                "      \"url\": \"/" + urlParts[2] + "\",\n" +
                                                                "      \"type\": \"image/png\",\n" +
                                                                "      \"size\": 49318,\n" +
                                                                "      \"path\": \"/home/user/lovehunter/public/images/users/302f1719ea2c0c7acc85.jpg\",\n" +
                                                                "      \"name\": \"hunter_1994920581\",\n" +
                                                                "      \"height\": 150,\n" +
                                                                "      \"format\": \"PNG\",\n" +
                                                                "      \"depth\": 8\n" +
                                                                "    }\n" +
                                                                "  },\n" +
                                                                "  \"name\": \"" + user.getName() + "\",\n" +
                                                                "  \"age\": " + HLHelper.calculateAge(user.getDob()) + ",\n" +
                                                                "  \"location\": [\n" + loc[0] + ",\n" + loc[1] + "\n  ]\n}");
                                                    } catch (JSONException e) {
                                                        Log.e("startSpotedAfterReCAT", "exeption");
                                                        e.printStackTrace();
                                                    }
                                                },
                                                throwable -> {
                                                    if (throwable != null && throwable.getMessage() != null) {
                                                        Log.e("startSpotedAfterReTHR1", throwable.getMessage());
                                                        Log.e("getUserState", throwable.getMessage());
                                                    }
                                                }
                                        );
                                break;
                            }
                        }
                        HLSocketManager.addSocketListener("chat:message", chatEventListener);
                    }, throwable -> {
                        Log.e("throwable1", throwable.getMessage());
                    });
            return Observable.empty();
        });


        // Logs in with the stored phone number. A successful response is delayed by 3 s, and
        // retry(5) resubscribes up to five times after an error, so there are at most six
        // attempts. The subscription is kept so onDestroy can cancel a pending delay or retry.
        authorization = RetrofitApiManager.authorization(num, "YOUR_PASSWORD")
                .delay(3, TimeUnit.SECONDS)
                .doOnError(throwable -> Log.e("doOnErrore", String.valueOf(throwable.getMessage())))
                .doOnNext(profileResponse -> Log.w("doOnNext", profileResponse.toString()))
                .retry(5)
                .subscribe(profileResponse -> {
                    HLSocketManager.startSocketFromService();
                    HawkStorage.setToken(num);

                    String myStatus = profileResponse.getStatus();
                    // Any status other than these three starts no socket hunt flow, but the chat
                    // listener below is still added.
                    switch (myStatus) {
                        case "hunting": {
                            HLSocketManager.startSocket();
                            break;
                        }
                        // A "scanning" status resumes the hunt and saves the same "start_hunt"
                        // state as the start_hunt broadcast.
                        case "scanning": {
                            UsersLocalData.saveHuntState(context, "start_hunt");
                            HLSocketManager.startHunt();
                            break;
                        }
                        case "spotted": {
                            Log.e("startSpotedAfterRestart", "spotted");

                            // For a "spotted" status the current hunt is fetched again so the prey
                            // can be rebuilt after a restart. Only JSONException is caught in this
                            // subscriber; other failures inside it go to the error callback below.
                            RetrofitApiManager.getStateHunt()
                                    .map(new ProfileResponseToHLUser())
                                    .subscribe(user -> {
                                                try {
                                                    Log.e("startSpotedAfterRestart", "preyData");
                                                    double[] loc;
                                                    // The location array is written longitude first,
                                                    // then latitude, so loc[0] is the longitude.
                                                    loc = new double[]{user.getLocation().longitude, user.getLocation().latitude};
                                                    String[] urlParts = user.getOriginalPhoto().split("//");
                                                    JSONObject jsonObject = new JSONObject("{\n" +
                                                            "  \"_id\": \"" + user.getId() + "\",\n" +
                                                            "  \"photo\": {\n" +
                                                            "    \"profile\": {\n" +
                                                            "      \"width\": 150,\n" +
                                                            "      \"url\": \"/" + urlParts[2] + "\",\n" +
                                                            "      \"type\": \"image/png\",\n" +
                                                            "      \"size\": 49318,\n" +
                                                            "      \"path\": \"/home/user/lovehunter/public/images/users/302f1719ea2c0c7acc85.jpg\",\n" +
                                                            "      \"name\": \"hunter_1994920581\",\n" +
                                                            "      \"height\": 150,\n" +
                                                            "      \"format\": \"PNG\",\n" +
                                                            "      \"depth\": 8\n" +
                                                            "    }\n" +
                                                            "  },\n" +
                                                            "  \"name\": \"" + user.getName() + "\",\n" +
                                                            "  \"age\": " + HLHelper.calculateAge(user.getDob()) + ",\n" +
                                                            "  \"location\": [\n" + loc[0] + ",\n" + loc[1] + "\n  ]\n}");
                                                } catch (JSONException e) {
                                                    Log.e("startSpotedAfterReCAT", "exeption");
                                                    e.printStackTrace();
                                                }
                                            },
                                            throwable -> {
                                                if (throwable != null && throwable.getMessage() != null) {
                                                    Log.e("startSpotedAfterReTHR1", throwable.getMessage());
                                                    Log.e("getUserState", throwable.getMessage());
                                                }
                                            }
                                    );
                            break;
                        }
                    }
                    // Added after every successful login. chatEventListener is a single field
                    // instance, so onDestroy removes the same object that was added here.
                    HLSocketManager.addSocketListener("chat:message", chatEventListener);
                }, throwable -> {
                    Log.e("throwable2", String.valueOf(throwable.getMessage()));
                });
        Log.d(_TAG, "onCreate; set TimeCheck");
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.ser_not);
        notificationView.setImageViewBitmap(R.id.image, bm);
        notificationView.setTextViewText(R.id.title, getString(R.string.gps_title));
        notificationView.setTextViewText(R.id.msg, getString(R.string.searching_for_people));
        Notification notification = new Notification.Builder(this)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(bm)
                .setSmallIcon(R.drawable.heart)
                .setContentTitle(getString(R.string.gps_title))
                .setContent(notificationView)
                .build();
        // A foreground notification is needed to keep the service running in the background. The
        // fixed id 58 means a restart replaces the notification instead of adding one.
        startForeground(58, notification);
        IntentFilter filters = new IntentFilter();
        filters.addAction("stop_hunting");
        filters.addAction("reject_hunt");
        filters.addAction("sleep_hunt");
        filters.addAction("finish");
        filters.addAction("disconnect");
        filters.addAction("play_map");
        filters.addAction("start_map_hunt");
        filters.addAction("scan_hunt");
        filters.addAction("start_hunt");
        filters.addAction("send_message");
        filters.addAction(TIMER_WAKEUP);
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED is passed from API 33, where the flag exists. Older versions
        // register without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiver, filters);
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        String id = RetrofitApiManager.getUserId();
        FirebaseUtil.getUserData(id, getApplicationContext());
        MainActivity.getUserInfo();
        // Location updates are requested every 7 * 60 * 1000 = 420,000 ms (7 min). A null location
        // is logged and not sent.
        HLMyLocation.setUpForService(AppService.this, (context1, location) -> {

            if (location != null) {
                Log.d("Location_log", "sending location :" + location.getLongitude() + ", " + location.getLatitude());
                sendLocation(location.getLatitude(), location.getLongitude());
            } else {
                Log.d("Location_log", "location null");
            }

        }, 7 * 60 * 1000);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent timerIntent = new Intent(TIMER_WAKEUP);
        // The request code and action must stay the same as in onDestroy, or AlarmManager.cancel
        // there will not match this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WAKEUP_ALARM_CODE, timerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first TIMER_WAKEUP fires at once, then every 40 * 60 * 1000 = 2,400,000 ms (40 min).
        // ELAPSED_REALTIME_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 40 * 60 * 1000, pendingIntent);

        connectionObservable = PublishSubject.create();
    }

    /**
     * Both outcomes call backToSleep, so any locks taken by wakeUp are released once the upload
     * finishes or fails.
     */
    final void sendLocation(double latitude, double longitude) {
        RetrofitApiManager.location(latitude, longitude)
                .subscribe(
                        profileResponse -> {
                            Log.d("Location_log", "applaied location : " + profileResponse.getLocation());
                            backToSleep();
                        },
                        throwable -> {
                            if (throwable != null && throwable.getMessage() != null) {
                                Log.e("Location_log", throwable.getMessage());
                            }
                            backToSleep();
                        }
                );
    }

    private static void finishGame() {
        try {
            HLSocketManager.sleepHunt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (HLApplication.currentProfile.getStatus().equals("scanning")) {
                HuntStateNotifications.huntOverNotification(context);
            }
        } catch (Exception e) {
            Log.d(_TAG, "finishGame: error3 " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void startGameOnConnected() {
        if (HLHelper.isConnected()) {
            startGame();
        } else {
            UsersLocalData.saveActionOnConnected(context, UsersLocalData.START_HUNT_ON_CONNECTED);
        }
    }

    private static void startGame() {
        HLSocketManager.startHunt();
        HuntStateNotifications.huntStartedNotification(context);
        UsersLocalData.saveActionOnConnected(context, UsersLocalData.NOTHING_ON_CONNECTED);
    }

    private final Emitter.Listener chatEventListener = args -> UsersLocalData.saveHasUnreadMes(this, true);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mServiceHandler != null) {
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            mServiceHandler.sendMessage(msg);
        }

        // START_STICKY lets the system recreate the service after it is killed. The intent is not
        // read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(_TAG, "onDestroy: ");
        // Stops a login still waiting on its delay or retries.
        authorization.unsubscribe();
        HLMyLocation.unsubscribeService();
        unregisterReceiver(broadcastReceiver);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent timerIntent = new Intent(TIMER_WAKEUP);
        // This PendingIntent is rebuilt with the same code and action as in onCreate so the cancel
        // below finds the repeating alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WAKEUP_ALARM_CODE, timerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        HLSocketManager.removeSocketListener("chat:message", chatEventListener);
    }

    final void wakeUp() {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = false;

        // isInteractive exists from API 20 (KITKAT_WATCH). isScreenOn is used below that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isInteractive(); // check if screen is on
        else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isScreenOn();

        // When the screen is on the device is already awake, so no locks are taken.
        if (!isScreenOn) {
            // Releases the locks from any earlier wake-up before the fields are overwritten with
            // new locks.
            backToSleep();
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "myId");
            wifiLock.acquire();
            wm.startScan();
            wm.reconnect();
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "location wakeup");
            // Timed at 120000 ms (2 min), so the wake lock releases itself if backToSleep is never
            // reached.
            wakeLock.acquire(120000);
            Log.d(_TAG, "wakeUp: wake lock is " + wakeLock.isHeld() + ", wifi lock is " + wifiLock.isHeld());
        }
    }

    /**
     * Each release is guarded by isHeld, so this can run when nothing is held. Releasing a wake
     * lock that is not held would throw.
     */
    private void backToSleep() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.d(_TAG, "backToSleep: ");
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            Log.d(_TAG, "backToSleep: wifi");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(_TAG, "onTaskRemoved: ");
        Intent restartService = new Intent(getApplicationContext(),
                AppService.class);
        restartService.setPackage(getPackageName());
        // A one-shot restart 3 s after the task is removed. ELAPSED_REALTIME does not wake the
        // device, so on a sleeping device it fires at the next wake.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 2, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 3000, restartServicePI); //3 second
    }

    /**
     * The prey's id, name and age are saved before any UI is shown. A missing key throws
     * JSONException, which skips the remaining saves, but the screen or notification dispatch
     * below still runs. getString also turns a numeric age into text.
     */
    public static void socketHuntSpotted(JSONObject prey) {
        try {

            UsersLocalData.saveHuntState(context, "spotted");
            UsersLocalData.savePreyId(context, prey.getString("_id"));
            UsersLocalData.savePreyName(context, prey.getString("name"));
            UsersLocalData.savePreyAge(context, prey.getString("age"));


            prey.getString("_id");
            prey.getString("name");
            prey.getString("age");
            prey.getString("location");
            if (!prey.getJSONObject("photo").isNull("profile")
                    && !prey.getJSONObject("photo").getJSONObject("profile").isNull("url")) {
                String photo = BuildConfig.server("http://app.example/") + prey.getJSONObject("photo").getJSONObject("profile").getString("url");
            }
            Log.w("socket", "hunt:spotted" + " " + prey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // In the foreground the activity shows the prey. Otherwise a notification is posted.
        if (Foreground.get().isForeground()) {
            MainActivity.spotted(prey);
        } else try {
            HLNotificationManager.showPreyNotification(context, prey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure to start the map is shown to the user as a canceled hunt.
     */
    public static void socketStartedMap() {
        try {
            GameActivity.startMap(GameActivity.location);
        } catch (Exception ex) {
            GameActivity.showCanceledDialog();
            ex.printStackTrace();
        }
    }

    public static void socketPlayMap(JSONObject jsonObject) {
        try {
            Log.w("socket", "hunt:playMap" + " " + jsonObject);
            GameActivity.setPreyLocation(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        // Keeps the handler thread busy for five seconds per start command
        @Override
        public void handleMessage(Message msg) {
            long endTime = System.currentTimeMillis() + 5 * 1000;
            // The loop waits again after an early wake-up until the deadline passes.
            while (System.currentTimeMillis() < endTime) {
                synchronized (this) {
                    try {
                        wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
