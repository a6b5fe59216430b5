package ru.bralevan.lovehunter.network.retrofit.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Profile update body; every field is a boxed type, so any field left unset stays null.
 */
public class ProfileRequest {

    @SerializedName("name")
    private String name;

    @SerializedName("dob")
    private String dob;

    /**
     * Gender codes are integers; the user mapper stores the response gender as sex and the target
     * gender as sacrifice.
     */
    @SerializedName("gender")
    private Integer gender;

    @SerializedName("targetGender")
    private Integer targetGender;

    @SerializedName("ageRangeStart")
    private Integer ageRangeStart;

    @SerializedName("ageRangeEnd")
    private Integer ageRangeEnd;

    @SerializedName("language")
    private Integer language;

    /**
     * Both timeRange* and time* pairs are serialized as separate keys, and setting one pair does
     * not change the other.
     */
    @SerializedName("timeRangeStart")
    private Integer timeRangeStart;

    @SerializedName("timeRangeEnd")
    private Integer timeRangeEnd;

    /**
     * Both isViewedTour and getViewedTour return this field, so either can be used to read it.
     */
    @SerializedName("viewedTour")
    private Boolean viewedTour;

    /**
     * Both gcmId and fcmId are serialized, each under its own key.
     */
    @SerializedName("gcmId")
    private String gcmId;

    @SerializedName("fcmId")
    private String fcmId;

    @SerializedName("target")
    private Target target;

    @SerializedName("timeStart")
    private Integer timeStart;

    @SerializedName("timeEnd")
    private Integer timeEnd;

    /**
     * Offsets sit beside timeStart and timeEnd, and each is set on its own; nothing here derives
     * one from the other.
     */
    @SerializedName("timeStartOffset")
    private Integer timeStartOffset;

    @SerializedName("timeEndOffset")
    private Integer timeEndOffset;

    public Boolean isViewedTour() {
        return viewedTour;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Integer getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(Integer targetGender) {
        this.targetGender = targetGender;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public Integer getTimeEndOffset() {
        return timeEndOffset;
    }

    public void setTimeEndOffset(Integer timeEndOffset) {
        this.timeEndOffset = timeEndOffset;
    }

    public Integer getTimeStartOffset() {
        return timeStartOffset;
    }

    public void setTimeStartOffset(Integer timeStartOffset) {
        this.timeStartOffset = timeStartOffset;
    }

    public Integer getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Integer timeEnd) {
        this.timeEnd = timeEnd;
    }

    public Integer getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(Integer timeStart) {
        this.timeStart = timeStart;
    }

    public Integer getAgeRangeEnd() {
        return ageRangeEnd;
    }

    public void setAgeRangeEnd(Integer ageRangeEnd) {
        this.ageRangeEnd = ageRangeEnd;
    }

    public Integer getAgeRangeStart() {
        return ageRangeStart;
    }

    public void setAgeRangeStart(Integer ageRangeStart) {
        this.ageRangeStart = ageRangeStart;
    }

    public Boolean getViewedTour() {
        return viewedTour;
    }

    public void setViewedTour(Boolean viewedTour) {
        this.viewedTour = viewedTour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTimeRangeStart() {
        return timeRangeStart;
    }

    public void setTimeRangeStart(Integer timeRangeStart) {
        this.timeRangeStart = timeRangeStart;
    }

    public Integer getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public void setTimeRangeEnd(Integer timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }


    /**
     * Relationship goals as nullable booleans; an unset goal stays null rather than false.
     */
    public static class Target {

        @SerializedName("love")
        private Boolean love;

        @SerializedName("friendship")
        private Boolean friendship;

        @SerializedName("flirtation")
        private Boolean flirtation;

        public Boolean getFlirtation() {
            return flirtation;
        }

        public void setFlirtation(Boolean flirtation) {
            this.flirtation = flirtation;
        }

        public Boolean getFriendship() {
            return friendship;
        }

        public void setFriendship(Boolean friendship) {
            this.friendship = friendship;
        }

        public Boolean getLove() {
            return love;
        }

        public void setLove(Boolean love) {
            this.love = love;
        }
    }
}
