package ru.bralevan.lovehunter.models;

import java.util.List;

/**
 * Nearby user as shown in a list; lat, lon and inviteId are public fields, the rest go through
 * accessors.
 */
public class NearItem {
    public double lat;
    public double lon;

    private String _id;
    private String distanceInMeters;
    /**
     * Typed Object, so callers decide what kind of photo value they store and read.
     */
    private Object nearPhoto;
    private String nearName;
    private List<Double> nearLocation;
    private String nearAge;
    public String inviteId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(String distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public Object getNearPhoto() {
        return nearPhoto;
    }

    public void setNearPhoto(Object photoUrl) {
        this.nearPhoto = photoUrl;
    }

    public String getNearName() {
        return nearName;
    }

    public void setNearName(String nearName) {
        this.nearName = nearName;
    }

    public List<Double> getNearLocation() {
        return nearLocation;
    }

    public void setNearLocation(List<Double> nearLocation) {
        this.nearLocation = nearLocation;
    }

    public String getNearAge() {
        return nearAge;
    }

    public void setNearAge(String nearAge) {
        this.nearAge = nearAge;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }
}
