package me.caldavio.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Chat message that can be serialized for sending, turned into a status object, or filled from
 * server JSON.
 */
public class Message {

    private String text;
    private Date timestamp;
    private String uuid;
    private String tmpid;
    private String sender;
    private String sender_id;
    private int status = 0;

    //Constuctores y metodos iniciales
    public void init() {
            // Client-side id used until the server assigns a uuid.
            tmpid = UUID.randomUUID().toString();
    }

    //Metodos de transformación JSON

    /**
     * Transforms this message in json message for sending.
     * @return the json string message to send.
     */
    public String msgToSend() {
        // The outgoing payload carries only text and the temporary id; the server answers with the
        // other fields.
        JsonObject res = new JsonObject();
        res.addProperty("text", text);
        res.addProperty("tid", tmpid);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(res);
    }

    /**
     * Transforms this message to json.
     * @return json rappresentation of the object.
     */
    public JsonObject toJSONObject() {
        //creamos un SimpleDateFormat para indicar en el formato que se mostrara la fecha
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");
        // Six fractional digits, microseconds: the milliseconds and three zeros, e.g. 45 ms
        // becomes "045000".
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String reportDate = df.format(getTimestamp());
        JsonObject res = new JsonObject();
        res.addProperty("text", text);
        res.addProperty("timestamp", reportDate);
        res.addProperty("sender", sender);
        res.addProperty("sender_id", sender_id);
        res.addProperty("status", status);
        // Exactly one id is written: the server uuid if set, otherwise the tmpid.
        if (uuid != null && !uuid.equals("")) {
            res.addProperty("uuid", uuid);
        } else {
            res.addProperty("tmpid", tmpid);
        }
        return res;
    }

    /**
     * Load this message with JsonObject input.
     * @param input the object to parse and extract the data from.
     */
    public void parseJSON(JsonElement input) {
        // Two incoming formats are told apart by whether "s_name" is present.
        if (input.getAsJsonObject().has("s_name")) {
            // "sender" holds the id and "s_name" the display name
            sender_id = input.getAsJsonObject().get("sender").getAsString();
            try {
                sender = input.getAsJsonObject().get("s_name").getAsString();
            } catch (Exception e) {
                sender = "";
            }
        } else {
            try {
                sender = input.getAsJsonObject().get("sender").getAsString();
            } catch (Exception e) {
                // A message without a sender is taken as sent by the local user.
                sender = "Me";
            }
            if (input.getAsJsonObject().has("sender-id")) {
                sender_id = input.getAsJsonObject().get("sender-id").getAsString();
            } else if (input.getAsJsonObject().has("sender_id")) {
                sender_id = input.getAsJsonObject().get("sender_id").getAsString();
            }
        }
        if (input.getAsJsonObject().has("uuid")) {
            uuid = input.getAsJsonObject().get("uuid").getAsString();
        } else if (input.getAsJsonObject().has("tmpid")) {
            tmpid = input.getAsJsonObject().get("tmpid").getAsString();
        }

        if (input.getAsJsonObject().has("status")) {
            status = input.getAsJsonObject().get("status").getAsInt();
        } else {
            // A missing status counts as 1.
            status = 1;
        }
        text = input.getAsJsonObject().get("text").getAsString();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ts = input.getAsJsonObject().get("timestamp").getAsString();
        // Fraction digits are cut off because the parser pattern has none, e.g.
        // "2020-01-02T03:04:05.123456" keeps "2020-01-02T03:04:05".
        String[] parts = ts.split("\\.", -1);

        try {
            timestamp = df.parse(parts[0]);
        } catch (Exception e) {
            try {
                // If parsing fails, the whole string is tried again; if that also fails, timestamp
                // stays as it was, and getTimestamp may supply the current time.
                timestamp = df.parse(ts);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Generates a "recieved" message (message with status 2) with the uuid of this message.
     * @return the json string of the generated message.
     */
    public String generateRecievedStatus() {
        // A null uuid is written as the text "null" inside quotes.
        return "{\"uuid\": \"" + uuid + "\", \"status\": 2}";
    }

    //Getters and setters

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        // Set lazily, so a message without a timestamp takes the time of the first read.
        if (timestamp == null) {
            timestamp = new Date();
        }
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getUuid() {
        return uuid != null ? uuid:"";
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTmpid() {
        return tmpid != null? tmpid:"";
    }

    public void setTmpid(String tmpid) {
        this.tmpid = tmpid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
