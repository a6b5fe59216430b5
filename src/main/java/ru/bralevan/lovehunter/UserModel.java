package ru.bralevan.lovehunter;

/**
 * A user's record in the Firebase table "UsersTable", keyed by the server id.
 */
public class UserModel {

    /**
     * Field names match the child keys FirebaseUtil writes (id, phone, name, gender, targetGender,
     * startAge, endAge, gcmId, photo, token). Renaming a field breaks that match.
     */
    private String id;
    private String phone;
    private String name;
    private int gender;
    private int targetGender;
    private int startAge;
    private int endAge;
    private String gcmId;
    private String photo;
    private String age;
    private String token;

    /**
     * Firebase needs a no-argument constructor and setters to build this from a record with
     * getValue(UserModel.class).
     */
    public UserModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(int targetGender) {
        this.targetGender = targetGender;
    }

    public int getStartAge() {
        return startAge;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
