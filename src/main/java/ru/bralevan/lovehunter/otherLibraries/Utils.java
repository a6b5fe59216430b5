package ru.bralevan.lovehunter.otherLibraries;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference helpers for the registration state and the purchased services: each service keeps
 * the time (ms) until which it is paid, 0 when it was never bought.
 */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        // All keys live in this one preferences file. Renaming the file or a key loses what was
        // stored under the old name.
        return context.getSharedPreferences("name", Context.MODE_PRIVATE);
    }

    public static String getRegisterState(Context context) {
        return prefs(context).getString("RegisterState", "");
    }

    public static void saveRegisterState(Context context, String state) {
        // apply() writes to disk in the background, but a get right after it already sees the new
        // value.
        prefs(context).edit().putString("RegisterState", state).apply();
    }

    public static long getNearChatAccess(Context context) {
        return prefs(context).getLong("NearChatAccess", 0);
    }

    public static void saveNearChatAccess(Context context, long date) {
        // date is an absolute time in ms since the epoch, compared with
        // System.currentTimeMillis(), not a duration.
        prefs(context).edit().putLong("NearChatAccess", date).apply();
    }

    public static long getAnnouncementDate(Context context) {
        return prefs(context).getLong("AnnouncementDate", 0);
    }

    public static void saveAnnouncementDate(Context context, long date) {
        prefs(context).edit().putLong("AnnouncementDate", date).apply();
    }

    /**
     * Whether announcements are paid for now.
     */
    public static boolean getAnnouncement(Context context) {
        // True only when the stored time is strictly later than now. The default 0 and any past
        // time read as not paid.
        return getAnnouncementDate(context) > System.currentTimeMillis();
    }

    public static long getVideoDate(Context context) {
        return prefs(context).getLong("VideoDate", 0);
    }

    public static void saveVideoDate(Context context, long date) {
        prefs(context).edit().putLong("VideoDate", date).apply();
    }

    public static long getAllDate(Context context) {
        return prefs(context).getLong("AllDate", 0);
    }

    public static void saveAllDate(Context context, long date) {
        prefs(context).edit().putLong("AllDate", date).apply();
    }
}
