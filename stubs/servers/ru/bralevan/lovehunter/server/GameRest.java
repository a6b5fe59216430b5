package ru.bralevan.lovehunter.server;

import com.google.gson.Gson;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.bralevan.lovehunter.server.GameServer.Chat;
import ru.bralevan.lovehunter.server.GameServer.User;

import static ru.bralevan.lovehunter.server.GameServer.*;

/**
 * Stands in for the game server's REST routes (those RetrofitApiManager calls) and its photo
 * files; a Netty handler placed before netty-socketio's, which get every /socket.io request.
 */
class GameRest extends ChannelInboundHandlerAdapter {

    private static final Gson gson = new Gson();
    private static final List<String> EDITABLE = Arrays.asList("name", "dob", "gender", "targetGender", "ageRangeStart",
            "ageRangeEnd", "language", "timeRangeStart", "timeRangeEnd", "viewedTour", "gcmId", "fcmId", "target",
            "timeStart", "timeEnd", "timeStartOffset", "timeEndOffset");

    /** An answer other than 200 with a JSON body. */
    private static class Reply extends RuntimeException {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        FullHttpResponse response;
        try {
            String path = new QueryStringDecoder(request.uri()).path().replaceAll("/+", "/");
            byte[] photo;
            synchronized (LOCK) {
                photo = request.method() == HttpMethod.GET ? photos.get(path) : null;
            }
            if (photo != null) {
                response = response(HttpResponseStatus.OK, photo, "image/png");
            } else {
                String body;
                int status = 200;
                try {
                    synchronized (LOCK) {
                        body = gson.toJson(route(request, path));
                    }
                } catch (Reply reply) {
                    status = reply.status;
                    body = gson.toJson(java.util.Collections.singletonMap("message", reply.getMessage()));
                } catch (RuntimeException e) {
                    status = 500;
                    body = gson.toJson(java.util.Collections.singletonMap("message", String.valueOf(e)));
                }
                response = response(HttpResponseStatus.valueOf(status), body.getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=utf-8");
            }
        } finally {
            ReferenceCountUtil.release(request);
        }
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    private static FullHttpResponse response(HttpResponseStatus status, byte[] body, String type) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, body.length);
        response.headers().set(HttpHeaderNames.CONNECTION, "close");
        return response;
    }

    private Object route(FullHttpRequest request, String path) {
        String method = request.method().name();
        String route = method + " " + path;
        Map<String, Object> form = form(request);
        switch (route) {
            case "GET /settings":
                return java.util.Collections.singletonMap("smsVerification", smsVerification);
            case "POST /users":
                return register(form);
            case "POST /auth/login":
                return login(form);
            case "POST /auth/code":
                return checkCode(form);
        }
        User me = users.get(request.headers().get("userId"));
        if (me == null) throw new Reply(401, "unknown user");
        switch (route) {
            case "GET /users/me":
                return own(me);
            case "PUT /users/me":
                return edit(me, json(request));
            case "POST /users/me/location":
                me.p.put("location", json(request).get("location"));
                return own(me);
            case "POST /users/me/photo":
            case "POST /users/me/photoOriginal": {
                String kind = path.substring("/users/me/".length());
                Object file = form.get(kind);
                if (!(file instanceof byte[])) throw new Reply(400, "no " + kind);
                me.p.put(kind, savePhoto(me, kind, (byte[]) file));
                return own(me);
            }
            case "GET /hunt/state": {
                if (me.partner == null) throw new Reply(404, "no prey");
                return pub(users.get(me.partner));
            }
            case "POST /payments": {
                me.purchases.add(form);
                return own(me);
            }
            case "GET /users/near":
                return near(me);
            case "GET /invites":
                return invitesOf(me, "receiver");
            case "GET /invites/outgoing":
                return invitesOf(me, "sender");
            case "POST /invites":
                return invite(me, (String) form.get("receiver"));
            case "GET /chats": {
                String type = new QueryStringDecoder(request.uri()).parameters().get("type").get(0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Chat chat : chats.values()) {
                    if (chat.c.get("type").equals(type) && chat.members.contains(me.id())) list.add(chatFor(chat, me.id()));
                }
                list.sort(Comparator.comparing((Map<String, Object> c) -> (String) c.get("updatedAt")).reversed());
                return list;
            }
            case "POST /chats/messages":
                return messages(me, json(request));
            case "GET /news":
                return news;
            case "GET /places":
                return places;
        }
        if (method.equals("POST") && path.startsWith("/invites/")) {
            return answer(me, path.substring("/invites/".length()), Integer.parseInt((String) form.get("answer")));
        }
        if (method.equals("POST") && path.startsWith("/chats/")) {
            Map<String, Object> body = json(request);
            User other = users.get((String) body.get("slug"));
            if (other == null) throw new Reply(404, "no such user");
            Chat chat = chatBetween(path.substring("/chats/".length()), me.id(), other.id());
            String text = (String) body.get("message");
            if (text != null && !text.isEmpty()) GameSocket.deliver(chat, me, addMessage(chat, me.id(), text));
            return chatFor(chat, me.id());
        }
        throw new Reply(404, "no route " + route);
    }

