package ru.bralevan.lovehunter.network.retrofit.mappers;

import android.location.Location;

import ru.bralevan.lovehunter.models.NearItem;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

import rx.functions.Func2;

/**
 * Builds a nearby item from a profile and the device location; any exception is printed and the
 * partly filled item is returned.
 */
public class NearResponseToNearItems implements Func2<ProfileResponse, Location ,NearItem> {

    @Override
    public NearItem call(ProfileResponse nearResponse, Location location) {
        NearItem item = new NearItem();
        try {
            ProfileResponse.Photo photo = nearResponse.getPhoto();
            if (photo != null && photo.getProfile() != null) {
                item.setNearPhoto(photo.getProfile().getUrl());
            }
            item.setNearName(nearResponse.getName());
            item.setNearAge(String.valueOf(nearResponse.getAge()));
            item.setNearLocation(nearResponse.getLocation());
            // Copies only latitude and longitude, so the distance depends on nothing else in the
            // device fix.
            Location loc1 = new Location("");
            loc1.setLatitude(location.getLatitude());
            loc1.setLongitude(location.getLongitude());

            // server location is stored as [longitude, latitude]
            Location loc2 = new Location("");
            loc2.setLatitude(nearResponse.getLocation().get(1));
            loc2.setLongitude(nearResponse.getLocation().get(0));

            // The distance is rounded to whole meters and stored as a string, for example 1234.6
            // becomes "1235".
            float distanceInMeters = loc1.distanceTo(loc2);
            item.setDistanceInMeters(String.valueOf(Math.round(distanceInMeters)));

            // Same [longitude, latitude] order as above: index 1 is latitude, index 0 is
            // longitude.
            item.lat = nearResponse.getLocation().get(1);
            item.lon = nearResponse.getLocation().get(0);

            item.set_id(nearResponse.get_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
