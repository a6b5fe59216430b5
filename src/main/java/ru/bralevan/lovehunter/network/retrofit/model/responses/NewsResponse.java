package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A news item; slug is the link shown with it.
 */
public class NewsResponse {

    /**
     * Reads as false when the key is absent.
     */
    @SerializedName("visible")
    private boolean visible;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    /**
     * Passed on exactly as the server sends it; nothing here checks it or turns it into a URL.
     */
    @SerializedName("slug")
    private String slug;

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSlug() {
        return slug;
    }
}
