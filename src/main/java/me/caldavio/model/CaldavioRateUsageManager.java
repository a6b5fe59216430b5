package me.caldavio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.caldavio.Caldavio;
import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.network.NetworkRequest;

import org.apache.http.entity.StringEntity;

/**
 * Keeps the list of rating prompt uses, mirrors it in shared preferences and posts unsent ones.
 */
public class CaldavioRateUsageManager {

    List<CaldavioRateUsage> usages = new ArrayList<>();

    public List<CaldavioRateUsage> getUsages(){
        return usages;
    }

    /**
     * Loading first means every stored but unsent usage is retried each time the manager is
     * created.
     */
    CaldavioRateUsageManager(){
        loadFromPhone();
        for (CaldavioRateUsage usage: usages){
            if (!usage.sent) {
                sendUsage(usage);
            }
        }
    }

    public CaldavioRateUsage generateUsage(CaldavioRateUsage.CaldavioRateActionResult action, String type, int rateCount){
        CaldavioRateUsage usage = new CaldavioRateUsage();
        usage.actionResult = action;
        usage.date = new Date();
        usage.starType = type;
        usage.rateCount = rateCount;
        // A usage counts as repeated whenever any earlier usage is in the list, sent or not.
        usage.repeated = usages.size() > 0;
        usage.sent = false;
        // starType must be non-null; any value other than "rate" takes the stars texts.
        if (usage.starType.equals("rate")){
            usage.headerText = Caldavio.getInstance().getRateHeaderText();
            usage.bodyText = Caldavio.getInstance().getRateBodyText();
        } else {
            usage.headerText = Caldavio.getInstance().getStarsHeaderText();
            usage.bodyText = Caldavio.getInstance().getStarsBodyText();
        }
        return usage;
    }
    /**
     * A missing, malformed or partly bad stored list leaves the current list unchanged, since one
     * bad entry aborts the whole parse.
     */
    public CaldavioRateUsageManager loadFromPhone() {
        Context context = Caldavio.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(
                "com.caldavio.caldavioLib", Context.MODE_PRIVATE);

        String json = sp.getString("CaldavioRateUsage", "");
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(json);
        try {
            usages = parseUsagesJSON(root.getAsJsonObject().get("usages").getAsJsonArray());
        } catch (Exception e) {
        }

        return this;
    }

    /**
     * The key and file name must match loadFromPhone, or saved usages are never found.
     */
    public void saveToPhone() {
        Context context = Caldavio.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(
                "com.caldavio.caldavioLib", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("CaldavioRateUsage", toJSONString());
        editor.apply();
    }

    public String toJSONString() {
        JsonObject res_json = new JsonObject();

        JsonArray usages = new JsonArray();
        usages.addAll(usagesJSONArray());
        res_json.add("usages", usages);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(res_json);
    }

    private JsonArray usagesJSONArray() {
        JsonArray usages = new JsonArray();
        for (CaldavioRateUsage usage : this.usages) {
            JsonObject msg = usage.toJSONObject();
            usages.add(msg);
        }
        return usages;
    }

    private ArrayList<CaldavioRateUsage> parseUsagesJSON(JsonArray input) {
        ArrayList<CaldavioRateUsage> res = new ArrayList<>();
        for (JsonElement json : input) {
            CaldavioRateUsage usage = new CaldavioRateUsage();
            usage.parseJSON(json);
            res.add(usage);
        }
        return res;
    }

    /**
     * Success only flips the in-memory flag; saveToPhone must run afterwards for it to persist,
     * otherwise the usage is sent again on next start.
     */
    public void sendUsage(final CaldavioRateUsage usage) {
        CallbackNetwork successCallback = new CallbackNetwork() {
            public void run() {
                usage.sent = true;
            }};
        CallbackNetwork failureCallback = new CallbackNetwork() {
            public void run() {
            }};
        HashMap<String, String> headers = new HashMap<>();

        headers.put("user-id", User.getInstance().getId());

        StringEntity strEntity = null;
        int partnerId = Partner.getInstance().getId();
        // With no partner id nothing is sent and the usage stays unsent.
        if (partnerId != 0) {
            try {
                String post = usage.getPostString();
                strEntity = new StringEntity(post, "UTF-8");
                strEntity.setContentType("application/x-www-form-urlencoded;");
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            NetworkRequest nr = new NetworkRequest();
            nr.httpSent("caldavio-server/stats/companies/" + Integer.toString(partnerId) + "/stars-use/",   "post", headers, strEntity, successCallback, failureCallback);

        }
    }
}
