package ru.bralevan.lovehunter.network.retrofit.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body naming a chat and the page of it to fetch.
 */
public class ChatRequest {

    @SerializedName("chatId")
    private String chatId;

    @SerializedName("page")
    private Integer page;

    /**
     * The no-argument constructor leaves both fields null; the other one sets them in a single
     * step.
     */
    public ChatRequest() {
    }

    public ChatRequest(String chatId, Integer page) {
        this.chatId = chatId;
        this.page = page;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
