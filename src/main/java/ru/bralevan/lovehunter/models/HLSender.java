package ru.bralevan.lovehunter.models;

/**
 * The other side of a chat, as the chat screen is opened with it.
 */
public class HLSender {
    private String name;
    /**
     * Age is kept as text; parse it before any arithmetic.
     */
    private String age;
    /**
     * Every field stays null until set.
     */
    private String _id;
    private String chatId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
