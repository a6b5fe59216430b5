package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.bralevan.lovehunter.network.retrofit.model.Invite;

/**
 * A list of invites, and those of them still pending.
 */
public class InvitesResponse {

    /**
     * Either list is null when its key is absent. pendingInvites holds the entries of allInvites
     * still pending.
     */
    @SerializedName("allInvites")
    private List<Invite> allInvites;

    @SerializedName("pendingInvites")
    private List<Invite> pendingInvites;

    public List<Invite> getAllInvites() {
        return allInvites;
    }

    public List<Invite> getPendingInvites() {
        return pendingInvites;
    }
}
