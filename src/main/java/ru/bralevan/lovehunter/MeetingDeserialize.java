package ru.bralevan.lovehunter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.bralevan.lovehunter.network.retrofit.model.responses.MeetingsResponse;

/**
 * Builds meetings field by field from a JSON array; the input must be an array.
 */
public class MeetingDeserialize implements JsonDeserializer<List<MeetingsResponse>> {

    @Override
    public List<MeetingsResponse> deserialize(JsonElement json,
                                              Type typeOfT,
                                              JsonDeserializationContext context) throws JsonParseException {
        List<MeetingsResponse> response = new ArrayList<>();

        JsonArray obj = json.getAsJsonArray();

        for (int i = 0; i < obj.size(); i++) {
            MeetingsResponse met = new MeetingsResponse();
            // A missing field throws NullPointerException.
            met.set_id(obj.get(i).getAsJsonObject().get("_id").getAsString());
            met.setName(obj.get(i).getAsJsonObject().get("name").getAsString());
            met.setWebsite(obj.get(i).getAsJsonObject().get("website").getAsString());
            met.setPhone(obj.get(i).getAsJsonObject().get("phone").getAsString());
            met.setId(obj.get(i).getAsJsonObject().get("id").getAsString());
            response.add(met);
        }
        return response;
    }
}
