package ru.bralevan.lovehunter.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.AppService;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.VideoChatListModel;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.VoiceChatListFragment;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;
import rx.functions.Action0;

public class HLSocketManager {

    private static final String _TAG = HLSocketManager.class.getSimpleName();

    public interface SendExec {
        void sendMessage(Object... args);
    }

    public interface GetExec {
        void getMessage(Object... args);
    }

    private static Socket socket;
    private static List<Action0> onSocketInitiated = new ArrayList<>();

    private static void initSocket() {
        try {
            socket = IO.socket(BuildConfig.server("https://api.example/notify"));
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the socket on first use, using MainActivity's executor as the receiver for chat
     * messages, then connects if it is not already connected.
     */
    public static void startSocket() {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
    }

    /**
     * Same as startSocket(), but the given exec receives chat messages only when no socket exists
     * yet. An existing socket keeps the receiver it was built with.
     */
    public static void startSocket(GetExec exec) {
        if (socket == null) {
            setSocket(exec);
        }
        if (!socket.connected()) {
            socketConnect();
        }
    }

    public static void startSocketFromService() {
        if (socket == null) {
            setSocket(AppService.executor);
        }

        if (!socket.connected())
            socketConnect();
    }

    /**
     * Tears down any existing socket and builds a new one: registers every server event handler,
     * runs the queued initiated actions, and then connects. exec receives the args of both
     * "chat:message" and "chat:messageNear".
     */
    public static void setSocket(GetExec exec) {
        Log.w("socket", "begin setSocket(exec)");
        // Replacing a socket disconnects it and removes all of its handlers, so listeners added
        // through addSocketListener on the old socket are lost unless they were also queued as
        // initiated actions.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        initSocket();
        socket.on(Socket.EVENT_CONNECT, args -> {
            Log.w("socket", "connect success " + Arrays.toString(args));
            // The server identifies this connection by the user id sent in "init"; it is emitted
            // on every connect event, so a reconnect registers the user again.
            socket.emit("init", RetrofitApiManager.getUserId(), (Ack) args1 -> {
                Log.w("socket", "init success");
            });
        })
                .on("chat:message", args -> {
                    Log.w("socket", "chat:message success");
                    exec.getMessage(args);
                })
                .on("chat:messageNear", args -> {
                    Log.w("socket", "chat:message success");
                    exec.getMessage(args);
                })
                .on("chat:confirm", args -> {
                    Log.w("socket", "chat:confirm success");
                })
                .on("hunt:spotted", args -> {
                    Log.w("socket", "hunt:spotted success");
                    try {
                        // The whole payload is saved first, then the photo URL, built from
                        // photo.profile.url when the prey has a photo.
                        UsersLocalData.savePreyJSON(AppService.context, String.valueOf(args[0]));
                        JSONObject photo = ((JSONObject) args[0]).optJSONObject("photo");
                        if (photo != null && photo.optJSONObject("profile") != null)
                            UsersLocalData.saveJSONPhoto(AppService.context, BuildConfig.server("https://api.example/") + photo.getJSONObject("profile").getString("url"));
                        AppService.socketHuntSpotted(((JSONObject) args[0]));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                })
                .on("hunt:cancelConfirm", args -> {
                    Log.w("socket", "hunt:cancelConfirm");
                    MainActivity.updateGameScreen();

                })
                .on("hunt:startedMap", args -> {
                    Log.w("socket", "hunt:startedMap success");
                    // The map hunt has started: the prey's positions apply from its first one on.
                    UsersLocalData.savePreyLocationState(AppService.context, "yes");
                    AppService.socketStartedMap();
                })

                .on("hunt:murdered", args -> {
                    Log.w("socket", "hunt:murdered success");
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        Log.w("socket", "hunt:murdered " + data);
                        GameActivity.murdered(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                })
                .on("hunt:started", args -> {
                    Log.w("socket", "hunt:started success");
                    MainActivity.executorHunt();

                })
                .on("hunt:canceled", args -> {
                    Log.w("socket", "hunt:canceled");
                    GameActivity.showCanceledDialog();
                    MainActivity.updateGameScreen();

                    // Order matters here: the "stop_hunting" broadcast goes out, then
                    // "hunt:cancel" is emitted and location updates stop, then "sleep_hunt" is
                    // broadcast, and only after a 3-second timer is "hunt:start" sent again.
                    try {
                        HLApplication.appContext.sendBroadcast(new Intent("stop_hunting"));

                        cancelHunt();

                        HLApplication.appContext.sendBroadcast(new Intent("sleep_hunt"));

                        // restart the hunt after a short pause
                        Observable
                                .timer(3, TimeUnit.SECONDS)
                                .subscribe(aLong -> {
                                    Log.d(_TAG, "setSocket: restarting hunt");
                                    startHunt();
                                }, Throwable::printStackTrace);
                        HLNotificationManager.hideTargetNotification(HLApplication.appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .on("hunt:playMap", args -> {

                    AppService.socketPlayMap((JSONObject) args[0]);
                    UsersLocalData.savePreyLocationState(AppService.context, "yes");

                })
                .on("log:error", args -> {
                    try {
                        JSONObject objError = ((JSONObject) args[0]);

                        Log.e("socket", "log:error " + objError);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                })
                .on("init:success", args -> {
                    Log.w("socket", "init:success");
                })
                .on("init:socketExists", args -> {
                    Log.e("socket", "init:socketExists");
                    socketConnect();
                })
                .on("chats-voice:list:success", (args) -> {
                    Log.w("ddd", "chats-voice:list:success");
                    try {
                        Gson gson = new Gson();
                        List<VideoChatListModel> voiceChats = new ArrayList<>();
                        // An empty array skips the loop, but setListData is still called with an
                        // empty list so the fragment clears its previous data.
                        if (((JSONArray) args[0]).length() != 0) {
                            for (int i = 0; i < ((JSONArray) args[0]).length(); i++) {
                                VideoChatListModel voiceChat = gson.fromJson(((JSONArray) args[0]).get(i).toString(), VideoChatListModel.class);
                                // Only chats whose owner data is present and whose owner gender
                                // equals the current profile's sacrifice value are kept; entries
                                // with null owner data are dropped.
                                if (voiceChat.getOwnerData() != null && HLApplication.currentProfile.getSacrifice() == voiceChat.getOwnerData().getGender())
                                    voiceChats.add(voiceChat);
                            }
                        }
                        VoiceChatListFragment.setListData(voiceChats, AppService.context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on("chats-voice:connect:success", (args) -> {
                    Log.d(_TAG, "chats-voice:connect");
                    // args[0] is stored as the chat token and used together with the session id
                    // and origin saved earlier.
                    String token = String.valueOf(args[0]);
                    UsersLocalData.saveChatTOKEN(AppService.context, token);
                    String sessionId = UsersLocalData.getVideoSesionId(AppService.context);
                    String type = UsersLocalData.getOnVideoChatFrom(AppService.context);

                    VoiceChatListFragment.startVideoChat(token, sessionId, type);
                })
                .on("chats-voice:create:success", (args) -> {
                    Log.d(_TAG, "chats-voice:create");
                    String sessionId = String.valueOf(args[0]);

                    UsersLocalData.saveVideoSesionId(AppService.context, sessionId);
                    UsersLocalData.saveOnVideoChatFrom(AppService.context, "create");

                    connectToVideoChat(sessionId);
                })
                .on("chats-voice:delete:success", (args) -> {
                    Log.e(_TAG, "success");
                })
                .on("chats-voice:delete:error", (args) -> {
                    Log.e(_TAG, "error");
                });
        // Actions queued through addOnSocketInitiatedAction run after every handler above is
        // registered and before connect(), so listeners they add are attached before any event can
        // arrive. The list is not cleared here, so the same actions run again on every later
        // setSocket call and can attach a listener twice.
        for (Action0 action0 : onSocketInitiated) {
            action0.call();
        }
        socket.connect();
    }

    /**
     * Exceptions from creating or connecting the socket are logged and swallowed, so callers go on
     * as if the connect had been started.
     */
    public static void socketConnect() {
        try {
            Log.w("socket", "socketConnect");
            if (socket == null) {
                setSocket(MainActivity.executor);
            }
            socket.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void sendMessage(
            String message,
            String companionId,
            String chatType,
            SendExec exec) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        try {
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("receiverId", companionId);
            jsonMessage.put("messageBody", message);
            String socketEvent = "message:send";
            // Nearby chats use a different server event; every other chatType value goes through
            // "message:send". chatType must not be null.
            if (chatType.equals("CHAT_WITH_PEOPLE_NEARBY")) {
                socketEvent = "message:sendToNear";
            }
            socket.emit(socketEvent, jsonMessage, (Ack) (args) -> {
                Log.w("socket", "message:send success ");

                exec.sendMessage(args);

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void startHunt() {
        if (socket == null) {
            setSocket(MainActivity.executor);
            Log.v("socket", "socket is null in startHunt()");
        }
        if (!socket.connected()) {
            Log.v("socket", "socket is not connected in startHunt()");
            socketConnect();
        }
        // By this point setSocket has already run if the socket was null, so this check only
        // matters when socket creation itself failed.
        if (socket != null) {
            Log.w("socket", "startHunt action");
            socket.emit("hunt:start", null, (args) -> {
                Log.w("socket", "start hunt");
            });
        }
    }


    public static void scanHunt(double latitude, double longitude) {
        // Saves the state "hunt:scan" before anything is emitted.
        UsersLocalData.saveHuntState(AppService.context, "hunt:scan");
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "scanHunt button");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        socket.emit("hunt:scan", jsonObject, (Ack) (args) -> {
            Log.w("socket", "hunt:scan");
        });
    }

    public static void sleepHunt(double latitude, double longitude) {
        UsersLocalData.saveHuntState(AppService.context, "sleeping");
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "scanHunt button");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        socket.emit("hunt:sleep", jsonObject, (Ack) (args) -> {
            Log.w("socket", "hunt:sleep");
        });
    }

    public static void getList() {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        JSONObject jsonObject = new JSONObject();
        socket.emit("chats-voice:list", jsonObject, (Ack) (args) -> {
            Log.w("socket", "chat-voice:list");
        });
    }

    public static void createChat(String userId) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        // Only the raw userId string is emitted; the JSON object built here is never sent.
        JSONObject object = new JSONObject();
        try {
            object.put("User.Id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(_TAG, "chats-voice:create");
        socket.emit("chats-voice:create", userId, (Ack) (args) -> {
            Log.d(_TAG, "chats-voice:create");
        });
    }

    public static void connectToVideoChat(String sessionId) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        // Only the raw sessionId string is emitted; the JSON object built here is never sent.
        JSONObject object = new JSONObject();
        try {
            object.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.w("HLSocketManager", "chats-voice:connect");
        socket.emit("chats-voice:connect", sessionId, (Ack) (args) -> {
            Log.w("HLSocketManager", "chats-voice:connect");
        });
    }

    public static void deleteVideoChat(String sessionId) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        // Only the raw sessionId string is emitted; this object is never sent.
        JSONObject object = new JSONObject();
        try {
            object.put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        socket.emit("chats-voice:delete", sessionId, (Ack) (args) -> {
            Log.w("socket", "chats-voice:delete");
        });
    }

    public static void startMapHunt(Context mContext, double latitude, double longitude) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "startMapHunt button");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.w("socket", "json " + jsonObject);
        socket.emit("hunt:startMap", jsonObject, (Ack) (args) -> {
            Log.w("socket", "hunt:startMap");
        });
    }

    public static void playMap(Context mContext, double latitude, double longitude) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "playMap button");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        socket.emit("hunt:playMap", jsonObject, (Ack) (args) -> {
            Log.w("socket", "hunt:playMap");
        });
    }

    public static void cancelHunt(Context mContext) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "cancelHunt button");
        socket.emit("hunt:cancel", null, (args) -> {
            Log.w("socket", "hunt::cancel");
        });
        // Location updates stop right after the emit call, without waiting for the server's
        // acknowledgement.
        HLMyLocation.stopSubscribe();
    }

    public static void cancelHunt() {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "cancelHunt button");
        socket.emit("hunt:cancel", null, (args) -> {
            Log.w("socket", "hunt::cancel");
        });
        HLMyLocation.stopSubscribe();
    }

    public static void rejectHunt(String targetId) {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "rejectHunt button");
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("userId", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("hunt:reject", jsonMessage, (Ack) (args) -> {
            Log.w("socket", "hunt::reject");
        });
        HLMyLocation.stopSubscribe();
    }
    public static void sleepHunt() {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "sleepHunt button");
        socket.emit("hunt:sleep", null, (args) -> {
            Log.w("socket", "hunt::sleep");
        });
        HLMyLocation.stopSubscribe();
    }

    public static void finish() {
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        if (!socket.connected()) {
            socketConnect();
        }
        Log.w("socket", "sleepHunt button");
        socket.emit("hunt:finish", null, (args) -> {
            Log.w("socket", "hunt::sleep");
        });
    }

    public static void disconnect() {
        // Clearing the queued actions first means listeners that callers deferred are not
        // reattached when a socket is created later, including the one setSocket may create a few
        // lines below.
        onSocketInitiated.clear();
        // If no socket exists, calling disconnect creates one and starts connecting it, and then
        // disconnects it straight away.
        if (socket == null) {
            setSocket(MainActivity.executor);
        }
        Log.w("socket", "disconnect");
        socket.disconnect();
        socket.off();
        // Without its handlers the socket is of no more use: the next start builds a new one.
        socket = null;
        try {
            HLMyLocation.stopSubscribe();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void addOnSocketInitiatedAction(Action0 onSocketInitiated) {
        HLSocketManager.onSocketInitiated.add(onSocketInitiated);
    }

    public static void addSocketListener(final String event, final Emitter.Listener listener) {
        if (socket != null) {
            socket.on(event, listener);
        } else {
            // While no socket exists the listener is deferred and attached by the next setSocket;
            // the lambda reads the static field at that moment, so it binds to whichever socket
            // setSocket has just created.
            addOnSocketInitiatedAction(() -> socket.on(event, listener));
        }
    }

    /**
     * Removes every listener for this event, including the handlers setSocket registered for it.
     */
    public static void removeSocketListener(String event) {
        if (socket != null) {
            socket.off(event);
        }
    }

    public static void removeSocketListener(String event, Emitter.Listener listener) {
        if (socket != null) {
            socket.off(event, listener);
        }
    }
}
