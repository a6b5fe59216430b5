package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

import ru.bralevan.lovehunter.network.retrofit.model.Invite;

/**
 * Answer to accepting or denying an invite; data is the invite as it now stands.
 */
public class RespondToChatInviteResponse {

    @SerializedName("message")
    private String message;

    /**
     * Its status shows the answer just given, "allow" or "deny". Null when the key is absent.
     */
    @SerializedName("data")
    private Invite data;

    public String getMessage() {
        return message;
    }

    public Invite getData() {
        return data;
    }
}
