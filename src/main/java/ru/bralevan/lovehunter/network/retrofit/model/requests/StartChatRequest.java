package ru.bralevan.lovehunter.network.retrofit.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request that opens a chat identified by slug with a first message; both fields are fixed at
 * construction.
 */
public class StartChatRequest {

    @SerializedName("slug")
    private String slug;

    @SerializedName("message")
    private String message;

    public StartChatRequest(String slug, String message) {
        this.slug = slug;
        this.message = message;
    }
}
