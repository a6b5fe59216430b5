package me.caldavio.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Rating prompt settings persisted as JSON; the colors are not part of the stored JSON and keep
 * their defaults after a reload.
 */
public class CaldavioRateData {
    boolean activatedStars;
    boolean activatedRate;
    int remindAfterDays;
    int rateAfterDays;
    int rateAfterLaunch;
    String androidUrl;
    private int rateBackgroundColor;
    private int rateTextColor;

    // constructor
    CaldavioRateData(){
        activatedRate = false;
        activatedStars = false;
        androidUrl = "";
        // Integer.MAX_VALUE thresholds mean the prompt and reminder are effectively never reached
        // until real settings arrive.
        rateAfterDays = Integer.MAX_VALUE;
        rateAfterLaunch = Integer.MAX_VALUE;
        remindAfterDays = Integer.MAX_VALUE;
        // Colors are ARGB ints with full alpha, 0xff in the top byte.
        rateBackgroundColor = 0xff007aff; // blue
        rateTextColor = 0xffffffff; // white
    }

    public String toJSONString() {
        JsonObject res = new JsonObject();
        res.addProperty("android_url", androidUrl);
        res.addProperty("rate_stars", activatedStars);
        res.addProperty("rate_choice", activatedRate);
        res.addProperty("rate_after_days", rateAfterDays);
        res.addProperty("rate_after_launch", rateAfterLaunch);
        res.addProperty("remind_after_days", remindAfterDays);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(res);
    }

    public void saveToPhone(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CaldavioRateData", toJSONString());
        editor.apply();
    }

    /**
     * Any missing or mistyped key resets every stored field to the constructor defaults, not just
     * the failing one, so partial data is never kept.
     */
    public CaldavioRateData fromJSONString(JsonElement root) {
        // get fields and store them in instance variables
        try {
            activatedRate = root.getAsJsonObject().get("rate_choice").getAsBoolean();
            activatedStars = root.getAsJsonObject().get("rate_stars").getAsBoolean();
            androidUrl = root.getAsJsonObject().get("android_url").getAsString();
            rateAfterDays = root.getAsJsonObject().get("rate_after_days").getAsInt();
            rateAfterLaunch = root.getAsJsonObject().get("rate_after_launch").getAsInt();
            remindAfterDays = root.getAsJsonObject().get("remind_after_days").getAsInt();

        } catch (Exception e) {
            activatedRate = false;
            activatedStars = false;
            androidUrl = "";
            rateAfterDays = Integer.MAX_VALUE;
            rateAfterLaunch = Integer.MAX_VALUE;
            remindAfterDays = Integer.MAX_VALUE;
        }
        return this;
    }

    /**
     * Nothing stored yields "" which parses to a non-object; fromJSONString then falls back to
     * defaults.
     */
    public CaldavioRateData loadFromPhone(SharedPreferences sp) {
        String json = sp.getString("CaldavioRateData", "");
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(json);
        try {
            fromJSONString(root);
        } catch (Exception e) {
        }

        return this;
    }

    public int getRateTextColor() {
        return rateTextColor;
    }

    public void setRateTextColor(int rateTextColor) {
        this.rateTextColor = rateTextColor;
    }

    public int getRateBackgroundColor() {
        return rateBackgroundColor;
    }

    public void setRateBackgroundColor(int rateBackgroundColor) {
        this.rateBackgroundColor = rateBackgroundColor;
    }

}
