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

        JsonArray meetings = json.getAsJsonArray();

        for (int i = 0; i < meetings.size(); i++) {
            MeetingsResponse meeting = new MeetingsResponse();
            // A missing field throws NullPointerException.
            meeting.set_id(meetings.get(i).getAsJsonObject().get("_id").getAsString());
            meeting.setName(meetings.get(i).getAsJsonObject().get("name").getAsString());
            meeting.setWebsite(meetings.get(i).getAsJsonObject().get("website").getAsString());
            meeting.setPhone(meetings.get(i).getAsJsonObject().get("phone").getAsString());
            meeting.setId(meetings.get(i).getAsJsonObject().get("id").getAsString());
            response.add(meeting);
        }
        return response;
    }
}
