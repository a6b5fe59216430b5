package me.caldavio.model;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import me.caldavio.fragments.CaldavioMessagesFragment;
import me.caldavio.model.utils.CallbackNetwork;
import me.caldavio.model.utils.CallbackCaldavio;
import me.caldavio.model.utils.MessageComparator;
import me.caldavio.network.NetworkRequest;
import ru.bralevan.lovehunter.BuildConfig;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Process-wide singleton holding one chat thread: its message list, the last own message delivered
 * and read, and the live websocket. Callbacks from the network and the socket's messages change it
 * on the main thread, with no locking.
 */
public class Thread {
    private static Thread ourInstance = new Thread();
    private ArrayList<Message> messages;
    private int id;
    private Message lastSended, lastSeen;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private WebSocketClient mWebSocketClient;
    private CaldavioMessagesFragment tmf;
    private boolean isSocketClosingByCommand, isSocketOpen;
    private String techInfo = "";


    private Thread(){

    }

    /**
     * Fetches the server history for the current thread id and merges it into messages, skipping
     * entries already present by uuid or a non-empty tmpid. Requires initThread or loadFromPhone
     * to have set id and messages.
     */
    public void loadHistory(final CallbackCaldavio cb){
        CallbackNetwork success = new CallbackNetwork() {
            @Override
            public void run() {
                JsonParser parser = new JsonParser();
                JsonElement root = parser.parse(new String(getResponseBody(), Charset.forName("UTF-8")));
                // A fresh Message per element is needed because each one is stored by reference in
                // messages.
                Message tmp_msg = new Message();
                for(JsonElement msg :root.getAsJsonArray()){
                    tmp_msg.parseJSON(msg);
                    addMsgIfNotExist(tmp_msg);
                    tmp_msg = new Message();
                }
                // Sorting before the scan makes lastSended and lastSeen end up as the latest own
                // message and the latest own message with status 2.
                Collections.sort(messages, new MessageComparator());
                for(Message msg : messages){
                    if(msg.getSender_id().equals(User.getInstance().getId())) {
                        lastSended = msg;
                        if(msg.getStatus()==2)
                            lastSeen = msg;
                    }
                }
                // The caller is told of success before the fragment refresh is posted.
                cb.setSuccess(true);
                cb.run();
                try{
                    showMsg();
                }catch (Exception e){}
            }
        };
        CallbackNetwork failure = new CallbackNetwork() {
            @Override
            public void run() {
                cb.setSuccess(false);
                cb.run();
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("user-id", User.getInstance().getId());
        NetworkRequest nr = new NetworkRequest();
        nr.httpSent("caldavio-server/chat/" + Integer.toString(id) +"/messages/",
                "get", headers, null, success, failure);
    }

    /**
     * Asks the server for the thread id for this user and partner; the response body must be a
     * plain decimal integer or parseInt throws inside the callback.
     */
    public void initThread(final CallbackCaldavio cb){
        CallbackNetwork success = new CallbackNetwork() {
            @Override
            public void run() {
                id = Integer.parseInt(new String(getResponseBody(), Charset.forName("UTF-8")));
                cb.setSuccess(true);
                cb.run();
            }
        };
        CallbackNetwork failure = new CallbackNetwork() {
            @Override
            public void run() {
                cb.setSuccess(false);
                cb.run();
            }
        };

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("user-id", User.getInstance().getId());
        headers.put("company-id", Integer.toString(Partner.getInstance().getId()));
        NetworkRequest nr = new NetworkRequest();
        nr.httpSent("caldavio-server/chat/thread", "get", headers, null, success, failure);
    }

    /**
     * Opens the socket for the current user and thread id. Any existing client is closed first;
     * its late onClose is not the current client's, so it does not start a reconnect.
     */
    public void connectWebSocket() {
        URI uri;
        try {
            uri = new URI(BuildConfig.server("wss://chat-service.example/") + User.getInstance().getId() +
                    "/" + Integer.toString(id)+"/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        if(mWebSocketClient != null){
            isSocketClosingByCommand = true;
            mWebSocketClient.close();
            isSocketClosingByCommand = false;
        }

        Map<String, String> headers = NetworkRequest.getBaseHeaders();

        mWebSocketClient = new WebSocketClient(uri, new Draft_10(), headers, 0) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // Pending techInfo is sent once per open as a marker message and then cleared;
                // messages carrying the marker are never added to the visible list.
                if(!techInfo.equals("")){
                    Message msg = new Message();
                    msg.setText("[INFO]:CaldavioTechInfo#f78a4ea :" + techInfo);
                    msg.setSender("Me");
                    msg.setSender_id(User.getInstance().getId());
                    msg.setTmpid(UUID.randomUUID().toString());
                    sendMessage(msg);
                    techInfo = "";
                }
                setSocketOpen(true);
            }

            // Handled on the main thread, where the list is read and changed everywhere else.
            @Override
            public void onMessage(final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JsonParser parser = new JsonParser();
                        JsonElement json = parser.parse(message);
                        if (!json.getAsJsonObject().has("status")) {
                            receiveMessage(json);
                        } else if (json.getAsJsonObject().get("status").getAsInt() == 1) {
                            messageWasDelivered(json);
                        } else if (json.getAsJsonObject().get("status").getAsInt() == 2) {
                            messageWasRead(json);
                        }

                        try{
                            showMsg();
                        } catch (Exception e){
                            System.out.println(e.getMessage());
                        }
                    }
                });
            }

