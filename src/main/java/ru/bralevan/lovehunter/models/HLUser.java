package ru.bralevan.lovehunter.models;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;

/**
 * Profile of a user parsed from a server response; photo setters add the host prefix.
 */
public class HLUser {

    private String id;

    //profile
    private String password;
    private String name;
    private String dob;
    private int sex;
    private String phone;

    //interests
    private int sacrifice;
    private int ageRangeStart;
    private int ageRangeEnd;
    private int timeRangeStart;
    private int timeRangeEnd;
    private HashMap<String, Boolean> target;

    //photos
    private String photo;
    private String originalPhoto;

    private float shots;
    private int language;
    private String gcmId;
    private String status;
    private String chatId;

    private boolean viewedTour;

    private boolean unlimitedShots;

    private LatLng location;
    private boolean isVerified;

    /**
     * Expects the JSON text under the "response" key of args. Any exception, including a missing
     * key, is only logged and stops parsing; fields already set keep their values. changeId also
     * passes the id to RetrofitApiManager.
     */
    public void initDataFromBundle(Bundle args, boolean changeId) {
        try {
            JSONObject jsonObject = new JSONObject(args.getString("response"));
            if (!jsonObject.isNull("_id"))
                setId(jsonObject.getString("_id"), changeId);
            if (!jsonObject.isNull("phone"))
                setPhone(jsonObject.getString("phone"));
            if (!jsonObject.isNull("name"))
                setName(jsonObject.getString("name"));

            // Each level is checked so that a missing profile or url skips the photo instead of
            // throwing.
            if (!jsonObject.isNull("photo") && !jsonObject.getJSONObject("photo").isNull("profile")
                    && !jsonObject.getJSONObject("photo").getJSONObject("profile").isNull("url"))
                setPhoto(jsonObject.getJSONObject("photo").getJSONObject("profile").getString("url"));

            if (!jsonObject.isNull("dob"))
                setDob(jsonObject.getString("dob"));
            if (!jsonObject.isNull("gender"))
                setSex(jsonObject.getInt("gender"));
            // The server's targetGender is stored in sacrifice.
            if (!jsonObject.isNull("targetGender"))
                setSacrifice(jsonObject.getInt("targetGender"));
            if (!jsonObject.isNull("ageRangeStart"))
                setAgeRangeStart(jsonObject.getInt("ageRangeStart"));
            if (!jsonObject.isNull("ageRangeEnd"))
                setAgeRangeEnd(jsonObject.getInt("ageRangeEnd"));
            if (!jsonObject.isNull("timeStart"))
                setTimeRangeStart(jsonObject.getInt("timeStart"));
            if (!jsonObject.isNull("timeEnd"))
                setTimeRangeEnd(jsonObject.getInt("timeEnd"));
            if (!jsonObject.isNull("target"))
                setTargetFromJsonObject(jsonObject.getJSONObject("target"));
            if (!jsonObject.isNull("language"))
                setLanguage(jsonObject.getInt("language"));
            if (!jsonObject.isNull("shots"))
                setShots((float) jsonObject.getDouble("shots"));
            if (!jsonObject.isNull("gcmId"))
                setGcmId(jsonObject.getString("gcmId"));
            if (!jsonObject.isNull("status"))
                setStatus(jsonObject.getString("status"));
            if (!jsonObject.isNull("chatId"))
                setChatId(jsonObject.getString("chatId"));
            if (!jsonObject.isNull("viewedTour"))
                setViewedTour(jsonObject.getBoolean("viewedTour"));

            if (!jsonObject.isNull("photoOriginal") && !jsonObject.getJSONObject("photoOriginal").isNull("profile") && !jsonObject.getJSONObject("photoOriginal").getJSONObject("profile").isNull("url"))
                setOriginalPhoto(jsonObject.getJSONObject("photoOriginal").getJSONObject("profile").getString("url"));

            // Unlike the other keys, an absent or null unlimitedShots resets the flag to false
            // instead of keeping it.
            if (!jsonObject.isNull("unlimitedShots")) {
                setUnlimitedShots(jsonObject.getBoolean("unlimitedShots"));
            } else {
                setUnlimitedShots(false);
            }

            if (!jsonObject.isNull("location")) {
                // The array is read as [longitude, latitude]; fewer than two entries throws and
                // ends parsing.
                JSONArray loc = jsonObject.getJSONArray("location");
                location = new LatLng(loc.getDouble(1), loc.getDouble(0));
            }

            if (!jsonObject.isNull("isVerified")) {
                isVerified = jsonObject.getBoolean("isVerified");
            }

            if (!jsonObject.isNull("password")) {
                password = jsonObject.getString("password");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUnlimitedShots() {
        return unlimitedShots;
    }

    public void setUnlimitedShots(boolean unlimitedShots) {
        this.unlimitedShots = unlimitedShots;
    }

    public String getOriginalPhoto() {
        return originalPhoto;
    }

    public void setOriginalPhoto(String originalPhoto) {
        this.originalPhoto = BuildConfig.server("http://photos.example/") + originalPhoto;
    }

    public boolean isViewedTour() {
        return viewedTour;
    }

    public void setViewedTour(boolean viewedTour) {
        this.viewedTour = viewedTour;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public String getId() {
        return id;
    }

    /**
     * With changeId true the id is also handed to RetrofitApiManager; the one-argument overload
     * only sets the field.
     */
    public void setId(String id, boolean changeId) {
        this.id = id;
        if (changeId){
            RetrofitApiManager.setUserId(id);
        }
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Creates an empty map on first call, so callers never get null from here.
     */
    public HashMap<String, Boolean> getTarget() {
        if (target == null)
            target = new HashMap<String, Boolean>();
        return target;
    }

    public void setTarget(HashMap<String, Boolean> target) {
        this.target = target;
    }

    /**
     * All three keys are required; if one is missing the JSONException leaves target unchanged.
     */
    public void setTargetFromJsonObject(JSONObject jsonObject) throws JSONException {
        HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
        hashMap.put("love", jsonObject.getBoolean("love"));
        hashMap.put("friendship", jsonObject.getBoolean("friendship"));
        hashMap.put("flirtation", jsonObject.getBoolean("flirtation"));
        setTarget(hashMap);
    }

    /**
     * Reads the field directly rather than through getTarget, so target must already be set; an
     * absent key returns null.
     */
    public Boolean getTargetLove() {
        return target.get("love");
    }

    public Boolean getTargetFlirtation() {
        return target.get("flirtation");
    }

    public Boolean getTargetFriendship() {
        return target.get("friendship");
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = BuildConfig.server("http://photos.example/") + photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSacrifice() {
        return sacrifice;
    }

    public void setSacrifice(int sacrifice) {
        this.sacrifice = sacrifice;
    }

    public int getAgeRangeStart() {
        return ageRangeStart;
    }

    public void setAgeRangeStart(int ageRangeStart) {
        this.ageRangeStart = ageRangeStart;
    }

    public int getAgeRangeEnd() {
        return ageRangeEnd;
    }

    public void setAgeRangeEnd(int ageRangeEnd) {
        this.ageRangeEnd = ageRangeEnd;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public float getShots() {
        return shots;
    }

    public void setShots(float shots) {
        this.shots = shots;
    }

    public int getTimeRangeStart() {
        return timeRangeStart;
    }

    public void setTimeRangeStart(int timeRangeStart) {
        this.timeRangeStart = timeRangeStart;
    }

    public int getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public void setTimeRangeEnd(int timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Prefers the original photo when it is non-empty, otherwise falls back to the profile photo.
     */
    public String getPreferredPhoto() {
        return !TextUtils.isEmpty(originalPhoto) ? originalPhoto : photo;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }
}
