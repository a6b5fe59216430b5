// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.FirebaseDatabase):
// one JSON tree kept in this process. It is its own server, so ".info/serverTimeOffset" (the
// server clock minus this clock, in ms) is 0.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final JsonObject root = new JsonObject();
    final List<DatabaseReference.Registration> listeners = new ArrayList<>();
    final Handler mainThread = new Handler(Looper.getMainLooper());
    long lastPushTime;

    private FirebaseDatabase() {
        JsonObject info = new JsonObject();
        info.add("serverTimeOffset", new JsonPrimitive(0));
        root.add(".info", info);
    }

    /**
     * No FirebaseApp is needed here; the SDK throws when the default app is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The location at path ("a/b/c"). */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value at path, or null. */
    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String part : DatabaseReference.parts(path)) {
            if (!node.isJsonObject() || !node.getAsJsonObject().has(part)) {
                return null;
            }
            node = node.getAsJsonObject().get(part);
        }
        return node;
    }
}
