package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message; sender is the sender's user id.
 */
public class MessageBodyResponse {

    /**
     * JSON "_id" lands in a field named id.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("body")
    private String body;

    /**
     * Kept as the server's string, not parsed.
     */
    @SerializedName("createdAt")
    private String createdAt;

    /**
     * A user id, not a profile object like ChatResponse.receiver.
     */
    @SerializedName("sender")
    private String sender;

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSender() {
        return sender;
    }
}
