package ru.bralevan.lovehunter.network.retrofit.model;

import com.google.gson.annotations.SerializedName;

import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

/**
 * An invite to a nearby chat: sender and receiver are user ids, status is "pending", "allow" or
 * "deny"; senderProfile is null when the sender no longer exists.
 */
public class Invite {

    @SerializedName("_id")
    private String _id;

    @SerializedName("sender")
    private String sender;

    @SerializedName("receiver")
    private String receiver;

    /**
     * A string, not a code; compare it with equals against "pending", "allow" or "deny".
     */
    @SerializedName("status")
    private String status;

    /**
     * Check for null before reading the sender's name or photo.
     */
    @SerializedName("senderProfile")
    private ProfileResponse senderProfile;

    public String get_id() {
        return _id;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getStatus() {
        return status;
    }

    public ProfileResponse getSenderProfile() {
        return senderProfile;
    }
}
