package ru.bralevan.lovehunter.models;

/**
 * One published announcement, in Russian and English, with the author's photo and whom it
 * looks for. Stored as is in the announcement thread.
 */
public class AnnouncementMessage {
    private String message;
    private String image;
    private int sacrifice;
    private int ageRangeStart;
    private int ageRangeEnd;
    private String messageEng;

    /**
     * The class has no setters, so an instance made this way gets its fields only by reflection,
     * as serializers do.
     */
    public AnnouncementMessage() {
    }

    public AnnouncementMessage(String message, String image, int sacrifice, int ageRangeStart, int ageRangeEnd, String messageEng) {
        this.message = message;
        this.image = image;
        this.sacrifice = sacrifice;
        this.ageRangeStart = ageRangeStart;
        this.ageRangeEnd = ageRangeEnd;
        this.messageEng = messageEng;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public int getSacrifice() {
        return sacrifice;
    }

    public int getAgeRangeStart() {
        return ageRangeStart;
    }

    public int getAgeRangeEnd() {
        return ageRangeEnd;
    }

    public String getMessageEng() {
        return messageEng;
    }

    /**
     * Only the Russian text is returned, so list views that call toString show it. The result is
     * null when message is null.
     */
    @Override
    public String toString() {
        return message;
    }
}
