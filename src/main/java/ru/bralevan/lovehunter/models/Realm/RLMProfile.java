package ru.bralevan.lovehunter.models.Realm;

import io.realm.RealmObject;

/**
 * The user's own profile as kept in Realm (table class_RLMProfile, no primary key). The app keeps
 * one unmanaged instance in HLApplication.currentProfile; a managed copy is an RLMProfileRealmProxy,
 * which overrides every accessor below to read and write its row.
 */
public class RLMProfile extends RealmObject {

    /**
     * Realm maps each field to a column of the same name, so adding, renaming or retyping a field
     * changes the stored schema and needs a Realm migration for existing installs.
     */
    private String photo;
    private String name;
    private String dob;
    private String phone;
    /**
     * A float here, while ProfileResponse carries shots as an int.
     */
    private float shots;
    private int sex;
    private int sacrifice;
    private int ageRangeStart;
    private int ageRangeEnd;
    private boolean targetLove;
    private boolean targetFriendship;
    private boolean targetFlirtation;
    private int language;
    private int timeRangeStart;
    private int timeRangeEnd;
    private boolean unlimitedShots;
    private String status;

    /**
     * A managed copy answers through the proxy's overriding accessors, so read and write the row
     * only through these methods. Logic added inside them does not run on a managed copy.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public float getShots() {
        return shots;
    }

    public void setShots(float shots) {
        this.shots = shots;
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

    public boolean isTargetLove() {
        return targetLove;
    }

    public void setTargetLove(boolean targetLove) {
        this.targetLove = targetLove;
    }

    public boolean isTargetFriendship() {
        return targetFriendship;
    }

    public void setTargetFriendship(boolean targetFriendship) {
        this.targetFriendship = targetFriendship;
    }

    public boolean isTargetFlirtation() {
        return targetFlirtation;
    }

    public void setTargetFlirtation(boolean targetFlirtation) {
        this.targetFlirtation = targetFlirtation;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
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

    public boolean isUnlimitedShots() {
        return unlimitedShots;
    }

    public void setUnlimitedShots(boolean unlimitedShots) {
        this.unlimitedShots = unlimitedShots;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