    private Object register(Map<String, Object> form) {
        String phone = (String) form.get("phone");
        for (User u : users.values()) {
            if (phone.equals(u.p.get("phone"))) throw new Reply(409, "phone already registered");
        }
        User u = newUser((String) form.get("name"), phone, (String) form.get("gender"), (String) form.get("dob"));
        if (smsVerification) smsCodes.put(phone, randomCode());
        return own(u);
    }

    private Object login(Map<String, Object> form) {
        for (User u : users.values()) {
            if (!u.player && u.p.get("phone").equals(form.get("phone"))
                    && (SERVICE_PASSWORD.equals(form.get("password")) || u.p.get("password").equals(form.get("password")))) {
                return own(u);
            }
        }
        throw new Reply(401, "wrong phone or password");
    }

    private Object checkCode(Map<String, Object> form) {
        String phone = (String) form.get("phone");
        if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(form.get("code"))) throw new Reply(403, "wrong code");
        for (User u : users.values()) {
            if (phone.equals(u.p.get("phone"))) {
                smsCodes.remove(phone);
                u.p.put("isVerified", true);
                return own(u);
            }
        }
        throw new Reply(404, "no such user");
    }

    private Object edit(User me, Map<String, Object> changes) {
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            if (!EDITABLE.contains(e.getKey())) continue;
            Object v = e.getValue();
            // Gson reads every JSON number as a double: keep whole numbers whole.
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).intValue();
            me.p.put(e.getKey(), v);
        }
        return own(me);
    }

    private Object near(User me) {
        List<Map<String, Object>> list = new ArrayList<>();
        double[] here = me.loc();
        for (User u : users.values()) {
            if (u != me && u.loc() != null && (here == null || distance(here, u.loc()) <= NEAR_RADIUS)) list.add(pub(u));
        }
        return list;
    }

    private Object invitesOf(User me, String side) {
        List<Map<String, Object>> all = new ArrayList<>(), pending = new ArrayList<>();
        for (Map<String, Object> invite : invites.values()) {
            if (!invite.get(side).equals(me.id())) continue;
            Map<String, Object> i = new LinkedHashMap<>(invite);
            User sender = users.get((String) invite.get("sender"));
            i.put("senderProfile", sender == null ? null : pub(sender));
            all.add(i);
            if ("pending".equals(invite.get("status"))) pending.add(i);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("allInvites", all);
        reply.put("pendingInvites", pending);
        return reply;
    }

    static Map<String, Object> invite(User me, String receiver) {
        if (!users.containsKey(receiver)) throw new Reply(404, "no such user");
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map<String, Object> invite : invites.values()) {
            if (invite.get("sender").equals(me.id()) && invite.get("receiver").equals(receiver)) {
                reply.put("code", 208);
                reply.put("message", "already invited");
                return reply;
            }
            if (invite.get("sender").equals(receiver) && invite.get("receiver").equals(me.id())) {
                reply.put("code", 200);
                reply.put("message", "you are invited by this user");
                return reply;
            }
        }
        Map<String, Object> invite = new LinkedHashMap<>();
        invite.put("_id", newId());
        invite.put("sender", me.id());
        invite.put("receiver", receiver);
        invite.put("status", "pending");
        invite.put("createdAt", now());
        invites.put((String) invite.get("_id"), invite);
        reply.put("code", 201);
        reply.put("message", "invite sent");
        return reply;
    }

    static Map<String, Object> answer(User me, String id, int answer) {
        Map<String, Object> invite = invites.get(id);
        if (invite == null || !invite.get("receiver").equals(me.id())) throw new Reply(404, "no such invite");
        invite.put("status", answer == 1 ? "allow" : "deny");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("message", answer == 1 ? "invite accepted" : "invite denied");
        reply.put("data", invite);
        return reply;
    }

    /** Pages of 20 counted from the newest (page 1), each oldest first. */
    private Object messages(User me, Map<String, Object> request) {
        Chat chat = chats.get((String) request.get("chatId"));
        if (chat == null || !chat.members.contains(me.id())) throw new Reply(404, "no such chat");
        int page = request.get("page") == null ? 1 : ((Number) request.get("page")).intValue();
        int end = Math.max(0, chat.messages.size() - (page - 1) * 20);
        return chat.messages.subList(Math.max(0, end - 20), end);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(FullHttpRequest request) {
        Map<String, Object> map = gson.fromJson(request.content().toString(StandardCharsets.UTF_8), Map.class);
        return map == null ? new HashMap<>() : map;
    }

    /** Form fields as strings, uploaded files as bytes. */
    private static Map<String, Object> form(FullHttpRequest request) {
        Map<String, Object> form = new HashMap<>();
        String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
        if (request.method() != HttpMethod.POST || type == null || type.startsWith("application/json")) return form;
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(request);
        try {
            for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                if (data instanceof FileUpload) form.put(data.getName(), ((FileUpload) data).get());
                else if (data instanceof Attribute) form.put(data.getName(), ((Attribute) data).getValue());
            }
        } catch (java.io.IOException e) {
            throw new Reply(400, e.getMessage());
        } finally {
            decoder.destroy();
        }
        return form;
    }
}
