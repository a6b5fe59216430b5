// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.DataSnapshot):
// the value at one location at one moment.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The value as the given class, or null when the location holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        // Gson reads every field here, while the Firebase SDK maps only public fields and getters
        // and setters.
        return value == null ? null : GSON.fromJson(value, valueType);
    }

    public DataSnapshot child(String path) {
        JsonElement node = value;
        for (String part : DatabaseReference.parts(path)) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
        }
        return new DataSnapshot(node);
    }

    /** The children in key order: integer keys first by value, then the others as text. */
    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            entries.addAll(((JsonObject) value).entrySet());
        }
        entries.sort((a, b) -> {
            Integer x = asInt(a.getKey());
            Integer y = asInt(b.getKey());
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.getKey().compareTo(b.getKey());
        });
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : entries) {
            children.add(new DataSnapshot(entry.getValue()));
        }
        return children;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
