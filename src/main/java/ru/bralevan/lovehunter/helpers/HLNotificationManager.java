package ru.bralevan.lovehunter.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.models.HLMessage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Builds and shows the app's push notifications and clears the target one. Every method is static
 * and takes the caller's Context.
 */
public class HLNotificationManager {

    /**
     * Fixed id shared by both prey notifications, so a newer prey notification replaces the older
     * one and hideTargetNotification can clear it.
     */
    private static final int TARGET_NOTIFICATION_ID = 3001;

    /**
     * Cancels only the prey notification. Message notifications use id 0 and are left alone.
     */
    public static void hideTargetNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(TARGET_NOTIFICATION_ID);
    }


    /**
     * args[0] must be a JSONObject. Any failure, including a bad cast, missing "chatId" or a
     * network error, is caught and printed, so nothing is shown and the caller sees no exception.
     * Gives whether the notification was shown.
     */
    public static boolean setMessageNotification(Context context, Object... args) {
        try {
            Bitmap src;

            JSONObject json = (JSONObject) args[0];
            Log.e("HLNotificationManager", args.toString());
            HLMessage message = new HLMessage();
            message.initWithJSONDataFromNotification(json);
            // Messages from senders in the local banned list produce no notification at all.
            if (!UsersLocalData.getBanned(context).contains(message.getSenderId())) {
                message.setIsMyMessage(message.getSenderId().equals(RetrofitApiManager.getUserId()));
                // Messages the current user sent are also skipped. The sender id is compared with
                // the logged-in user id.
                if (!message.isMyMessage()) {

                    // This is a blocking network fetch on the calling thread. A failed download
                    // leaves src null, so the custom layout shows no image and the notification is
                    // still posted.
                    try (InputStream in = (InputStream) new URL(message.getSenderPhoto()).getContent()) {
                        src = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        src =   null;
                        e.printStackTrace();
                    }

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);

                    remoteViews.setImageViewBitmap(R.id.image, src);
                    remoteViews.setTextViewText(R.id.title, message.getSenderName());
                    remoteViews.setTextViewText(R.id.msg, message.getText());

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_logo_notification)
                                    .setContentTitle(message.getSenderName())
                                    .setAutoCancel(true)
                                    .setContentText(message.getText())
                                    .setContent(remoteViews)
                            ;
                    // The photo is fetched a second time here for the large icon.
                    if (message.getSenderPhoto() != null) {
                        Bitmap bitmap = HLHelper.getBitmapFromURL(message.getSenderPhoto());
                        mBuilder.setLargeIcon(bitmap);
                    }
                    Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.joinmeeting_hnotfication);
                    mBuilder.setSound(sound);
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    Intent resultIntent = new Intent(context, ChatActivity.class);
                    resultIntent.putExtra("fromNotification", true);
                    resultIntent.putExtra("fromMessage", true);
                    resultIntent.putExtra("extra", json.toString());
                    // getString throws if "chatId" is absent, and the outer catch then drops the
                    // whole notification.
                    resultIntent.putExtra("chatId", json.getString("chatId"));
                    resultIntent.putExtra("_id", message.getSenderId());
                    resultIntent.putExtra("age", String.valueOf(message.getSenderAge()));
                    resultIntent.putExtra("name", message.getSenderName());
                    resultIntent.putExtra("fromHunt", true);

                    // The back stack puts MainActivity under ChatActivity, so pressing back from
                    // the chat returns to the main screen.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // extras are overwritten by the latest message.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 0 means each new chat message replaces the previous message notification.
                    mNotificationManager.notify(0, checkApiBuild(mBuilder).build());
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The wake locks briefly turn the screen on so the new notification is
                    // noticed. Each has a one-second timeout and is released right after
                    // acquiring.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                    wl.acquire(1000);
                    PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                    wl_cpu.acquire(1000);
                    wl.release();
                    wl_cpu.release();
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the "prey found" notification on the calling thread. The JSON needs "name", and any
     * exception inside is caught and printed.
     */
    public static void showPreyNotification(Context context, JSONObject prey) throws JSONException {
        try {

            String text = prey.getString("name");


            Bitmap src;
            String url = null;
            // The URL is built only when photo.profile.url exists. Otherwise url stays null.
            if (!prey.isNull("photo") && !prey.getJSONObject("photo").isNull("profile") && !prey.getJSONObject("photo").getJSONObject("profile").isNull("url")) {
                url = BuildConfig.server("http://media.example/") + prey.getJSONObject("photo").getJSONObject("profile").getString("url");
            }
            // With a null url, new URL throws MalformedURLException, which is an IOException, so
            // src becomes null and the notification still appears.
            try (InputStream in = (InputStream) new URL(url).getContent()) {
                src = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                src =   null;
                e.printStackTrace();
            }

            // using the same tag and Id causes the new notification to replace an existing one
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);

            remoteViews.setImageViewBitmap(R.id.image, src);
            remoteViews.setTextViewText(R.id.title, context.getString(R.string.was_founded_prey));
            remoteViews.setTextViewText(R.id.msg, text);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setContentTitle(context.getString(R.string.was_founded_prey))
                            .setAutoCancel(true)
                            .setContentText(text)
                            .setContent(remoteViews)
            ;
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_prey_notification);
            mBuilder.setSound(sound);
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

            // The large icon is set only when the second download returns a bitmap.
            Bitmap bitmap = null;
            if (url != null) {
                bitmap = HLHelper.getBitmapFromURL(url);
            }
            if (bitmap != null) {
                mBuilder.setLargeIcon(bitmap);
            }
            // Tapping opens MainActivity with the raw JSON, and the "fromHunt" flag marks it as
            // coming from a hunt notification.
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("fromNotification", true);
            resultIntent.putExtra("fromHunt", true);
            resultIntent.putExtra("extra", prey.toString());


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses TARGET_NOTIFICATION_ID so that hideTargetNotification can remove it.
            mNotificationManager.notify(TARGET_NOTIFICATION_ID, checkApiBuild(mBuilder).build());

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(1000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(1000);
            wl.release();
            wl_cpu.release();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the same notification as showPreyNotification. It runs after a 3 second delay on a
     * new thread, so the network image fetches stay off the caller's thread. The method returns at
     * once.
     */
    public static void showPreyNotificationNotOnMainThread(Context context, JSONObject prey) throws JSONException {
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(time -> {
                    try {

                        String text = prey.getString("name");


                        Bitmap src;
                        String url = null;
                        if (!prey.isNull("photo") && !prey.getJSONObject("photo").isNull("profile") && !prey.getJSONObject("photo").getJSONObject("profile").isNull("url")) {
                            url = BuildConfig.server("http://media.example/") + prey.getJSONObject("photo").getJSONObject("profile").getString("url");
                        }
                        try (InputStream in = (InputStream) new URL(url).getContent()) {
                            src = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            src =   null;
                            e.printStackTrace();
                        }

                        // using the same tag and Id causes the new notification to replace an existing one
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);

                        remoteViews.setImageViewBitmap(R.id.image, src);
                        remoteViews.setTextViewText(R.id.title, context.getString(R.string.was_founded_prey));
                        remoteViews.setTextViewText(R.id.msg, text);


                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.drawable.ic_logo_notification)
                                        .setContentTitle(context.getString(R.string.was_founded_prey))
                                        .setAutoCancel(true)
                                        .setContentText(text)
                                        .setContent(remoteViews);
                        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_prey_notification);
                        mBuilder.setSound(sound);
                        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

                        Bitmap bitmap = null;
                        if (url != null) {
                            bitmap = HLHelper.getBitmapFromURL(url);
                        }
                        if (bitmap != null) {
                            mBuilder.setLargeIcon(bitmap);
                        }
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        resultIntent.putExtra("fromNotification", true);
                        resultIntent.putExtra("fromHunt", true);
                        resultIntent.putExtra("extra", prey.toString());


                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                        mBuilder.setContentIntent(resultPendingIntent);

                        NotificationManager mNotificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(TARGET_NOTIFICATION_ID, checkApiBuild(mBuilder).build());

                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                        wl.acquire(1000);
                        PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                        wl_cpu.acquire(1000);
                        wl.release();
                        wl_cpu.release();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, throwable -> {
                    // The log call receives getMessage(), which can be null for some throwables.
                    Log.e("dqawfw", throwable.getMessage());
                });
    }

    /**
     * Raises visibility and priority on Lollipop and later so the notification can show on the
     * lock screen and as heads-up. The empty vibrate pattern is also set here.
     */
    private static NotificationCompat.Builder checkApiBuild(NotificationCompat.Builder builder) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVibrate(new long[0]);
            }
            return builder;
    }
}
