package ru.bralevan.lovehunter.network.retrofit.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;

/**
 * A user's profile as the server sends it: the caller's own, a prey's, a nearby user's, a chat
 * partner's or an inviter's. The location is [longitude, latitude].
 */
public class ProfileResponse {

    /**
     * Missing keys keep Gson's defaults: null for strings, lists and objects, 0 for numbers and
     * false for booleans. A partial profile therefore reads as zeros rather than failing.
     */
    @SerializedName("_id")
    private String _id;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    /**
     * Set when the server issues a password, as in the answer to registerNewUser, and null
     * otherwise.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("dob")
    private String dob;

    /**
     * A string, unlike the int that TextUtils.getAge computes.
     */
    @SerializedName("age")
    private String age;

    @SerializedName("gender")
    private int gender;

    @SerializedName("targetGender")
    private int targetGender;

    @SerializedName("ageRangeStart")
    private int ageRangeStart;

    @SerializedName("ageRangeEnd")
    private int ageRangeEnd;

    @SerializedName("timeStart")
    private int timeStart;

    @SerializedName("timeEnd")
    private int timeEnd;

    /**
     * Shares ProfileRequest.Target with the request, so changing that class changes both what is
     * sent and what is read.
     */
    @SerializedName("target")
    private ProfileRequest.Target target;

    @SerializedName("language")
    private int language;

    /**
     * An int here, while RLMProfile keeps a float.
     */
    @SerializedName("shots")
    private int shots;

    @SerializedName("unlimitedShots")
    private boolean unlimitedShots;

    @SerializedName("gcmId")
    private String gcmId;

    @SerializedName("fcmId")
    private String fcmId;

    @SerializedName("status")
    private String status;

    @SerializedName("chatId")
    private String chatId;

    /**
     * Index 0 is longitude and index 1 is latitude, so [37.62, 55.75] means latitude 55.75,
     * longitude 37.62. Null when the key is absent.
     */
    @SerializedName("location")
    private List<Double> location;

    /**
     * The JSON key is "isVerified"; only the field and getter drop the "is".
     */
    @SerializedName("isVerified")
    private boolean verified;

    /**
     * photo and its profile can each be null, so check both before calling getUrl().
     */
    @SerializedName("photo")
    private Photo photo;

    public String get_id() {
        return _id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getDob() {
        return dob;
    }

    public String getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getTargetGender() {
        return targetGender;
    }

    public int getAgeRangeStart() {
        return ageRangeStart;
    }

    public int getAgeRangeEnd() {
        return ageRangeEnd;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public ProfileRequest.Target getTarget() {
        return target;
    }

    public int getLanguage() {
        return language;
    }

    public int getShots() {
        return shots;
    }

    public boolean getUnlimitedShots() {
        return unlimitedShots;
    }

    public String getGcmId() {
        return gcmId;
    }

    public String getFcmId() {
        return fcmId;
    }

    public String getStatus() {
        return status;
    }

    public String getChatId() {
        return chatId;
    }

    public List<Double> getLocation() {
        return location;
    }

    public boolean getVerified() {
        return verified;
    }

    public Photo getPhoto() {
        return photo;
    }

    @Override
    public String toString() {
        // Leaves out phone and password, so logging a profile does not write them out. Keep new
        // fields of that kind out as well.
        return "ProfileResponse{_id=" + _id + ", name=" + name + ", status=" + status + ", location=" + location + "}";
    }

    /**
     * "photo": {"profile": {"url": "/images/..."}}; the url is relative to the photo host.
     */
    public static class Photo {

        @SerializedName("profile")
        private Profile profile;

        public Profile getProfile() {
            return profile;
        }

        public static class Profile {

            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
