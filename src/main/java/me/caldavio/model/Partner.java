package me.caldavio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;

import me.caldavio.Caldavio;
import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.model.utils.CallbackCaldavio;
import me.caldavio.network.NetworkRequest;

/**
 * Singleton for the partner app's API key, identity and rating configuration, stored in
 * SharedPreferences.
 */
public class Partner {

    public static final String SEND_MESSAGE_RATE = "caldavio.send_rate";
    public static final String SEND_MESSAGE_STARS = "caldavio.send_stars";
    private static Partner ourInstance;
    private int id;
    private String apikey;
    private String appName;
    private String name;
    private boolean isVerified;
    private CaldavioRateUsageManager rateUsages;
    private CaldavioRateData rateData;

    //Singleton
    public static Partner getInstance() {
        // Created lazily and without synchronization; the first call loads the stored state.
        if (ourInstance == null) {
            ourInstance = new Partner();
            ourInstance.loadFromPhone(Caldavio.getInstance().getContext().getSharedPreferences("com.caldavio.caldavioLib",Context.MODE_PRIVATE));
        }
        return ourInstance;
    }

    public Partner validateApiKey(final CallbackCaldavio callback) {
        CallbackNetwork success = new CallbackNetwork() {
            @Override
            public void run() {
                // Runs in the success callback; a missing "id", "name" or "stars" field throws
                // after the object is marked verified, and the callback is not run.
                Partner.this.setVerified(true);
                String response = new String(getResponseBody(),Charset.forName("UTF-8"));
                JsonElement root = new JsonParser().parse(response);
                id = root.getAsJsonObject().get("id").getAsInt();
                name = root.getAsJsonObject().get("name").getAsString();
                rateData = new CaldavioRateData().fromJSONString(root.getAsJsonObject().get("stars"));
                // Kept for the rate prompt's check at the next launch.
                saveToPhone(Caldavio.getInstance().getContext().getSharedPreferences("com.caldavio.caldavioLib", Context.MODE_PRIVATE));
                // Token and device parameters are sent only after the key is accepted.
                User.getInstance().sendToken();
                User.getInstance().sendSpecParams();
                callback.setSuccess(true);
                callback.run();
            }
        };
        CallbackNetwork failure = new CallbackNetwork() {
            @Override
            public void run() {
                callback.setSuccess(false);
                callback.run();
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("apikey",apikey);
        headers.put("app-name", getAppName());
        NetworkRequest nr = new NetworkRequest();
        nr.httpSent("caldavio-server/rest/companies/by_apikey/", "get", headers, null, success, failure);
        return this;
    }

    /**
     * appName, isVerified and rate data are not part of this JSON; rate data is stored separately
     * by saveToPhone.
     */
    public String toJSONString() {
        JsonObject res = new JsonObject();
        res.addProperty("name", name);
        res.addProperty("apikey", apikey);
        res.addProperty("id", id);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(res);
    }

    //Guardamos la partner.
    public void saveToPhone(SharedPreferences sp) {
        //Guardamos la partner
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Partner", toJSONString());
        editor.apply();
        //Guardamos los rate usages
        rateUsages.saveToPhone();
        //Guardamos los rate data
        rateData.saveToPhone(sp);

    }

    public Partner loadFromPhone(SharedPreferences sp) {
        String json = sp.getString("Partner","");
        // On first run the stored value is "", and the try block then falls to the defaults; the
        // apikey stays as it was.
        JsonElement root = new JsonParser().parse(json);
        try {
            id = root.getAsJsonObject().get("id").getAsInt();
            apikey = root.getAsJsonObject().get("apikey").getAsString();
            name = root.getAsJsonObject().get("name").getAsString();
            rateData = new CaldavioRateData();
            rateData.loadFromPhone(sp);
            rateUsages = new CaldavioRateUsageManager();
        } catch (Exception e) {
            id = 0;
            name = "";
            rateData = new CaldavioRateData();
            rateUsages = new CaldavioRateUsageManager();
        }
        return this;
    }

    public void deleteFromPhone(SharedPreferences sp) {
        id = 0;
        apikey = "";
        appName = "";
        name = "";
        isVerified = false;
        rateData = new CaldavioRateData();
        rateUsages = new CaldavioRateUsageManager();
        rateUsages.getUsages().clear();
        // Persists the cleared state, so the next loadFromPhone finds an empty partner.
        saveToPhone(sp);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
        // Every assignment starts a network validation whose result is ignored.
        validateApiKey(new CallbackCaldavio() {
            @Override
            public void run() {
                //Nothing to do here!
            }
        });
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    //Methods of standard stars

    public int getLaunchUntilPromptCount() {
        return rateData.rateAfterLaunch;
    }

    public int getDaysUntilPromptCount() {
        return rateData.rateAfterDays;
    }

    public int getDaysBeforeRemindCount() {
        return rateData.remindAfterDays;
    }
    public Uri getMarketUrl() {
        // Falls back to a fixed store URL when the partner has none set.
        return rateData.androidUrl != null && !rateData.androidUrl.equals("")? Uri.parse(rateData.androidUrl) : Uri.parse("market://details?id=com.google.android.apps.maps");
    }

    /**
     * Returns the message to send when overlay is called to open a stars rate activity.
     * @return a random choice of rate or stars message if both are toggled ON,
     *         rate message if only rate is toggled ON,
     *         stars message if only stars is toggled ON,
     *         null if rate and stars are toggled OFF
     */
    public String openRateStarsMessage() {
        // The value is used as an intent extra key; null when both rate and stars are off.
        return rateData.activatedRate && rateData.activatedStars ? getRandomMessage() : rateData.activatedRate ? SEND_MESSAGE_RATE : rateData.activatedStars ? SEND_MESSAGE_STARS : null;
    }

    private String getRandomMessage() {
        int coin = new Random().nextInt(2);
        return coin == 0 ? SEND_MESSAGE_RATE : SEND_MESSAGE_STARS;
    }

    //Methods of usages
    public CaldavioRateUsageManager getRateUsages() {
        return rateUsages;
    }

    //rateData getter
    public CaldavioRateData getRateData() {
        return rateData;
    }



}
