package me.caldavio.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import me.caldavio.CaldavioOverlay;

/**
 * Decides when to show the rating overlay, based on launch count, days since first launch and
 * reminder delay.
 */
public class RateManager {

    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_DONT_SHOW = "dontshow";
    private static final String PREF_RATE_CLICKED = "rateclicked";
    private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private static final String PREF_APP_VERSION_CODE ="versioncode";

    /**
     * Shared editor kept from the last appLaunched call; the button handlers do nothing until a
     * launch has happened.
     */
    private static SharedPreferences.Editor editor;

    // called on every app launch; the launch counter restarts with every new version
    public static void appLaunched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()+".caldavio", Context.MODE_PRIVATE);

        // Once the user has declined or rated, nothing is counted or changed again.
        if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED,false)) {
            return;
        }

        editor = prefs.edit();

        // Read launch counter and stored dates
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

        try {
            int appVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // A new version code restarts the launch count but keeps the first-launch date.
            if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode) {
                launch_count = 0;
            }
            editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
        } catch (Exception e) {

        }

        launch_count++;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }

        Partner partner = Partner.getInstance();

        // Wait for at least the number of launches and the number of days used until prompt
        if (launch_count >= partner.getLaunchUntilPromptCount()) {

            // Days to milliseconds; the 1000L makes the multiplication run in long, e.g. 3 days is
            // 259200000.
            long millisecondsToWait = partner.getDaysUntilPromptCount() * 24 * 60 * 60 * 1000L;
            if (System.currentTimeMillis() >= date_firstLaunch + millisecondsToWait) {
                // With no reminder pending, showing depends only on the launch and day thresholds,
                // so it can repeat on every later launch.
                if (date_reminder_pressed == 0) {
                    showRateDialog(mContext);
                } else {
                    // User had pressed the later button
                    // It will appear until user press the rate now or dont show again buttons
                    long remindMillisecondsToWait = partner.getDaysBeforeRemindCount() * 24 * 60 * 60 * 1000L;
                    if (System.currentTimeMillis() >= date_reminder_pressed + remindMillisecondsToWait) {
                        showRateDialog(mContext);
                    }
                }
            }
        }

        editor.apply();
    }

    private static void showRateDialog(Context mContext) {
        Intent intent = new Intent(mContext, CaldavioOverlay.class);

        Partner partner = Partner.getInstance();
        intent.putExtra(partner.openRateStarsMessage(), true);

        mContext.startService(intent);
    }

    public static void rateApp(Context mContext) {
        try {
            Partner partner = Partner.getInstance();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, partner.getMarketUrl());
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(rateIntent);
        } catch (Exception e) {
            System.out.println("CALDAVIO - THERE IS SOMETHING WRONG WITH GOING TO STORE\nandroid.content.ActivityNotFoundException: No Activity found to handle Intent { act=android.intent.action.VIEW dat= flg=0x10000000 }");
        }
    }

    public static void rateClicked() {
        if (editor != null) {
            editor.putBoolean(PREF_RATE_CLICKED,true);
            // commit writes synchronously, so the flag is stored before appLaunched reads it
            // again.
            editor.commit();
        }
    }


    public static void rateLater() {
        if (editor != null) {
            editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
            editor.commit();
        }
    }

    public static void cancelRate() {
        if (editor != null) {
            editor.putBoolean(PREF_DONT_SHOW, true);
            editor.commit();
        }
    }

}
