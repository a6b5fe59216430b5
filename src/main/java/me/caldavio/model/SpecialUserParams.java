package me.caldavio.model;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.network.NetworkRequest;

import org.apache.http.entity.StringEntity;

/**
 * Holds the optional email and external id for a user and tracks whether the current values still
 * need posting; isSent is false only while a non-empty change is unsent.
 */
public class SpecialUserParams {

    private User user;
    private String extId;
    private String email;
    private boolean isSent;

    /**
     * Defaults are set before the user, so setSent(true) wins over nothing: a fresh instance never
     * reports pending data.
     */
    public SpecialUserParams(User user){
        setExtId("");
        setEmail("");
        setSent(true);
        setUser(user);
    }

    public void sendParams() {
        // Sends only when something changed and the user has an id; user must be non-null here.
        if (!isSent && !user.getId().equals("")) {
            CallbackNetwork successCallback = new CallbackNetwork() {public void run() {
                // Only the success path clears the pending flag, so a failed post is retried on
                // the next sendParams call.
                setSent(true);
            }};
            CallbackNetwork failureCallback = new CallbackNetwork() {public void run() {
                System.out.print("Special Params failed ");
            }};
            HashMap<String, String> headers = new HashMap<>();
            headers.put("user-id", user.getId());

            StringEntity strEntity = null;
            String data;
            // URL-encoded, as an email may hold "+" and an id "&" or "%".
            String emailField = "email=" + Uri.encode(this.email);
            String extIdField = "ext-id=" + Uri.encode(this.extId);
            // Empty or null values are left out of the form body; with both empty the body is "",
            // still posted.
            if (this.email == null || this.email.equals("")) {
                if (this.extId == null || this.extId.equals("")) {
                    data = "";
                } else {
                    data = extIdField;
                }
            } else {
                if (this.extId == null || this.extId.equals("")) {
                    data = emailField;
                } else {
                    data = emailField + "&" + extIdField;
                }
            }
            try {
                strEntity = new StringEntity(data, "UTF-8");
                strEntity.setContentType("application/x-www-form-urlencoded;");
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            NetworkRequest nr = new NetworkRequest();
            // A partner id of 0 means no partner is known, so nothing is posted and isSent stays
            // false.
            int partnerId = Partner.getInstance().getId();
            if (partnerId != 0){
                String url = "caldavio-server/rest/users/" + user.getId() + "/companies/" + partnerId + "/spec-params/";
                nr.httpSent(url,   "post", headers, strEntity, successCallback, failureCallback);
            }
        }
    }

    public void saveToPhone(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserSpecialParams", toJSONString());
        editor.apply();
    }

    /**
     * Clearing via the setters with "" never marks the params pending, then the explicit
     * setSent(true) plus save stores a cleared, sent state.
     */
    public void deleteFromPhone(SharedPreferences sp) {
        setExtId("");
        setEmail("");
        setSent(true);
        saveToPhone(sp);
    }

    /**
     * An empty or malformed stored value leaves the current fields unchanged, since both parse
     * paths swallow errors.
     */
    public SpecialUserParams loadFromPhone(SharedPreferences sp) {
        String json = sp.getString("UserSpecialParams", "");
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(json);
        try {
            fromJSONString(root);
        } catch (Exception e) {
        }

        return this;
    }

    public String toJSONString() {
        JsonObject res = new JsonObject();
        res.addProperty("ext-id", getExtId());
        res.addProperty("email", getEmail());
        res.addProperty("isSent", isSent());

        Gson gson = new GsonBuilder().create();
        return gson.toJson(res);
    }

    /**
     * Fields are assigned in order, so a missing "email" keeps the new extId but the old email and
     * isSent.
     */
    public SpecialUserParams fromJSONString(JsonElement root) {
        try {
            extId = root.getAsJsonObject().get("ext-id").getAsString();
            email = root.getAsJsonObject().get("email").getAsString();
            isSent = root.getAsJsonObject().get("isSent").getAsBoolean();
        } catch (Exception e) {
        }
        return this;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        // Only a change to a non-empty value makes the params pending; clearing never does. extId
        // must be non-null.
        if (!extId.equals(this.extId)) {
            if (!extId.equals("")) {
                setSent(false);
            }
        }
        this.extId = extId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Same rule as setExtId: a changed non-empty email marks the params pending; email must be
     * non-null.
     */
    public void setEmail(String email) {
        if (!email.equals(this.email)) {
            if (!email.equals("")) {
                setSent(false);
            }
        }
        this.email = email;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }
}
