package ru.bralevan.lovehunter.models;

import android.content.Context;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLMyLocation;

/**
 * A meeting place of the places list; its distance is counted from the last known location.
 */
public class HLPlace {
    /**
     * The context is held for formatting the distance and lives as long as the place does.
     */
    private final Context context;
    private String name;
    private String phone;
    private String website;
    private String address;
    /**
     * Until set, latitude and longitude are 0.0, so the distance is measured to 0,0.
     */
    private double latitude;
    private double longitude;

    public HLPlace(Context context) {
        this.context = context;
    }

    /**
     * "1.2 км" from the user's last location, empty while no location is known.
     */
    public String getDistance() {
        // Returns an empty string rather than null, so the result can go straight into a text
        // view.
        if (HLMyLocation.lastLocation == null) return "";
        // Recomputed on every call, so the distance follows the latest known location.
        double km = HLHelper.calculateDistance(HLMyLocation.lastLocation.getLatitude(),
                HLMyLocation.lastLocation.getLongitude(), latitude, longitude);
        return context.getString(R.string.place_distance, km);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
