package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * One chat of the caller: the other participant as receiver, the last message and the time of the
 * last change.
 */
public class ChatResponse {

    @SerializedName("_id")
    private String _id;

    @SerializedName("receiver")
    private ProfileResponse receiver;

    /**
     * Kept as the server's string; parse it before comparing times.
     */
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * Null when the key is absent, so check it before reading the message body.
     */
    @SerializedName("lastMessage")
    private MessageBodyResponse lastMessage;

    public String get_id() {
        return _id;
    }

    public ProfileResponse getReceiver() {
        return receiver;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public MessageBodyResponse getLastMessage() {
        return lastMessage;
    }
}
