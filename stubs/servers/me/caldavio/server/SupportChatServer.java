/*
 * Stand-in for the support chat's server (me.caldavio): the HTTP calls of NetworkRequest on
 * PORT+1 and the chat websocket (Java-WebSocket's server, Draft_10 as the client uses) on PORT+2,
 * where PORT is the one of the setting lovehunter.server. It keeps users, companies, threads,
 * messages, avatars and rate-prompt usages in memory; a support agent reads each message and
 * answers it.
 */
package me.caldavio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SupportChatServer {
    static final String AGENT_ID = "1";
    static final String AGENT_NAME = "Поддержка";
    static final String TECH_INFO = "[INFO]:CaldavioTechInfo#f78a4ea :";

    private static SupportChatServer running;

    private final ServerSocket http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Chat chat;
    private final ScheduledExecutorService agent = Executors.newSingleThreadScheduledExecutor();
    private final int port;

    private int lastUserId = 1, lastCompanyId = 0, lastThreadId = 0;
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, JsonObject> companies = new HashMap<>();
    private final Map<String, Integer> threads = new HashMap<>();
    private final Map<Integer, String> threadOwners = new HashMap<>();
    private final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<Map<String, String>> rateUsages = new ArrayList<>();
    /** Each open chat connection: its user id and thread id. */
    private final Map<WebSocket, String[]> connections = new HashMap<>();
    /** What by_apikey answers as a new company's rate-prompt settings ("stars"). */
    private final JsonObject stars = new JsonObject();

    /** Starts the stand-in for the setting's PORT (HTTP on PORT+1, websocket on PORT+2); again is a no-op. */
    public static synchronized SupportChatServer start(int port) throws Exception {
        if (running != null && running.port != port) stop();
        if (running == null) running = new SupportChatServer(port);
        return running;
    }

    /**
     * Starts the stand-in on the setting's PORT; with no setting yet, sets it to a free port of
     * this machine first (the app reads the setting once, so all tests of a run share it).
     */
    public static SupportChatServer startOnSetting() throws Exception {
        String setting = System.getProperty("lovehunter.server");
        if (setting == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                setting = "127.0.0.1:" + free.getLocalPort();
            }
            System.setProperty("lovehunter.server", setting);
        }
        return start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
    }

    public static synchronized void stop() throws Exception {
        if (running == null) return;
        running.http.close();
        running.pool.shutdownNow();
        running.chat.stop();
        running.agent.shutdownNow();
        running = null;
    }

    private SupportChatServer(int port) throws Exception {
        this.port = port;
        Map<String, String> agentUser = new HashMap<>();
        agentUser.put("name", AGENT_NAME);
        users.put(AGENT_ID, agentUser);
        BufferedImage face = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) face.setRGB(x, y, 0x43A047);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(face, "png", png);
        avatars.put(AGENT_ID, png.toByteArray());
        stars.addProperty("rate_choice", true);
        stars.addProperty("rate_stars", true);
        stars.addProperty("android_url", "market://details?id=ru.bralevan.lovehunter");
        stars.addProperty("rate_after_launch", 3);
        stars.addProperty("rate_after_days", 0);
        stars.addProperty("remind_after_days", 1);

        http = new ServerSocket(port + 1, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::serve);
        chat = new Chat(port + 2);
        chat.start();
        chat.started.await(10, TimeUnit.SECONDS);
    }

    /** The rate-prompt settings that companies get from now on. */
    public synchronized JsonObject stars() {
        return stars;
    }

    /** What the app sent of the user: its spec-params ("ext-id", "email") and push "token". */
    public synchronized Map<String, String> user(String id) {
        return new HashMap<>(users.getOrDefault(id, Collections.emptyMap()));
    }

    /** Drops each open chat connection, as a failing network does; gives how many it dropped. */
    public synchronized int drop() {
        List<WebSocket> open = new ArrayList<>(connections.keySet());
        for (WebSocket conn : open) conn.closeConnection(1006, "dropped");
        return open.size();
    }

    /** The rate-prompt usages posted to stats, as their form fields. */
    public synchronized List<Map<String, String>> rateUsages() {
        return new ArrayList<>(rateUsages);
    }

    // ---- HTTP ----

    private void serve() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                pool.execute(() -> exchange(socket));
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    /** One HTTP/1.1 request; header values are read as UTF-8, as the client writes them (e.g. app-name). */
    private void exchange(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in))
                headers.putIfAbsent(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String path = new URI(request[1]).getPath().replaceFirst("^/caldavio-server/", "");
            Object[] answer;
            synchronized (this) {
                answer = route(request[0], path, headers, body);
            }
            byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1]
                    : String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + answer[0] + " " + (answer[0].equals(200) ? "OK" : "Error")
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            o.write(out);
            o.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read())
            if (b != '\r') bytes.write(b);
        return bytes.toString("UTF-8");
    }

    private Object[] route(String method, String path, Map<String, String> headers, byte[] body) {
        String user = headers.get("user-id");
        Matcher m;
        if (method.equals("GET") && path.equals("rest/base-registration/")) {
            String id = Integer.toString(++lastUserId);
            users.put(id, new HashMap<>());
            return ok(id);
        }
        if (method.equals("GET") && path.equals("rest/companies/by_apikey/")) {
            String key = headers.get("apikey");
            if (key == null || key.isEmpty() || key.equals("null")) return new Object[]{403, "no api key"};
            JsonObject company = companies.get(key);
            if (company == null) {
                company = new JsonObject();
                company.addProperty("id", ++lastCompanyId);
                company.addProperty("name", String.valueOf(headers.get("app-name")));
                company.add("stars", stars.deepCopy());
                companies.put(key, company);
            }
            return ok(company.toString());
        }
        if (method.equals("POST") && (m = match("stats/companies/(\\d+)/stars-use/", path)) != null) {
            Map<String, String> usage = form(body);
            usage.put("company", m.group(1));
            usage.put("user", user);
            rateUsages.add(usage);
            return ok("");
        }
        if (!users.containsKey(user) && !path.startsWith("media/")) return new Object[]{401, "unknown user"};
        if (method.equals("POST") && path.equals("rest/user/dev-tokens/")) {
            users.get(user).put("token", form(body).get("token"));
            return ok("");
        }
        if (method.equals("POST") && (m = match("rest/users/([^/]+)/companies/(\\d+)/spec-params/", path)) != null) {
            if (!m.group(1).equals(user)) return new Object[]{403, "not this user"};
            users.get(user).putAll(form(body));
            return ok("");
        }
        if (method.equals("GET") && path.equals("chat/thread")) {
            String key = user + "/" + headers.get("company-id");
            Integer tid = threads.get(key);
            if (tid == null) {
                tid = ++lastThreadId;
                threads.put(key, tid);
                threadOwners.put(tid, user);
                messages.put(tid, new ArrayList<>());
            }
            return ok(tid.toString());
        }
        if (method.equals("GET") && (m = match("chat/(\\d+)/messages/", path)) != null) {
            int tid = Integer.parseInt(m.group(1));
            if (!user.equals(threadOwners.get(tid))) return new Object[]{404, "no such thread"};
            JsonArray list = new JsonArray();
            for (JsonObject msg : messages.get(tid)) list.add(msg);
            return ok(list.toString());
        }
        if (method.equals("GET") && (m = match("rest/users/([^/]+)/avatar", path)) != null) {
            if (!avatars.containsKey(m.group(1))) return new Object[]{404, "no avatar"};
            return ok("http://127.0.0.1:" + (port + 1) + "/caldavio-server/media/avatars/" + m.group(1) + ".png");
        }
        if (method.equals("GET") && (m = match("media/avatars/([^/]+)\\.png", path)) != null) {
            byte[] png = avatars.get(m.group(1));
            return png == null ? new Object[]{404, "no avatar"} : new Object[]{200, png};
        }
        if (method.equals("POST") && path.equals("rest/user/avatars/")) {
            byte[] png = filePart(body);
            if (png == null) return new Object[]{400, "no file"};
            avatars.put(user, png);
            return ok("");
        }
        return new Object[]{404, "not found"};
    }

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /** The fields of a form body (application/x-www-form-urlencoded), decoded. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The file of the avatar upload: after the part's headers, up to the closing boundary. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("Content-Type:"));
        int end = text.lastIndexOf("\r\n---CaldavioNetworkRequestBoundary--");
        if (start < 0 || end < start + 4) return null;
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    private static String now() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    private JsonObject message(String sender, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("uuid", UUID.randomUUID().toString());
        msg.addProperty("sender", sender);
        msg.addProperty("s_name", users.get(sender).getOrDefault("name", users.get(sender).getOrDefault("email", "Пользователь")));
        msg.addProperty("text", text);
        msg.addProperty("timestamp", now());
        msg.addProperty("status", 1);
        return msg;
    }

    private static JsonObject find(List<JsonObject> list, String uuid) {
        for (JsonObject msg : list)
            if (msg.get("uuid").getAsString().equals(uuid)) return msg;
        return null;
    }

    /** The agent's answer to a user's message. */
    static String answer(String text) {
        return "Здравствуйте! Мы получили ваше сообщение: «" + text.trim() + "». Чем ещё можем помочь?";
    }

    // ---- websocket: ws://host:PORT+2/{userId}/{threadId}/ ----

    private class Chat extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Chat(int port) {
            super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_10()));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Matcher m = match("/([^/]+)/(\\d+)/?", handshake.getResourceDescriptor());
            synchronized (SupportChatServer.this) {
                if (m == null || !m.group(1).equals(threadOwners.get(Integer.parseInt(m.group(2))))) {
                    conn.close(1008, "no such thread");
                    return;
                }
                connections.put(conn, new String[]{m.group(1), m.group(2)});
            }
        }

        @Override
        public void onMessage(WebSocket conn, String frame) {
            JsonObject in = new JsonParser().parse(frame).getAsJsonObject();
            synchronized (SupportChatServer.this) {
                String[] at = connections.get(conn);
                List<JsonObject> thread = messages.get(Integer.parseInt(at[1]));
                if (in.has("status")) {
                    // a read receipt for the agent's message
                    JsonObject msg = find(thread, in.get("uuid").getAsString());
                    if (msg != null) msg.addProperty("status", in.get("status").getAsInt());
                    return;
                }
                JsonObject msg = message(at[0], in.get("text").getAsString());
                thread.add(msg);
                JsonObject delivered = new JsonObject();
                delivered.addProperty("status", 1);
                delivered.addProperty("tid", in.get("tid").getAsString());
                delivered.addProperty("uuid", msg.get("uuid").getAsString());
                delivered.addProperty("timestamp", msg.get("timestamp").getAsString());
                conn.send(delivered.toString());
                if (!msg.get("text").getAsString().startsWith(TECH_INFO))
                    agent.schedule(() -> agentAnswers(conn, thread, msg), 1, TimeUnit.SECONDS);
            }
        }

        /** The agent reads the message (status 2) and answers it. */
        private void agentAnswers(WebSocket conn, List<JsonObject> thread, JsonObject msg) {
            synchronized (SupportChatServer.this) {
                msg.addProperty("status", 2);
                JsonObject read = new JsonObject();
                read.addProperty("status", 2);
                read.addProperty("uuid", msg.get("uuid").getAsString());
                JsonObject reply = message(AGENT_ID, answer(msg.get("text").getAsString()));
                thread.add(reply);
                if (!conn.isOpen()) return;
                conn.send(read.toString());
                JsonObject live = reply.deepCopy();
                live.remove("status");
                conn.send(live.toString());
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (SupportChatServer.this) {
                connections.remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
        }
    }
}