            // An unknown uuid yields a detached new Message from getMessage, so the status change
            // is lost but lastSeen still points at it.
            private void messageWasRead(JsonElement json) {
                String uuid = json.getAsJsonObject().get("uuid").getAsString();
                Message readMsg = getMessage(uuid);
                readMsg.setStatus(2);
                lastSeen = readMsg;
            }

            // Delivery matches by the temporary id we sent, then replaces it with the server uuid
            // and clears tmpid so later lookups go by uuid.
            private void messageWasDelivered(JsonElement json) {
                String tid = json.getAsJsonObject().get("tid").getAsString();
                String uuid = json.getAsJsonObject().get("uuid").getAsString();
                Message deliveredMsg = getMessage(tid);
                deliveredMsg.setTmpid("");
                deliveredMsg.setUuid(uuid);
                deliveredMsg.setStatus(1);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Fractional seconds are cut off before parsing, e.g. "2020-01-02T03:04:05.678" is
                // parsed as "2020-01-02T03:04:05" in UTC.
                String[] parts = json.getAsJsonObject().get("timestamp").getAsString().split("\\.", -1);
                try {
                    deliveredMsg.setTimestamp(df.parse(parts[0]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastSended = deliveredMsg;
            }

            // Only messages from other senders are stored; they are marked read locally and a read
            // receipt is sent back at once.
            private void receiveMessage(JsonElement json) {
                Message msg = new Message();
                msg.parseJSON(json);
                if (!msg.getSender_id().equals(User.getInstance().getId())) {
                    msg.setStatus(2);
                    if(!msg.getText().contains("[INFO]:CaldavioTechInfo#f78a4ea :")) {
                        messages.add(msg);
                        notifyServerAboutMsgRead(msg);
                    }
                }
            }


            // An unexpected close of the current client reconnects immediately; a close we asked
            // for resets the flag. The reconnect happens before the open state is set to false.
            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (this != mWebSocketClient) {
                    return;
                }
                if(!isSocketClosingByCommand) {
                    connectWebSocket();
                    setSocketOpen(false);
                } else {
                    isSocketClosingByCommand = false;
                    setSocketOpen(false);
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println(e.toString());
            }
        };
        try {
            // A default SSL socket is supplied when the URI uses wss; from Android 7 on it checks
            // that the server's certificate names the host it connects to.
            if (uri.getScheme().equals("wss")) {
                SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SSLParameters params = socket.getSSLParameters();
                    params.setEndpointIdentificationAlgorithm("HTTPS");
                    socket.setSSLParameters(params);
                }
                mWebSocketClient.setSocket(socket);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mWebSocketClient.connect();
    }

    /**
     * lastSended and lastSeen are stored as indexes into messages, -1 when absent or not in the
     * list.
     */
    public String toJSONString(){
        JsonObject res_json = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.addAll(messagesJSONArray());
        res_json.add("messages", messages);
        res_json.addProperty("id", id);
        try{
            res_json.addProperty("lastSended", this.messages.indexOf(lastSended));
            res_json.addProperty("lastSeen", this.messages.indexOf(lastSeen));
        } catch (Exception e){
            e.printStackTrace();
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(res_json);
    }

    public void saveToPhone(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Thread", this.toJSONString());
        editor.apply();
    }

    /**
     * Any parse failure, including missing or empty stored data, resets id to 0 and messages to
     * empty. Marker messages are dropped on load, so stored indexes can point at a different
     * message or past the end; the latter falls into the same reset.
     */
    public void loadFromPhone(SharedPreferences sp){
        String json = sp.getString("Thread", "");
        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(json);
            this.id = root.getAsJsonObject().get("id").getAsInt();
            this.messages = parseMessagesJSON(root.getAsJsonObject().get("messages").getAsJsonArray());
            if(root.getAsJsonObject().has("lastSeen")) {
                int lastSeenIndex = root.getAsJsonObject().get("lastSeen").getAsInt();
                if (lastSeenIndex != -1)
                    this.lastSeen = this.messages.get(lastSeenIndex);
                else
                    lastSeen = null;
            }
            if(root.getAsJsonObject().has("lastSended")) {
                int lastSendedIndex = root.getAsJsonObject().get("lastSended").getAsInt();
                if (lastSendedIndex != -1)
                    this.lastSended = this.messages.get(lastSendedIndex);
                else
                    lastSended = null;
            }
        }catch (Exception e){
            this.id = 0;
            this.messages = new ArrayList<Message>();
        }

    }

    /**
     * Clears all state in memory and overwrites the stored copy with the empty thread. The socket
     * is closed and dropped; its late onClose is no longer the current client's.
     */
    public void deleteFromPhone(SharedPreferences sp) {
        this.messages = new ArrayList<Message>();
        this.id = 0;
        lastSended = null;
        lastSeen = null;
        if (mWebSocketClient != null)
            mWebSocketClient.close();
        mWebSocketClient = null;
        tmf = null;
        isSocketClosingByCommand = false;
        isSocketOpen = false;
        techInfo = "";
        this.saveToPhone(sp);
    }

    private JsonArray messagesJSONArray() {
        JsonArray messages = new JsonArray();
        for(Message m : this.messages){
            JsonObject msg = m.toJSONObject();
            messages.add(msg);
        }
        return messages;
    }

    private ArrayList<Message> parseMessagesJSON(JsonArray input){
        ArrayList<Message> res = new ArrayList<Message>();
        for(JsonElement json : input){
            Message msg = new Message();
            msg.parseJSON(json);
            if(!msg.getText().contains("[INFO]:CaldavioTechInfo#f78a4ea :"))
                res.add(msg);
        }
        return res;
    }

    /**
     * Matches either the server uuid or the temporary id. When nothing matches it returns a new
     * Message that is not in the list rather than null.
     */
    private Message getMessage(String uuid){
        for(Message m : messages){
            if(m.getUuid().equals(uuid))
                return m;
            if(m.getTmpid().equals(uuid))
                return m;
        }
        return new Message();
    }

    /**
     * If the socket is not yet connected the message is neither sent nor stored; the exception is
     * swallowed.
     */
    public void sendMessage(Message msg){
        try{
            mWebSocketClient.send(msg.msgToSend());
            if(!msg.getText().contains("[INFO]:CaldavioTechInfo#f78a4ea :")){
                messages.add(msg);
            }
            showMsg();
        }catch (NotYetConnectedException e){
        }
    }

    /**
     * Two messages count as the same if their uuids match, or their tmpids match and both are
     * non-empty. Empty tmpids are cleared ids and must not match each other.
     */
    private boolean containsMsg(Message message){
        for(Message msg : messages){
            boolean isUUIDEqual = false, isTMPUUIDEqual = false, isAnyTIDEmpty = true;
            if(msg.getUuid()!=null && message.getUuid()!=null)
                isUUIDEqual = msg.getUuid().equals(message.getUuid());
            if(msg.getTmpid()!=null && message.getTmpid()!=null) {
                isTMPUUIDEqual = msg.getTmpid().equals(message.getTmpid());
                if(!msg.getTmpid().equals("")&&!message.getTmpid().equals(""))
                    isAnyTIDEmpty = false;
            }
            if(isUUIDEqual || (isTMPUUIDEqual && !isAnyTIDEmpty))
                return true;
        }
        return false;
    }

    private void addMsgIfNotExist(Message message){
        if(!containsMsg(message))
            if(!message.getText().contains("[INFO]:CaldavioTechInfo#f78a4ea :")) {
                messages.add(message);
                notifyServerAboutMsgRead(message);
            }
    }

    /**
     * Read receipts are sent only for other senders' messages; send or refresh failures are
     * ignored.
     */
    private void notifyServerAboutMsgRead(Message msg){
        if(!msg.getSender_id().equals(User.getInstance().getId())) {

            try {
                mWebSocketClient.send(msg.generateRecievedStatus());
                showMsg();
            }catch (Exception e){
            }
        }
    }

    /**
     * Adapter refresh is posted to the main looper because socket and network callbacks arrive on
     * other threads. With no list attached by the time it runs (signed out), there is none to
     * refresh.
     */
    private void showMsg(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (tmf != null)
                    tmf.refreshAdapter();
            }
        };
        mainHandler.post(myRunnable);
    }

