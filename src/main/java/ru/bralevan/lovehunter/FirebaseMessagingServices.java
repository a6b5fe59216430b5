package ru.bralevan.lovehunter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.caldavio.Caldavio;

import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

public class FirebaseMessagingServices extends FirebaseMessagingService {

    public static final String TAG = "notofication_tag";

    /**
     * Runs for every delivered message, including ones shown by the system while the app is in
     * background, so the unread flag is set even when onMessageReceived is not called.
     */
    @Override
    public void handleIntent(Intent intent) {

        super.handleIntent(intent);
        final String screenState = intent.getStringExtra("screenState");
        if (screenState != null && screenState.equals("new_message")) {
            UsersLocalData.saveHasUnreadMes(this, true);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The support chat's server pushes its messages as data with their sender and text.
        if (remoteMessage.getData().containsKey("sender_id") && remoteMessage.getData().containsKey("text")) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            Caldavio.getInstance().recievedNotification(extras, this, R.drawable.ic_logo_notification);
            return;
        }
        // Data-only messages carry no notification part and are ignored here.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            Intent intent = new Intent(this, MainActivity.class);
            Intent broadcastIntent = new Intent("FOREGROUND_NOTIFICATION_FROM_SERVER");
            // The "screenState" value goes both to the activity opened from the notification and
            // to the in-app broadcast, under different extra keys.
            if (remoteMessage.getData().containsKey("screenState")) {
                String screenState = remoteMessage.getData().get("screenState");
                intent.putExtra("screenState", screenState);
                broadcastIntent.putExtra("Tag", screenState);
            }
            // A notification without body still sends the broadcast but posts nothing to the
            // status bar.
            if (body != null) {
                sendNotification(body, title, intent);

            }
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Shows a simple notification that opens the given intent.
     *
     * @param messageBody Text of the notification.
     */
    private void sendNotification(String messageBody, String title, Intent intent) {
        // Request code 0 and notification id 0 are shared, so each new notification replaces the
        // previous one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the pending intent usable only once; FLAG_UPDATE_CURRENT gives one
        // not yet used the new notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    private void showNotification(String message, String messageTwo, Intent intent,
                                  String state, @Nullable Bitmap image) {

        // FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent with request
        // code 0.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Depends on AppService.context having been set; it is read directly here.
        RemoteViews view = new RemoteViews(AppService.context.getPackageName(),
                R.layout.hunt_signal_notification_view);

        view.setImageViewBitmap(R.id.image, image);
        view.setTextViewText(R.id.title, AppService.context.getString(R.string.was_founded_prey));
        view.setTextViewText(R.id.msg, message);
        // The second line keeps the layout's default text when messageTwo is null.
        if (messageTwo != null) {
            view.setTextViewText(R.id.msgTwo, messageTwo);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle("LoveHunting")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentIntent(pendingNotificationIntent)
                .setContent(view);

        if (image != null) {
            builder.setLargeIcon(image);
        }

        Uri alarmSound;
        // "hunter_signal" selects the new-prey sound; every other state uses the meeting sound.
        // state must not be null.
        if (state.equals("hunter_signal")) {
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getApplicationContext().getPackageName() + "/"
                    + R.raw.new_prey_notification);
        }else {
            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getApplicationContext().getPackageName() + "/"
                    + R.raw.joinmeeting_hnotfication);
        }
        builder.setSound(alarmSound);

        final NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, builder.build());

        PowerManager pm = (PowerManager) AppService.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MyLock");

        // Each lock has a 1000 ms timeout as an upper bound, but both are released right after
        // acquiring, so the wake is only momentary.
        wl.acquire(1000);
        PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
        wl_cpu.acquire(1000);

        wl.release();
        wl_cpu.release();
        wakePhone();
    }

    /**
     * Same wake sequence as in showNotification; any exception, such as a null context, is
     * swallowed.
     */
    private void wakePhone() {
        try {
            // Briefly wake up the screen and the CPU
            PowerManager pm = (PowerManager) AppService.context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(1000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(1000);

            wl.release();
            wl_cpu.release();
        } catch (Exception ignored) {
        }
    }
}
