package ru.bralevan.lovehunter.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;

/**
 * Builds the hunt started and hunt over notifications. Each kind uses a fixed id, so a repeat
 * replaces the earlier notification of the same kind rather than stacking.
 */
public class HuntStateNotifications {

    private static RemoteViews view;

    private static NotificationCompat.Builder buildBaseNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_logo_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(true);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0
                , intent, 0);
        builder.setContentIntent(pendingIntent);
        // PRIORITY_LOW is set only when SDK_INT is above 16.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        // Uri.EMPTY is set as the sound, which keeps these notifications silent.
        builder.setSound(Uri.EMPTY);
        // The static view is replaced on every build and is not attached to the builder.
        view = new RemoteViews(context.getPackageName(), R.layout.simple_notificaton);
        return builder;
    }


    public static void huntStartedNotification(Context context) {
        NotificationManager mNM;
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 56 for hunt started; hunt over uses 57, so both can be shown at once.
        mNM.notify(56, buildBaseNotification(context)
                .setContentTitle(context.getString(R.string.hunt_started))
                .setContentText(context.getString(R.string.searching_for_people))
                .build());

    }

    public static void huntOverNotification(Context context) {
        NotificationManager mNM;
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(57, buildBaseNotification(context)
                .setContentTitle(context.getString(R.string.hunt_over))
                .setContentText(context.getString(R.string.search_over))
                .build());
    }
}
