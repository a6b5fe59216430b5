package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A meeting place; location holds its address and, optionally, geometry.location {lat, lng}.
 */
public class MeetingsResponse {

    /**
     * "_id" and "id" are two separate JSON keys, kept in two fields.
     */
    @SerializedName("_id")
    private String _id;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("website")
    private String website;

    @SerializedName("phone")
    private String phone;

    /**
     * geometry is optional, so check getGeometry() and its getLocation() for null before reading
     * coordinates.
     */
    @SerializedName("location")
    private Location location;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Location getLocation() {
        return location;
    }

    public static class Location {

        @SerializedName("name")
        private String name;

        @SerializedName("geometry")
        private Geometry geometry;

        public String getName() {
            return name;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        @SerializedName("location")
        private LatLng location;

        public LatLng getLocation() {
            return location;
        }
    }

    public static class LatLng {

        /**
         * A missing lat or lng reads as 0.0.
         */
        @SerializedName("lat")
        private double lat;

        /**
         * The key here is "lng", whereas ProfileResponse gives its position as a [longitude,
         * latitude] list.
         */
        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
