package ru.bralevan.lovehunter.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.orhanobut.hawk.Parser;

import java.lang.reflect.Type;

import ru.bralevan.lovehunter.models.HLUser;

/**
 * Static wrapper over Hawk storage. hawkInit must run before any other method, since every
 * accessor goes through Hawk.
 */
public class HawkStorage {

    private static GsonParser gsonParser = new GsonParser(new Gson());

    public static void hawkInit(Context context) {
        Hawk.init(context)
                .setPassword("checkName")
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.HIGHEST)
                .setStorage(HawkBuilder.newSharedPrefStorage(context))
                .setLogLevel(LogLevel.FULL)
                .setParser(gsonParser)
                .build();
    }


    public static void saveGcmId(String gcmId) {
        Hawk.put("gcmId", gcmId);
    }

    public static void setToken(String token) {
        // The put runs on a new thread, so a getToken straight after setToken may still return the
        // old value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Hawk.put("token", token);
            }
        }).start();
    }

    public static String getToken() {
        // The value under "token" must have been stored as a String; any other type throws
        // ClassCastException.
        return Hawk.get("token");
    }

    public static void removeToken() {
        Hawk.remove("token");
    }

    public static void setImageUri(String uri) {
        Hawk.put("imageUri", uri);
    }

    public static String getImageUri() {
        return Hawk.get("imageUri");
    }

    public static void removeImageUri() {
        Hawk.remove("imageUri");
    }

    /**
     * Same fields as writeToHawk but on a background thread. Callers get no completion signal, so
     * reads made right away may see old values.
     */
    public static void writeToHawkThread(final HLUser profile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Hawk.put("name", profile.getName());
                Hawk.put("photo", profile.getPhoto());
                Hawk.put("dob", profile.getDob());
                Hawk.put("gender", profile.getSex());
                Hawk.put("targetGender", profile.getSacrifice());
                Hawk.put("ageRangeStart", profile.getAgeRangeStart());
                Hawk.put("ageRangeEnd", profile.getAgeRangeEnd());
                Hawk.put("target", profile.getTarget());
                Hawk.put("language", profile.getLanguage());
                Hawk.put("shots", profile.getShots());
                Hawk.put("timeStart", profile.getTimeRangeStart());
                Hawk.put("timeEnd", profile.getTimeRangeEnd());
                Hawk.put("phone", profile.getPhone());
            }
        }).start();
    }

    /**
     * Writes each profile field under its own key on the calling thread. Note that getSex is
     * stored as "gender" and getSacrifice as "targetGender".
     */
    public static void writeToHawk(HLUser profile) {
        Hawk.put("name", profile.getName());
        Hawk.put("photo", profile.getPhoto());
        Hawk.put("dob", profile.getDob());
        Hawk.put("gender", profile.getSex());
        Hawk.put("targetGender", profile.getSacrifice());
        Hawk.put("ageRangeStart", profile.getAgeRangeStart());
        Hawk.put("ageRangeEnd", profile.getAgeRangeEnd());
        Hawk.put("target", profile.getTarget());
        Hawk.put("language", profile.getLanguage());
        Hawk.put("shots", profile.getShots());
        Hawk.put("timeStart", profile.getTimeRangeStart());
        Hawk.put("timeEnd", profile.getTimeRangeEnd());
        Hawk.put("phone", profile.getPhone());
    }

    public static class GsonParser implements Parser {
        private final Gson gson;

        public GsonParser(Gson gson) {
            this.gson = gson;
        }

        @Override
        public <T> T fromJson(String content, Type type) throws JsonSyntaxException {
            // Empty or null stored content becomes null instead of reaching Gson, so missing
            // values read back as null.
            return TextUtils.isEmpty(content) ? null : gson.fromJson(content, type);
        }

        @Override
        public String toJson(Object body) {
            return gson.toJson(body);
        }
    }
}
