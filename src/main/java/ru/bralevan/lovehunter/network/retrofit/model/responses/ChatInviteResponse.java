package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a chat invite: code 201 sent, 208 already invited by the caller, 200 the other user
 * invited the caller first.
 */
public class ChatInviteResponse {

    /**
     * This code comes inside the JSON body, apart from the HTTP status. It is 0 when the key is
     * absent.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
