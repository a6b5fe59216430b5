package me.caldavio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import me.caldavio.fragments.CaldavioFragment;
import me.caldavio.model.AvatarManager;
import me.caldavio.model.Partner;
import me.caldavio.model.RateManager;
import me.caldavio.model.User;

/**
 * Process-wide singleton created eagerly on class load. setContext must be called before any
 * method that reaches getContext(), such as setApikey, showChat or signOut, or they fail on a null
 * context.
 */
public class Caldavio {
    private static Caldavio ourInstance = new Caldavio();
    private Context context;
    private Application application;

    private Caldavio() {
    }

    public static Caldavio getInstance() {
        return ourInstance;
    }

    public void regDeviceId(String deviceToken) {
        User.getInstance().setDeviceToken(deviceToken);
    }
    public void setApikey(String apikey) {
        Partner.getInstance().setApikey(apikey);
        // The app name is read from the stored context, so setContext has to come first.
        Partner.getInstance().setAppName(getApplicationName());
        User.getInstance();
        // Resends the saved avatar only for a user that already has a non-empty id.
        if (User.getInstance() != null && !User.getInstance().getId().equals("") ) {
            User.getInstance().sendAvatar(User.getInstance().getPathToAvatar());
        }
    }

    public void signOut() {
        // Partner, thread and user state share this one preferences file, and each object removes
        // its own entries from it.
        SharedPreferences sp = context.getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE);
        Partner.getInstance().deleteFromPhone(sp);
        me.caldavio.model.Thread.getInstance().deleteFromPhone(sp);
        User.getInstance().deleteFromPhone(sp);

    }

    public void setUserId(String userId) {
        User.getInstance().setExtId(userId);
    }

    public void setUserEmail(String userEmail) {
        User.getInstance().setEmail(userEmail);
    }

    public void sendUserParams() {
        User.getInstance().sendSpecParams();
    }

    public void showChat() {
        showCaldavio();
    }

    public void showChat(String info) {
        me.caldavio.model.Thread.getInstance().setTechInfo(info);
        showCaldavio();
    }

    private void showCaldavio() {
        Intent intent = new Intent(getContext(), CaldavioActivity.class);
        // The stored context may be the application rather than an activity, and starting an
        // activity from a non-activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        User.getInstance().sendSpecParams();
    }

    public CaldavioFragment getCaldavioFragment(String techNotes) {
        CaldavioFragment fragment = new CaldavioFragment();
        me.caldavio.model.Thread.getInstance().setTechInfo(techNotes);
        User.getInstance().sendSpecParams();
        return fragment;
    }

    public CaldavioFragment getCaldavioFragment() {
        CaldavioFragment fragment = new CaldavioFragment();
        User.getInstance().sendSpecParams();
        return fragment;
    }

    public void setContext(Context context) {
        this.context = context;
        application = (Application) context.getApplicationContext();
        // A lifecycle listener is registered on every call, and RateManager records a launch on
        // every call.
        application.registerActivityLifecycleCallbacks(new CaldavioApplicationCallbackListener());
        RateManager.appLaunched(application);
    }

    public void recievedNotification(Bundle extras, Service s, int drawable) {
        // A notification is posted only while the chat socket is closed. While the socket is open
        // the chat already receives the message directly.
        if(!me.caldavio.model.Thread.getInstance().isSocketOpen()) {
            NotificationManager mNotificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(s, 0,
                    new Intent(s, CaldavioActivity.class), 0);
            AvatarManager.getInstance().init(s.getBaseContext());

            String senderId = extras.getString("sender_id");
            String text = extras.getString("text");
            Intent resultIntent = new Intent(s, CaldavioActivity.class);
            // When the service runs before the host app has set a context, the service itself
            // becomes the context for the rest of the library; a context once set is kept, so
            // a push registers no further lifecycle listener and counts no app launch.
            if (getContext() == null)
                setContext(s);
            Context ctx = getContext();
            Bitmap avatar=AvatarManager.getInstance().getNotificationAvatarForSender(senderId);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(s)
                    .setLargeIcon(avatar)
                            // Set required fields, including the small icon, the
                            // notification title, and text.
                    .setSmallIcon(drawable)
                    .setContentTitle(getApplicationName())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentText(text)
                    .setAutoCancel(true);

            //sets resultIntent
            PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(resultPendingIntent);
            // LED on for 3000 ms, then off for 3000 ms.
            mBuilder.setLights(Color.BLUE, 3000, 3000);

            AudioManager aManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // A sound is added only in normal ringer mode, so silent and vibrate modes stay quiet.
            if (aManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(soundUri);
            }

            Notification mNotification = mBuilder.build();
            // Vibration is set on the built Notification, because changes to the builder after
            // build() do not reach it.
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mBuilder.setContentIntent(contentIntent);
            // The fixed id 1 makes each new message replace the previous notification instead of
            // stacking.
            mNotificationManager.notify(1, mNotification);
        }
    }

    public void saveNewAvatar(String path) {
        User.getInstance().sendAvatar(path);
    }

    private String getApplicationName() {
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
    }

    public Context getContext() {
        return context;
    }

    public Context getApplication() {
        return application;
    }

    public void setRateTextColor(int color){
        Partner.getInstance().getRateData().setRateTextColor(color);
    }

    public void setRateBackgroundColor(int color){
        Partner.getInstance().getRateData().setRateBackgroundColor(color);
    }


    public void setRateHeaderText (String text){
        this.rateHeaderText = text;
    }
    public void setRateBodyText (String text){
        this.rateBodyText = text;
    }
    public void setStarsHeaderText (String text){
        this.starsHeaderText = text;
    }
    public void setStarsBodyText (String text){
        this.starsBodyText = text;
    }

    public String getStarsBodyText() {
        return starsBodyText;
    }

    public String getStarsHeaderText() {
        return starsHeaderText;
    }

    public String getRateBodyText() {
        return rateBodyText;
    }

    public String getRateHeaderText() {
        return rateHeaderText;
    }

    /**
     * These are the default Russian texts for the rate and stars overlays, used until the matching
     * setters replace them.
     */
    private String starsHeaderText = "Оцени приложение!";
    private String starsBodyText = "Если вы довольны работой нашего приложения, оставьте отзыв! Это займет у вас не более 3 минут.";
    private String rateBodyText = "Если вы довольны работой нашего приложения, оставьте отзыв! Это займет у вас не более 3 минут.";
    private String rateHeaderText = "Оцени приложение!";


}
