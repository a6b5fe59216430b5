package ru.bralevan.lovehunter.network.retrofit.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized as "location": [lon, lat].
 */
public class LocationRequest {

    @SerializedName("location")
    private double[] location;

    public LocationRequest(double lat, double lon) {
        // Longitude first, to match the [longitude, latitude] order the server uses.
        this.location = new double[]{lon, lat};
    }
}
