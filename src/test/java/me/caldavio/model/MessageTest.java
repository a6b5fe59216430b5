package me.caldavio.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void jsonRoundTripKeepsTheMessageAndDropsTheFraction() {
        Message sent = new Message();
        sent.init();
        sent.setText("привет");
        sent.setSender("Анна");
        sent.setSender_id("42");
        // 123 ms past the second. After the round trip only whole seconds remain, so ...000123
        // becomes ...000000.
        sent.setTimestamp(new Date(1_600_000_000_123L));

        JsonObject json = sent.toJSONObject();
        // init() creates the tmpid, and the JSON has to carry it.
        assertEquals(sent.getTmpid(), json.get("tmpid").getAsString());

        Message received = new Message();
        received.parseJSON(json);
        assertEquals("привет", received.getText());
        assertEquals("Анна", received.getSender());
        assertEquals("42", received.getSender_id());
        assertEquals(sent.getTmpid(), received.getTmpid());
        assertEquals(1_600_000_000_000L, received.getTimestamp().getTime());
    }

    @Test
    public void serverFormatTakesTheNameFromSNameAndCountsAMissingStatusAsOne() {
        JsonObject json = new JsonObject();
        json.addProperty("sender", "7");
        json.addProperty("s_name", "Поддержка");
        json.addProperty("uuid", "u-1");
        json.addProperty("text", "Здравствуйте");
        // Server timestamps carry microseconds, and parseJSON must accept them.
        json.addProperty("timestamp", "2020-01-02T03:04:05.123456");

        Message message = new Message();
        message.parseJSON(json);
        assertEquals("7", message.getSender_id());
        assertEquals("Поддержка", message.getSender());
        assertEquals(1, message.getStatus());
        // The received-status reply echoes the uuid with status 2.
        assertEquals("{\"uuid\": \"u-1\", \"status\": 2}", message.generateRecievedStatus());
    }
}
