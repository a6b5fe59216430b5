package ru.bralevan.lovehunter.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.bralevan.lovehunter.server.GameServer.Chat;
import ru.bralevan.lovehunter.server.GameServer.User;

import static ru.bralevan.lovehunter.server.GameServer.*;

/**
 * Stands in for the game server's socket.io namespace /notify: the client names its user with
 * "init", then hunts (start, spotted, map, meeting), chats and voice rooms run over events.
 */
class GameSocket {

    private interface Handler<T> {
        void on(User me, T data, AckRequest ack);
    }

    static void listen(SocketIONamespace ns) {
        ns.addEventListener("init", String.class, (client, id, ack) -> {
            synchronized (LOCK) {
                User u = users.get(id);
                if (u == null) {
                    client.sendEvent("log:error", Collections.singletonMap("message", "unknown user " + id));
                    return;
                }
                client.set("userId", id);
                u.client = client;
                if (ack.isAckRequested()) ack.sendAckData("ok");
                client.sendEvent("init:success");
            }
        });
        on(ns, "hunt:start", Object.class, (me, data, ack) -> scan(me));
        on(ns, "hunt:scan", Map.class, (me, data, ack) -> {
            setLocation(me, data);
            scan(me);
        });
        on(ns, "hunt:sleep", Object.class, (me, data, ack) -> {
            if (data instanceof Map) setLocation(me, (Map<?, ?>) data);
            end(me);
        });
        on(ns, "hunt:cancel", Object.class, (me, data, ack) -> {
            end(me);
            me.emit("hunt:cancelConfirm", null);
        });
        on(ns, "hunt:reject", Map.class, (me, data, ack) -> {
            me.rejected.add((String) data.get("userId"));
            end(me);
        });
        on(ns, "hunt:finish", Object.class, (me, data, ack) -> end(me));
        on(ns, "hunt:startMap", Map.class, (me, data, ack) -> {
            setLocation(me, data);
            if (me.partner == null) {
                me.emit("log:error", Collections.singletonMap("message", "no prey"));
                return;
            }
            me.p.put("status", "hunting");
            if (!(Boolean) me.p.get("unlimitedShots")) me.p.put("shots", Math.max(0, me.num("shots") - 1));
            me.emit("hunt:startedMap", null);
        });
        on(ns, "hunt:playMap", Map.class, (me, data, ack) -> {
            setLocation(me, data);
            User prey = me.partner == null ? null : users.get(me.partner);
            if (prey != null) {
                playMap(me, prey);
                playMap(prey, me);
            }
        });
        on(ns, "message:send", Map.class, (me, data, ack) -> send(me, data, ack, "CHAT_WITH_PEOPLE_YOU_MET"));
        on(ns, "message:sendToNear", Map.class, (me, data, ack) -> send(me, data, ack, "CHAT_WITH_PEOPLE_NEARBY"));
        on(ns, "chats-voice:list", Object.class, (me, data, ack) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> room : voiceRooms.values()) {
                Map<String, Object> r = new LinkedHashMap<>(room);
                r.remove("tokens");
                r.remove("members");
                r.put("ownerData", pub(users.get((String) room.get("owner"))));
                list.add(r);
            }
            me.emit("chats-voice:list:success", list);
        });
        on(ns, "chats-voice:create", String.class, (me, data, ack) -> me.emit("chats-voice:create:success", createRoom(me)));
        on(ns, "chats-voice:connect", String.class, (me, sessionId, ack) -> {
            String token = connect(me, sessionId);
            if (token == null) me.emit("log:error", Collections.singletonMap("message", "no voice room " + sessionId));
            else me.emit("chats-voice:connect:success", token);
        });
        on(ns, "chats-voice:delete", String.class, (me, sessionId, ack) -> {
            Map<String, Object> room = voiceRooms.get(sessionId);
            // The owner leaving ends the meeting; one who joined leaves it alone.
            if (room != null && me.id().equals(room.get("owner"))) {
                voiceRooms.remove(sessionId);
                me.emit("chats-voice:delete:success", sessionId);
            } else if (room != null && ((List<?>) room.get("members")).remove(me.id())) {
                me.emit("chats-voice:delete:success", sessionId);
            } else {
                me.emit("chats-voice:delete:error", sessionId);
            }
        });
        ns.addDisconnectListener(client -> {
            synchronized (LOCK) {
                User u = users.get((String) client.get("userId"));
                if (u != null && u.client == client) u.client = null;
            }
        });
    }

    /** Runs the handler for the user that the connection named in "init", and acknowledges. */
    private static <T> void on(SocketIONamespace ns, String event, Class<T> type, Handler<T> handler) {
        ns.addEventListener(event, type, (SocketIOClient client, T data, AckRequest ack) -> {
            synchronized (LOCK) {
                User me = users.get((String) client.get("userId"));
                if (me == null) {
                    client.sendEvent("log:error", Collections.singletonMap("message", event + " before init"));
                    return;
                }
                if (me.client != client) me.client = client;
                handler.on(me, data, ack);
                ack.sendAckData(me.p.get("status"));
            }
        });
    }

    private static void setLocation(User me, Map<?, ?> data) {
        if (data != null && data.get("lat") != null) {
            me.p.put("location", Arrays.asList(((Number) data.get("lng")).doubleValue(), ((Number) data.get("lat")).doubleValue()));
        }
    }

    /** The user looks for a prey: both must want each other's gender and age, within HUNT_RADIUS. */
    private static void scan(User me) {
        if (me.partner != null) return;
        me.p.put("status", "scanning");
        me.emit("hunt:started", null);
        for (User u : users.values()) {
            if (u != me && "scanning".equals(u.p.get("status")) && u.partner == null && wants(me, u) && wants(u, me)
                    && !me.rejected.contains(u.id()) && !u.rejected.contains(me.id())) {
                me.partner = u.id();
                u.partner = me.id();
                spotted(me, u);
                spotted(u, me);
                return;
            }
        }
    }

    private static boolean wants(User a, User b) {
        int age = age((String) b.p.get("dob"));
        return a.num("targetGender") == b.num("gender") && age >= a.num("ageRangeStart") && age <= a.num("ageRangeEnd")
                && a.loc() != null && b.loc() != null && distance(a.loc(), b.loc()) <= HUNT_RADIUS;
    }

    private static void spotted(User me, User prey) {
        me.p.put("status", "spotted");
        me.emit("hunt:spotted", pub(prey));
    }

    /** Tells me where the prey is; when they are within MEET_DISTANCE, the hunt ends in a chat. */
    static void playMap(User me, User prey) {
        if (prey.loc() == null || me.loc() == null) return;
        me.emit("hunt:playMap", Collections.singletonMap("location", prey.p.get("location")));
        if (distance(me.loc(), prey.loc()) <= MEET_DISTANCE && !"murdered".equals(me.p.get("status"))) {
            Chat chat = chatBetween("CHAT_WITH_PEOPLE_YOU_MET", me.id(), prey.id());
            for (User u : new User[]{me, prey}) {
                u.p.put("status", "murdered");
                u.p.put("chatId", chat.c.get("_id"));
                u.emit("hunt:murdered", Collections.singletonMap("chatId", chat.c.get("_id")));
            }
        }
    }

    /** Ends the user's hunt; a partner still in it is told the hunt was canceled. */
    static void end(User me) {
        me.p.put("status", "sleeping");
        User partner = me.partner == null ? null : users.get(me.partner);
        me.partner = null;
        if (partner != null && me.id().equals(partner.partner)) {
            partner.partner = null;
            boolean met = "murdered".equals(partner.p.get("status"));
            partner.p.put("status", partner.player ? "scanning" : met ? "murdered" : "sleeping");
            if (!met) partner.emit("hunt:canceled", null);
        }
    }

    private static void send(User me, Map<?, ?> data, AckRequest ack, String type) {
        User to = users.get((String) data.get("receiverId"));
        if (to == null) {
            me.emit("log:error", Collections.singletonMap("message", "no such user"));
            return;
        }
        Map<String, Object> message = send(me, to, type, String.valueOf(data.get("messageBody")));
        if (ack.isAckRequested()) ack.sendAckData(message);
    }

    /** Adds the message to the chat of that type between the two (made if none) and delivers it. */
    static Map<String, Object> send(User me, User to, String type, String body) {
        Chat chat = chatBetween(type, me.id(), to.id());
        Map<String, Object> message = addMessage(chat, me.id(), body);
        deliver(chat, me, message);
        return message;
    }

    /** A new voice room owned by the user; returns its session id. */
    static String createRoom(User me) {
        Map<String, Object> room = new LinkedHashMap<>();
        String sessionId = newId();
        room.put("_id", sessionId);
        room.put("sessionId", sessionId);
        room.put("owner", me.id());
        room.put("tokens", new ArrayList<String>());
        room.put("members", new ArrayList<String>());
        voiceRooms.put(sessionId, room);
        return sessionId;
    }

    /** The user joins the room (the owner rejoins); returns its token, or null without such a room. */
    static String connect(User me, String sessionId) {
        Map<String, Object> room = voiceRooms.get(sessionId);
        if (room == null) return null;
        String token = newId();
        @SuppressWarnings("unchecked") List<String> tokens = (List<String>) room.get("tokens");
        tokens.add(token);
        @SuppressWarnings("unchecked") List<String> members = (List<String>) room.get("members");
        if (!me.id().equals(room.get("owner")) && !members.contains(me.id())) members.add(me.id());
        return token;
    }

    /** The socket carries the message with the sender's public profile in place of its id. */
    static void deliver(Chat chat, User from, Map<String, Object> message) {
        String event = chat.c.get("type").equals("CHAT_WITH_PEOPLE_NEARBY") ? "chat:messageNear" : "chat:message";
        Map<String, Object> m = new LinkedHashMap<>(message);
        m.put("sender", pub(from));
        users.get(chat.other(from.id())).emit(event, m);
        from.emit("chat:confirm", m);
    }
}
