package ru.bralevan.lovehunter.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.helpers.HLConst;

/**
 * Chat message parsed from notification or socket JSON; photo URLs get the host prefix and dates
 * are stored as display strings.
 */
public class HLMessage {
    private String date;
    private String text;
    private boolean isMyMessage;
    private String senderId;
    private String senderName;
    /**
     * Stays 0 when the payload carries no age.
     */
    private int senderAge;
    private String senderPhoto;
    private String id;
    private String ChatId;


    /**
     * Payload with a nested sender object. Sender name and _id are read without a null check, so a
     * missing one throws to the caller and stops parsing partway.
     */
    public void initWithJSONDataFromNotification(JSONObject data) throws JSONException {
        if (!data.isNull("_id")) {
            setId(data.getString("_id"));
        }
        if (!data.isNull("sender")) {
            JSONObject sender = data.getJSONObject("sender");
            if (!sender.isNull("age")) {
                setSenderAge(sender.getInt("age"));
            }
            setSenderName(sender.getString("name"));
            setSenderId(sender.getString("_id"));
            if (!sender.isNull("photo")) {
                setSenderPhoto(sender.getJSONObject("photo").getJSONObject("profile").getString("url"));
            }
        }
        if (!data.isNull("body")) {
            setText(data.getString("body"));
        }
        if (!data.isNull("createdAt")) {
            // setDateToString formats the date, then setDate parses it again; either its
            // chat-format result or its input as given ends up stored.
            setDateToString(data);
        }
        if (!data.isNull("chatId")) {
            setChatId(data.getString("chatId"));
        }
    }

    /**
     * Payload in which sender is a plain id string, so name, age and photo stay unset.
     */
    public void initWithJSONDataFromNotificationForChats(JSONObject data) throws JSONException {
        if (!data.isNull("_id")) {
            setId(data.getString("_id"));
        }
        if (!data.isNull("sender")) {
            setSenderId(data.getString("sender"));
        }
        if (!data.isNull("body")) {
            setText(data.getString("body"));
        }
        if (!data.isNull("createdAt")) {
            setDateToString(data);
        }

        if (!data.isNull("chatId")) {
            setChatId(data.getString("chatId"));
        }
    }

    public String getChatId() {
        return ChatId;
    }

    public void setChatId(String chatId) {
        ChatId = chatId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getSenderAge() {
        return senderAge;
    }

    public void setSenderAge(int senderAge) {
        this.senderAge = senderAge;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public void setSenderPhoto(String senderPhoto) {
        // The host prefix is always added, even to null.
        this.senderPhoto = BuildConfig.server("http://photos.example/") + senderPhoto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Any failure is only logged and leaves date unchanged.
     */
    private void setDateToString(JSONObject data) {
        try {
            Date date = HLConst.formatForServer.parse(data.getString("createdAt"));
            setDate(HLConst.formatForChat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    /**
     * Same rule as HLConversation.setCreatedAt: reformat if the server format parses, otherwise
     * store the input as given.
     */
    public void setDate(String date) {
        try {
            Date dat = HLConst.formatForServer.parse(date);
            this.date = HLConst.formatForChat.format(dat);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.date = date;
        }
    }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public void setIsMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }
}
