package ru.bralevan.lovehunter.network.retrofit.mappers;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

import rx.functions.Func1;

/**
 * Maps a profile response to a user; a null target throws, since no exception is caught here.
 */
public class ProfileResponseToHLUser implements Func1<ProfileResponse, HLUser> {

    @Override
    public HLUser call(ProfileResponse profileResponse) {
        HLUser hlUser = new HLUser();
        hlUser.setId(profileResponse.get_id());
        hlUser.setPhone(profileResponse.getPhone());
        hlUser.setName(profileResponse.getName());
        // An empty string stands for no photo when the photo or its profile size is missing; the
        // original photo below uses the same url.
        hlUser.setPhoto(profileResponse.getPhoto() != null && profileResponse.getPhoto().getProfile() != null?profileResponse.getPhoto().getProfile().getUrl():"");
        hlUser.setDob(profileResponse.getDob());
        hlUser.setSex(profileResponse.getGender());
        hlUser.setSacrifice(profileResponse.getTargetGender());
        hlUser.setAgeRangeStart(profileResponse.getAgeRangeStart());
        hlUser.setAgeRangeEnd(profileResponse.getAgeRangeEnd());
        HashMap<String, Boolean> target = new HashMap<>();
        // Keys here match the serialized names of the target fields in the profile request.
        target.put("love", profileResponse.getTarget().getLove());
        target.put("friendship", profileResponse.getTarget().getFriendship());
        target.put("flirtation", profileResponse.getTarget().getFlirtation());
        hlUser.setTarget(target);
        hlUser.setLanguage(profileResponse.getLanguage());
        hlUser.setShots(profileResponse.getShots());
        hlUser.setGcmId(profileResponse.getGcmId());
        hlUser.setStatus(profileResponse.getStatus());
        hlUser.setChatId(profileResponse.getChatId());
        hlUser.setOriginalPhoto(profileResponse.getPhoto() != null && profileResponse.getPhoto().getProfile() != null?profileResponse.getPhoto().getProfile().getUrl():"");
        hlUser.setUnlimitedShots(profileResponse.getUnlimitedShots());
        if (profileResponse.getLocation() != null) {
            // The server's order is [longitude, latitude], as the nearby mapper reads it.
            hlUser.setLocation(new LatLng(profileResponse.getLocation().get(1), profileResponse.getLocation().get(0)));
        }
        hlUser.setVerified(profileResponse.getVerified());

        hlUser.setPassword(profileResponse.getPassword());

        hlUser.setTimeRangeStart(profileResponse.getTimeStart());
        hlUser.setTimeRangeEnd(profileResponse.getTimeEnd());
        return hlUser;
    }
}
