package me.caldavio.model;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One recorded use of the rating prompt, stored locally and posted to the stats endpoint until
 * sent is true.
 */
public class CaldavioRateUsage {

    CaldavioRateActionResult actionResult;
    String starType;
    int rateCount;
    String device = "android";
    Date date;
    boolean repeated;
    boolean sent;
    String headerText;
    String bodyText;


    CaldavioRateUsage() {}

    public void parseJSON(JsonElement json) {
        String actionResultTmp = json.getAsJsonObject().get("action_result").getAsString();
        // Unknown action strings leave actionResult null, which later makes toJSONObject and
        // getPostString throw.
        switch (actionResultTmp){
            case "cancel": actionResult = CaldavioRateActionResult.cancel; break;
            case "support": actionResult = CaldavioRateActionResult.support; break;
            case "store": actionResult = CaldavioRateActionResult.store; break;
            case "later": actionResult = CaldavioRateActionResult.later; break;
        }

        starType = json.getAsJsonObject().get("star_type").getAsString();
        rateCount = json.getAsJsonObject().get("rate_count").getAsInt();
        repeated = json.getAsJsonObject().get("repeated").getAsBoolean();
        sent = json.getAsJsonObject().get("sent").getAsBoolean();
        // Usages stored before the texts were kept have none.
        if (json.getAsJsonObject().has("header_text")) {
            headerText = json.getAsJsonObject().get("header_text").getAsString();
            bodyText = json.getAsJsonObject().get("body_text").getAsString();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ts = json.getAsJsonObject().get("date").getAsString();
        // Drops fractional seconds, so "2020-01-02T03:04:05.123" parses as "2020-01-02T03:04:05";
        // the second parse retries the full text.
        String[] parts = ts.split("\\.",-1);

        try {
            date = df.parse(parts[0]);
        } catch (Exception e) {
            try {
                date = df.parse(ts);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * date and actionResult must be set; the stored action uses the enum's string value, which
     * parseJSON maps back by that same text.
     */
    public JsonObject toJSONObject() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String reportDate = df.format(date);

        JsonObject res = new JsonObject();
        res.addProperty("action_result", actionResult.getStringValue());
        res.addProperty("rate_count", rateCount);
        res.addProperty("date", reportDate);
        res.addProperty("repeated", repeated);
        res.addProperty("sent", sent);
        res.addProperty("star_type", starType);
        res.addProperty("header_text", headerText);
        res.addProperty("body_text", bodyText);
        return res;
    }

    public String getDateString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * The header and body texts are URL-encoded, as they may hold "&" or "=". repeated is sent as
     * "1" or an empty value.
     */
    public String getPostString() {
        String str = "star_type=" + starType + "&" +
                "rate_count=" + rateCount + "&" +
                "action=" + actionResult.getStringValue() + "&" +
                "device=" + device + "&" +
                "date=" + getDateString() + "&" +
                "repeated=" + (repeated ? "1" : "") + "&" +
                "header_text=" + Uri.encode(headerText) + "&" +
                "body_text=" + Uri.encode(bodyText);
        System.out.println(str);
        return str;
    }

    public enum CaldavioRateActionResult{
        cancel("cancel"),
        store("store"),
        support("support"),
        later("later");




        private final String value;

        CaldavioRateActionResult(String value) {
            this.value = value;
        }

        public String getStringValue() { return value; }
    }
}
