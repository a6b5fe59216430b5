package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The server's settings for sign-up: whether a new user confirms the phone by an SMS code.
 */
public class SettingsResponse {

    /**
     * A missing key reads as false.
     */
    @SerializedName("smsVerification")
    private boolean smsVerification;

    public boolean getSmsVerification() {
        return smsVerification;
    }
}
