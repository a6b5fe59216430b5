package me.caldavio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import me.caldavio.Caldavio;
import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.model.utils.CallbackCaldavio;
import me.caldavio.network.NetworkRequest;

import org.apache.http.entity.StringEntity;

/**
 * Process-wide singleton for the local user. The constructor loads the stored copy, so Caldavio
 * must have a context before first use.
 */
public class User {
    private static User ourInstance = new User();
    private String id;
    private String token;
    private String pathToAvatar;
    private boolean tokenWasSent;
    private boolean avatarSent;
    private SpecialUserParams specParams;

    public static User getInstance() {
        return ourInstance;
    }

    private User() {
        id = "";
        token = "";
        tokenWasSent = false;
        pathToAvatar = "";
        // avatarSent starts true so a fresh user with no avatar path does not try to upload one
        // after registration.
        avatarSent = true;
        specParams = new SpecialUserParams(this);
        SharedPreferences sp = Caldavio.getInstance().getContext().getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE);
        this.loadFromPhone(sp);
    }


    /**
     * Registers a new user and stores the returned id as plain UTF-8 text. After telling the
     * caller, it sends the special params and retries a pending avatar upload.
     */
    public void registration(final CallbackCaldavio cb) {
        CallbackNetwork successCallback = new CallbackNetwork() {
            @Override
            public void run() {
                getInstance().setId(new String(getResponseBody(), Charset.forName("UTF-8")));
                cb.setSuccess(true);
                cb.run();
                sendSpecParams();
                if(!avatarSent){
                    Caldavio.getInstance().saveNewAvatar(pathToAvatar);
                }
            }
        };

        CallbackNetwork failureCallback = new CallbackNetwork() {
            @Override
            public void run() {
                cb.setSuccess(false);
                cb.run();
            }
        };

        HashMap<String, String> headers = new HashMap<String, String>();
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity("", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NetworkRequest nr = new NetworkRequest();
        nr.httpSent("caldavio-server/rest/base-registration/", "get", headers, strEntity, successCallback, failureCallback);
    }

    public String toJSONString() {
        JsonObject res = new JsonObject();
        res.addProperty("id", id);
        res.addProperty("token", token);
        res.addProperty("tokenWasSent", tokenWasSent);
        res.addProperty("pathToAvatar", pathToAvatar);
        res.addProperty("avatarSent", avatarSent);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(res);
    }


    public void saveToPhone(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("User", this.toJSONString() );
        editor.apply();
        if(specParams != null)
            specParams.saveToPhone(sp);
    }



    /**
     * Missing or malformed stored data leaves the current fields unchanged because the exception
     * is ignored. A stored token only replaces an in-memory token that is empty or equal, so a
     * token set earlier in this process survives the load.
     */
    public User loadFromPhone(SharedPreferences sp){
        String json = sp.getString("User", "");
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(json);
        try {
            this.id = root.getAsJsonObject().get("id").getAsString();
            String tmp_token = root.getAsJsonObject().get("token").getAsString();
            if(this.token.equals(tmp_token) || this.token.equals(""))
                this.token = tmp_token;
            this.tokenWasSent = root.getAsJsonObject().get("tokenWasSent").getAsBoolean();
            this.avatarSent = root.getAsJsonObject().get("avatarSent").getAsBoolean();
            this.pathToAvatar = root.getAsJsonObject().get("pathToAvatar").getAsString();
        } catch (Exception e){

        }
        specParams.loadFromPhone(sp);
        specParams.setUser(this);
        return this;
    }

    public void deleteFromPhone(SharedPreferences sp) {
        this.id = "";
        this.token = "";
        this.tokenWasSent = false;
        specParams.deleteFromPhone(sp);
        pathToAvatar = "";
        // As for a fresh instance: with no avatar path, a later registration uploads none.
        avatarSent = true;
        this.saveToPhone(sp);
    }

    /**
     * Empty tokens are ignored. A token other than the one held is sent anew.
     */
    public void setDeviceToken(String token){
        if(!token.equals("")){
            if(!token.equals(this.token))
                tokenWasSent = false;
            this.token = token;
            sendToken();
        }
    }

    /**
     * Sends the device token once both id and token are non-empty and it was not sent before. It
     * is skipped without retry while the partner id is 0.
     */
    public void sendToken(){
        if(id!= null && token != null) {
            if (!(id.equals("") || token.equals("") || tokenWasSent)) {
                CallbackNetwork successCallback = new CallbackNetwork() {
                    @Override
                    public void run() {
                        getInstance().setTokenWasSent(true);
                    }
                };

                CallbackNetwork failureCallback = new CallbackNetwork() {
                    @Override
                    public void run() {
                        getInstance().setTokenWasSent(false);
                    }
                };

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("user-id", getId());
                StringEntity strEntity = null;
                int partnerId = Partner.getInstance().getId();
                if(partnerId!=0){
                    try {
                        // The token is put into the form body without URL encoding.
                        strEntity = new StringEntity("token=" + token + "&type=android&company_id=" + partnerId, "UTF-8");
                        strEntity.setContentType("application/x-www-form-urlencoded;");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    NetworkRequest nr = new NetworkRequest();
                    nr.httpSent("caldavio-server/rest/user/dev-tokens/", "post", headers, strEntity, successCallback, failureCallback);
                }
            }
        }
    }

    /**
     * avatarSent stays false until the upload succeeds, so registration can retry it with the
     * stored path.
     */
    public void sendAvatar(String pathToAvatar){
        setPathToAvatar(pathToAvatar);
        setAvatarSent(false);

        Runnable success = new Runnable() {
            @Override
            public void run() {
                setAvatarSent(true);
            }
        };

        Runnable failure = new Runnable() {
            @Override
            public void run() {
                setAvatarSent(false);
            }
        };

        AvatarManager.getInstance().saveNewAvatar(pathToAvatar, success, failure);
    }

    /**
     * Special params are persisted straight away, under the same preferences name the constructor
     * reads.
     */
    public void setEmail(String email){
        specParams.setEmail(email);
        Context c = Caldavio.getInstance().getContext();
        specParams.saveToPhone(c.getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE));
    }

    public void setExtId(String extId){
        specParams.setExtId(extId);
        Context c = Caldavio.getInstance().getContext();
        specParams.saveToPhone(c.getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE));
    }

    public void sendSpecParams(){
        specParams.sendParams();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenWasSent() {
        return tokenWasSent;
    }

    public void setTokenWasSent(boolean tokenWasSent) {
        this.tokenWasSent = tokenWasSent;
    }

    public String getPathToAvatar() {
        return pathToAvatar;
    }

    public void setPathToAvatar(String pathToAvatar) {
        this.pathToAvatar = pathToAvatar;
    }

    public boolean isAvatarSent() {
        return avatarSent;
    }

    public void setAvatarSent(boolean avatarSent) {
        this.avatarSent = avatarSent;
    }
}
