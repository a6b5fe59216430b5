// Stand-in for Hawk 1.x (com.orhanobut.hawk.HawkBuilder): the settings Hawk.init(...) collects.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class HawkBuilder {

    /** HIGHEST: entries are encrypted with AES under a key derived from the password. */
    public enum EncryptionMethod {
        HIGHEST
    }

    final Context context;
    String password;
    EncryptionMethod encryptionMethod;
    Storage storage;
    LogLevel logLevel;
    Parser parser;

    HawkBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public HawkBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
        return this;
    }

    public HawkBuilder setStorage(Storage storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public HawkBuilder setParser(Parser parser) {
        this.parser = parser;
        return this;
    }

    /** Makes Hawk ready to use with these settings (Gson and shared preferences by default). */
    public void build() {
        if (storage == null) {
            storage = newSharedPrefStorage(context);
        }
        if (parser == null) {
            Gson gson = new Gson();
            parser = new Parser() {
                @Override
                public <T> T fromJson(String content, Type type) {
                    return gson.fromJson(content, type);
                }

                @Override
                public String toJson(Object body) {
                    return gson.toJson(body);
                }
            };
        }
        Hawk.build(this);
    }

    /** Entries kept in the app's shared preferences file "Hawk". */
    public static Storage newSharedPrefStorage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
        return new Storage() {
            @Override
            public boolean put(String key, String value) {
                return preferences.edit().putString(key, value).commit();
            }

            @Override
            public String get(String key) {
                return preferences.getString(key, null);
            }

            @Override
            public boolean remove(String key) {
                return preferences.edit().remove(key).commit();
            }
        };
    }
}
