package ru.bralevan.lovehunter;

/**
 * A voice meeting of the list the socket sends (chats-voice:list:success): its id, the session
 * to join and the owner.
 */
public class VideoChatListModel {
    /**
     * Field names follow the payload's keys, so the id keeps its leading underscore.
     */
    private String _id;
    private String sessionId;
    private OwnerData ownerData;

    /**
     * Exposes _id under a conventional getter name; the field itself must keep its name.
     */
    public String getId() {
        return _id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public OwnerData getOwnerData() {
        return ownerData;
    }

    public static class OwnerData {
        private String name;
        private int age;
        private int gender;
        private Photo photo;

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public int getGender() {
            return gender;
        }

        public Photo getPhoto() {
            return photo;
        }
    }

    public static class Photo {
        private Size profile;

        public Size getProfile() {
            return profile;
        }
    }

    public static class Size {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
