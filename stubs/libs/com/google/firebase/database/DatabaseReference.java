// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.DatabaseReference):
// a location in the in-memory tree. Value listeners get the current value, then the new one after
// each change at, above or below their location, on the main thread.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseReference {

    private static final Gson GSON = new Gson();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", parts(path));
    }

    static List<String> parts(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** A new child location whose key sorts after every key push gave before. */
    public DatabaseReference push() {
        synchronized (database) {
            long now = System.currentTimeMillis();
            database.lastPushTime = Math.max(now, database.lastPushTime + 1);
            // Keys are 15-digit millisecond counts here, not the 20-character push IDs of the
            // Firebase SDK.
            return child(String.format(Locale.ROOT, "%015d", database.lastPushTime));
        }
    }

    /** Writes value (a POJO, map, string, number or boolean; null deletes) here, then tells the listeners. */
    public void setValue(Object value) {
        List<Registration> affected = new ArrayList<>();
        synchronized (database) {
            List<String> parts = parts(path);
            JsonObject node = database.root;
            for (String part : parts.subList(0, parts.size() - 1)) {
                if (!node.has(part) || !node.get(part).isJsonObject()) {
                    node.add(part, new JsonObject());
                }
                node = node.getAsJsonObject(part);
            }
            String last = parts.get(parts.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.add(last, GSON.toJsonTree(value));
            }
            // Listeners fire even when the value did not change; the Firebase SDK raises no event
            // then.
            for (Registration r : database.listeners) {
                if (r.path.equals(path) || r.path.startsWith(path + "/") || path.startsWith(r.path + "/")) {
                    affected.add(r);
                }
            }
        }
        for (Registration r : affected) {
            r.fire();
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(path, listener, false);
        synchronized (database) {
            database.listeners.add(registration);
        }
        registration.fire();
        return listener;
    }

    /** Gives the listener the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Registration registration = new Registration(path, listener, true);
        synchronized (database) {
            database.listeners.add(registration);
        }
        registration.fire();
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        void fire() {
            JsonElement value = database.read(path);
            JsonElement snapshot = value == null ? null : value.deepCopy();
            database.mainThread.post(() -> {
                synchronized (database) {
                    if (!database.listeners.contains(this)) {
                        return;
                    }
                    if (once) {
                        database.listeners.remove(this);
                    }
                }
                listener.onDataChange(new DataSnapshot(snapshot));
            });
        }
    }
}
