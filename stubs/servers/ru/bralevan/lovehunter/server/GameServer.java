package ru.bralevan.lovehunter.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stands in for the game's server (REST, socket.io namespace /notify and the uploaded photos), on
 * one port of 127.0.0.1, holding everything in memory.
 * <p>
 * API for tests and the start command (all static):
 * <ul>
 * <li>{@code int start(int port)}: starts on the port (0 picks a free one; again is a no-op), returns
 * the port; set {@code -Dlovehunter.server=127.0.0.1:PORT} for the app. {@code startOnSetting()}: on
 * the setting's PORT, setting it to a free port if unset: the tests of a run share that one server
 * (it binds the port again after a stop). {@code clear()} forgets everything;
 * {@code stop()} ends the server and forgets everything.</li>
 * <li>{@code String addPlayer(name, gender, lat, lng)}: another player (gender 0 man, 1 woman, looking
 * for the other gender, 25 years old, with a photo) scanning at that place; returns the id. A hunt
 * of a user who looks for that gender and age finds it within {@link #HUNT_RADIUS} metres.
 * {@code movePlayer(id, lat, lng)} moves it (its hunter sees it move on the map); {@code leave(id)}
 * ends its hunt (its hunter's hunt is canceled).</li>
 * <li>{@code addNews(title, body, slug)}, {@code addPlace(name, phone, website, address, lat, lng)}.</li>
 * <li>{@code smsVerification}: whether sign-up asks for an SMS code; {@code smsCode(phone)} is the
 * code "sent" to that phone; {@code password(phone)} the password sign-up issued to it.</li>
 * <li>{@code String command(String line)}: the same as text, for the start command:
 * {@code player NAME GENDER LAT LNG}, {@code move ID LAT LNG}, {@code leave ID}, {@code news TITLE|BODY|SLUG},
 * {@code place NAME|PHONE|WEBSITE|ADDRESS|LAT|LNG}, {@code sms PHONE}, {@code password PHONE}; the player ID with the app's user:
 * {@code say ID TEXT} writes in their chat (made if none), {@code invite ID} invites the user to chat,
 * {@code answer ID allow|deny} answers the user's invite, {@code meeting ID} opens a voice room,
 * {@code join ID} joins the user's room.</li>
 * </ul>
 * The app's service logs in with the saved phone and {@link #SERVICE_PASSWORD}; sign-up issues a
 * password of the server's own. The REST caller is the user named by the "userId" header.
 */
public class GameServer {

    public static final String SERVICE_PASSWORD = "YOUR_PASSWORD";
    public static final double HUNT_RADIUS = 5000, MEET_DISTANCE = 50, NEAR_RADIUS = 10000;
    public static final int FREE_SHOTS = 3;
    public static volatile boolean smsVerification;

    static final Object LOCK = new Object();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> invites = new LinkedHashMap<>();
    static final Map<String, Chat> chats = new LinkedHashMap<>();
    static final List<Map<String, Object>> news = new ArrayList<>();
    static final List<Map<String, Object>> places = new ArrayList<>();
    static final Map<String, Map<String, Object>> voiceRooms = new LinkedHashMap<>();
    static final Map<String, byte[]> photos = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();
    private static SocketIOServer server;
    private static int port;

    static class User {
        final Map<String, Object> p = new LinkedHashMap<>();
        final Set<String> rejected = new HashSet<>();
        final List<Map<String, Object>> purchases = new ArrayList<>();
        String partner;
        boolean player;
        SocketIOClient client;

        String id() {
            return (String) p.get("_id");
        }

        int num(String key) {
            return ((Number) p.get(key)).intValue();
        }

        double[] loc() {
            List<?> l = (List<?>) p.get("location");
            return l == null ? null : new double[]{((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue()};
        }

        void emit(String event, Object data) {
            if (client == null || !client.isChannelOpen()) return;
            if (data == null) client.sendEvent(event);
            else client.sendEvent(event, data);
        }
    }

    static class Chat {
        final Map<String, Object> c = new LinkedHashMap<>();
        final List<String> members;
        final List<Map<String, Object>> messages = new ArrayList<>();

        Chat(String type, String a, String b) {
            members = Arrays.asList(a, b);
            c.put("_id", newId());
            c.put("type", type);
            c.put("updatedAt", now());
        }

        String other(String id) {
            return members.get(0).equals(id) ? members.get(1) : members.get(0);
        }
    }

    public static int start(int wanted) {
        synchronized (LOCK) {
            if (server != null && (wanted == 0 || wanted == port)) return port;
            if (server != null) stop();
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(wanted == 0 ? freePort() : wanted);
            // binds again while the last run's connections on the port are in TIME_WAIT
            config.getSocketConfig().setReuseAddress(true);
            config.setMaxHttpContentLength(16 * 1024 * 1024);
            server = new SocketIOServer(config);
            server.setPipelineFactory(new SocketIOChannelInitializer() {
                @Override
                protected void addSocketioHandlers(ChannelPipeline pipeline) {
                    super.addSocketioHandlers(pipeline);
                    pipeline.addBefore(PACKET_HANDLER, "rest", new GameRest());
                }
            });
            GameSocket.listen(server.addNamespace("/notify"));
            server.start();
            port = config.getPort();
            return port;
        }
    }

    /**
     * Starts on the setting's PORT; with no setting yet, sets it to a free port first (the app reads
     * the setting once, so all tests of a run share it).
     */
    public static int startOnSetting() {
        String setting = System.getProperty("lovehunter.server");
        if (setting == null) {
            setting = "127.0.0.1:" + freePort();
            System.setProperty("lovehunter.server", setting);
        }
        return start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
    }

    public static void stop() {
        SocketIOServer running;
        synchronized (LOCK) {
            running = server;
            server = null;
        }
        // Outside LOCK: stopping waits for the connections' disconnect handlers, which take LOCK.
        if (running != null) running.stop();
        clear();
    }

    public static void clear() {
        synchronized (LOCK) {
            for (Map<?, ?> m : Arrays.asList(users, invites, chats, voiceRooms, photos, smsCodes)) m.clear();
            news.clear();
            places.clear();
            smsVerification = false;
        }
    }

    public static int port() {
        return port;
    }

    private static int freePort() {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String addPlayer(String name, int gender, double lat, double lng) {
        synchronized (LOCK) {
            Calendar dob = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            dob.add(Calendar.YEAR, -25);
            User u = newUser(name, "", String.valueOf(gender), format(dob.getTime()));
            u.player = true;
            u.p.put("targetGender", 1 - gender);
            u.p.put("status", "scanning");
            u.p.put("location", Arrays.asList(lng, lat));
            u.p.put("photo", savePhoto(u, "photo", placeholderPhoto(gender)));
            return u.id();
        }
    }

    public static void movePlayer(String id, double lat, double lng) {
        synchronized (LOCK) {
            User u = users.get(id);
            u.p.put("location", Arrays.asList(lng, lat));
            if (u.partner != null) GameSocket.playMap(users.get(u.partner), u);
        }
    }

    /** The player leaves its hunt: a hunter after it is told the hunt was canceled. */
    public static void leave(String id) {
        synchronized (LOCK) {
            GameSocket.end(users.get(id));
        }
    }

    public static void addNews(String title, String body, String slug) {
        synchronized (LOCK) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("_id", newId());
            n.put("title", title);
            n.put("body", body);
            n.put("slug", slug);
            n.put("visible", true);
            n.put("createdAt", now());
            news.add(0, n);
        }
    }

    public static void addPlace(String name, String phone, String website, String address, double lat, double lng) {
        synchronized (LOCK) {
            Map<String, Object> p = new LinkedHashMap<>();
            String id = newId();
            p.put("_id", id);
            p.put("id", id);
            p.put("name", name);
            p.put("phone", phone);
            p.put("website", website);
            Map<String, Object> latLng = new LinkedHashMap<>();
            latLng.put("lat", lat);
            latLng.put("lng", lng);
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("name", address);
            location.put("geometry", java.util.Collections.singletonMap("location", latLng));
            p.put("location", location);
            places.add(p);
        }
    }

    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return smsCodes.get(phone);
        }
    }

    public static String password(String phone) {
        synchronized (LOCK) {
            for (User u : users.values()) if (phone.equals(u.p.get("phone"))) return (String) u.p.get("password");
            return null;
        }
    }

    public static String command(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String[] a = w.length > 1 ? w[1].split(w[0].equals("news") || w[0].equals("place") ? "\\|" : "\\s+", w[0].equals("say") ? 2 : 0) : new String[0];
        switch (w[0]) {
            case "player":
                return addPlayer(a[0], Integer.parseInt(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "move":
                movePlayer(a[0], Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                return "ok";
            case "leave":
                leave(a[0]);
                return "ok";
            case "news":
                addNews(a[0], a[1], a[2]);
                return "ok";
            case "place":
                addPlace(a[0], a[1], a[2], a[3], Double.parseDouble(a[4]), Double.parseDouble(a[5]));
                return "ok";
            case "sms":
                return smsCode(a[0]);
            case "password":
                return password(a[0]);
            case "say": case "invite": case "answer": case "meeting": case "join":
                synchronized (LOCK) {
                    return chat(w[0], users.get(a[0]), appUser(), a);
                }
            default:
                return "unknown: " + line;
        }
    }

    /** The player plays the other side of the app's user's chats, chat requests and voice rooms. */
    private static String chat(String verb, User player, User user, String[] a) {
        switch (verb) {
            case "say": {
                String type = "CHAT_WITH_PEOPLE_YOU_MET";
                for (Chat chat : chats.values()) {
                    if (chat.members.contains(player.id()) && chat.members.contains(user.id())) type = (String) chat.c.get("type");
                }
                return (String) GameSocket.send(player, user, type, a[1]).get("chatId");
            }
            case "invite":
                return String.valueOf(GameRest.invite(player, user.id()));
            case "answer":
                for (Map<String, Object> invite : invites.values()) {
                    if (invite.get("sender").equals(user.id()) && invite.get("receiver").equals(player.id()) && "pending".equals(invite.get("status"))) {
                        return String.valueOf(GameRest.answer(player, (String) invite.get("_id"), a[1].equals("allow") ? 1 : 0).get("message"));
                    }
                }
                return "no invite from " + user.id();
            case "meeting":
                return GameSocket.createRoom(player);
            default:
                for (Map<String, Object> room : voiceRooms.values()) {
                    if (user.id().equals(room.get("owner"))) return GameSocket.connect(player, (String) room.get("sessionId"));
                }
                return "no voice room of " + user.id();
        }
    }

    /** The app's user: the last one signed up (not a player) with its socket open, else the last one. */
    private static User appUser() {
        User found = null;
        for (User u : users.values()) {
            if (!u.player && (found == null || found.client == null || u.client != null)) found = u;
        }
        return found;
    }

    // ---- the store, used under LOCK by GameRest and GameSocket

    static User newUser(String name, String phone, String gender, String dob) {
        User u = new User();
        String id = newId();
        u.p.put("_id", id);
        u.p.put("phone", phone);
        u.p.put("name", name);
        u.p.put("password", Long.toHexString(random.nextLong()));
        u.p.put("dob", dob);
        u.p.put("gender", Integer.parseInt(gender));
        u.p.put("targetGender", 1 - Integer.parseInt(gender));
        u.p.put("ageRangeStart", 18);
        u.p.put("ageRangeEnd", 65);
        u.p.put("timeStart", 8);
        u.p.put("timeEnd", 20);
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("love", true);
        target.put("friendship", false);
        target.put("flirtation", false);
        u.p.put("target", target);
        u.p.put("language", 0);
        u.p.put("shots", FREE_SHOTS);
        u.p.put("unlimitedShots", false);
        u.p.put("gcmId", "");
        u.p.put("fcmId", "");
        u.p.put("status", "sleeping");
        u.p.put("chatId", null);
        u.p.put("viewedTour", false);
        u.p.put("isVerified", !smsVerification);
        users.put(id, u);
        return u;
    }

    /** The user as the user sees itself. */
    static Map<String, Object> own(User u) {
        Map<String, Object> m = new LinkedHashMap<>(u.p);
        m.put("age", age((String) u.p.get("dob")));
        return m;
    }

    /** The user as others see it: no phone, password or tokens. */
    static Map<String, Object> pub(User u) {
        Map<String, Object> m = own(u);
        for (String k : new String[]{"phone", "password", "gcmId", "fcmId", "chatId"}) m.remove(k);
        return m;
    }

    static Map<String, Object> savePhoto(User u, String kind, byte[] png) {
        String url = "/images/users/" + u.id() + "_" + kind + "_" + Integer.toHexString(random.nextInt()) + ".png";
        photos.put(url, png);
        Map<String, Object> size = new LinkedHashMap<>();
        size.put("url", url);
        size.put("type", "image/png");
        size.put("size", png.length);
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(png));
            if (img != null) {
                size.put("width", img.getWidth());
                size.put("height", img.getHeight());
            }
        } catch (IOException ignored) {
        }
        return java.util.Collections.singletonMap("profile", size);
    }

    private static byte[] placeholderPhoto(int gender) {
        BufferedImage img = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(gender == 0 ? new Color(0x3F51B5) : new Color(0xE91E63));
        g.fillRect(0, 0, 150, 150);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    static Chat chatBetween(String type, String a, String b) {
        for (Chat chat : chats.values()) {
            if (chat.c.get("type").equals(type) && chat.members.contains(a) && chat.members.contains(b)) return chat;
        }
        Chat chat = new Chat(type, a, b);
        chats.put((String) chat.c.get("_id"), chat);
        return chat;
    }

    static Map<String, Object> addMessage(Chat chat, String sender, String body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", newId());
        m.put("chatId", chat.c.get("_id"));
        m.put("sender", sender);
        m.put("body", body);
        m.put("createdAt", now());
        chat.messages.add(m);
        chat.c.put("updatedAt", m.get("createdAt"));
        return m;
    }

    /** The chat as the user sees it: the other member as receiver, and the last message. */
    static Map<String, Object> chatFor(Chat chat, String me) {
        Map<String, Object> m = new LinkedHashMap<>(chat.c);
        User other = users.get(chat.other(me));
        m.put("receiver", other == null ? null : pub(other));
        m.put("lastMessage", chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1));
        return m;
    }

    static int age(String dob) {
        try {
            Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            born.setTime(formatter().parse(dob));
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Metres between two [lon, lat] points. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, random.nextLong());
    }

    static String randomCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return formatter().format(date);
    }

    private static SimpleDateFormat formatter() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