    public static Thread getInstance() {
        return ourInstance;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Message getLastSended() {
        return lastSended;
    }

    public void setLastSended(Message lastSended) {
        this.lastSended = lastSended;
    }

    public Message getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Message lastSeen) {
        this.lastSeen = lastSeen;
    }

    public WebSocketClient getmWebSocketClient() {
        return mWebSocketClient;
    }

    public void setmWebSocketClient(WebSocketClient mWebSocketClient) {
        this.mWebSocketClient = mWebSocketClient;
    }

    public CaldavioMessagesFragment getTmf() {
        return tmf;
    }

    public void setTmf(CaldavioMessagesFragment tmf) {
        this.tmf = tmf;
    }

    public boolean isSocketClosingByCommand() {
        return isSocketClosingByCommand;
    }

    public String getTechInfo() {
        return techInfo;
    }

    public void setTechInfo(String techInfo) {
        this.techInfo = techInfo;
    }

    public void setSocketClosingByCommand(boolean socketClosingByCommand) {
        isSocketClosingByCommand = socketClosingByCommand;
    }

    public boolean isSocketOpen() {
        return isSocketOpen;
    }

    /**
     * The event fires before the field changes, with old and new values passed explicitly; equal
     * values fire nothing.
     */
    public void setSocketOpen(boolean socketOpen) {
        changes.firePropertyChange("isSocketOpen", isSocketOpen, socketOpen);
        isSocketOpen = socketOpen;
    }
}
