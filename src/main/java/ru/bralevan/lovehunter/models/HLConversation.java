package ru.bralevan.lovehunter.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.helpers.HLConst;

/**
 * Chat list entry built from server JSON; dates are kept as display strings, not Date objects.
 */
public class HLConversation {
    private String _id;
    private String lastMessage;
    private String createdAt ;
    private String receiverId;
    private String receiverName ;
    private String receiverPhoto;
    private String receiverAge;
    private boolean isBanned;

    /**
     * A key is applied only when present and not JSON null, otherwise the field keeps its value. A
     * JSONException stops parsing, keeps fields set so far and is only logged.
     */
    public void initDataFromJson(JSONObject data) {
        try {
            if (!data.isNull("_id")) {
                set_id(data.getString("_id"));
            }
            // The server's updatedAt is stored as createdAt, reformatted for chat display.
            if (!data.isNull("updatedAt")) {
                setCreatedAt(data.getString("updatedAt"));
            }
            if (!data.isNull("lastMessage")) {
                // lastMessage arrives as an object; only its body text is kept.
                setLastMessage(data.getJSONObject("lastMessage").getString("body"));
            }
            if (!data.isNull("receiver")) {
                JSONObject receiver = data.getJSONObject("receiver");
                if (!receiver.isNull("_id")) {
                    setReceiverId(receiver.getString("_id"));
                }
                if (!receiver.isNull("name")) {
                    setReceiverName(receiver.getString("name"));
                }
                if (!receiver.isNull("photo")) {
                    // Takes photo.profile.url; the setter prepends the photo host.
                    setReceiverPhoto(receiver.getJSONObject("photo").getJSONObject("profile").getString("url"));
                }
                if (!receiver.isNull("age")) {
                    setReceiverAge(receiver.getString("age"));
                }
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String getReceiverAge() {
        return receiverAge;
    }

    public void setReceiverAge(String receiverAge) {
        this.receiverAge = receiverAge;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Parses with the server format and stores the chat format. On any failure, including null
     * input, the raw value is stored unchanged.
     */
    public void setCreatedAt(String createdAt) {
        try {
            Date date = HLConst.formatForServer.parse(createdAt);
            this.createdAt = HLConst.formatForChat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.createdAt = createdAt;
        }
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhoto() {
        return receiverPhoto;
    }

    /**
     * The host prefix is always added, so a null argument yields a string ending in "null".
     */
    public void setReceiverPhoto(String receiverPhoto) {
        this.receiverPhoto = BuildConfig.server("http://photos.example/")+ receiverPhoto;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }
}
