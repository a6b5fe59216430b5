package ru.bralevan.lovehunter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.adapters.other.ChatAdapter;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.models.HLMessage;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.MessageResponseToHLMessage;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.MessageBodyResponse;

/**
 * One conversation. Extras: "chatId", the partner's "_id", "name" and "age", and the chat type
 * under HLConst.CHAT_TYPE_KEY; a chat opened from a caught prey or a notification has no type
 * and is one with a person met, unless the server lists it among the nearby-people chats. The
 * history comes from the server a page at a time (older pages above, when the list is scrolled
 * to its top), messages go out through the service's "send_message" broadcast, and the
 * partner's arrive from the socket through getMessageChat.
 */
public class ChatActivity extends AppCompatActivity {
    private static final String _TAG = "ChatActivity";

    /**
     * True while the chat is on screen; the socket's receivers then hand it the chat messages.
     */
    public static boolean isActive = false;
    /**
     * Set in onResume and never cleared, so this can refer to a chat that is paused or finished.
     */
    private static ChatActivity current;

    private String chatId;
    private String companionId;
    private String chatType;
    private final ArrayList<HLMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView list;
    private EditText messageEdit;
    /**
     * Number of the last page loaded. It stays 0 until the first page arrives.
     */
    private int page = 0;
    /**
     * Set while a page request is in flight, so onScroll does not request the same page twice.
     */
    private boolean loading;
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        companionId = intent.getStringExtra("_id");
        chatType = intent.getStringExtra(HLConst.CHAT_TYPE_KEY);
        // Until the server answers, the met type is assumed and sends use it. If the answer is
        // late, early messages may go out with that type.
        if (chatType == null) {
            chatType = HLConst.CHAT_WITH_PEOPLE_YOU_MET;
            RetrofitApiManager.getChats(HLConst.CHAT_WITH_PEOPLE_NEARBY).subscribe(chats -> {
                for (ChatResponse chat : chats) {
                    if (chat.get_id().equals(chatId)) chatType = HLConst.CHAT_WITH_PEOPLE_NEARBY;
                }
            }, throwable -> Log.e(_TAG, "getChats: " + throwable));
        }
        // A missing name or age extra shows as "null" in the title.
        setTitle(intent.getStringExtra("name") + ", " + intent.getStringExtra("age") + " " + getString(R.string.ages));

        list = (ListView) findViewById(R.id.chat_list);
        adapter = new ChatAdapter(this, messages);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often, layout passes included. Requiring a non-empty list keeps
                // it from requesting page 2 before page 1 has arrived.
                if (firstVisibleItem == 0 && totalItemCount > 0 && !loading && !lastPage) {
                    loadPage(page + 1);
                }
            }
        });
        messageEdit = (EditText) findViewById(R.id.chat_message_edit);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        // Page 1 is the newest. Older pages follow as the list reaches its top.
        loadPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    /**
     * Puts the page (1 is the newest) above the messages shown.
     */
    private void loadPage(int number) {
        loading = true;
        MessageResponseToHLMessage mapper = new MessageResponseToHLMessage();
        RetrofitApiManager.getChatMessages(chatId, number)
                .subscribe(responses -> {
                    List<HLMessage> older = new ArrayList<>();
                    for (MessageBodyResponse response : responses) {
                        HLMessage message = mapper.call(response);
                        // Own messages are recognised by sender id, so getSender() must be
                        // non-null.
                        message.setIsMyMessage(response.getSender().equals(RetrofitApiManager.getUserId()));
                        older.add(message);
                    }
                    page = number;
                    // An empty page marks the end of the history; no further page is requested.
                    lastPage = older.isEmpty();
                    adapter.addMoreItems(older, this);
                    // Page 1 jumps to the newest message. An older page keeps the view still: with
                    // 20 messages inserted above, position 20 is the message that was on top.
                    list.setSelection(number == 1 ? messages.size() - 1 : older.size());
                    loading = false;
                }, throwable -> {
                    Log.e(_TAG, "loadPage: " + throwable);
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Sends the typed text to the partner; an empty one is not sent.
     */
    private void send() {
        // Whitespace-only text counts as empty after trim.
        String text = messageEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Intent intent = new Intent("send_message");
        // The "sender_id" extra carries the partner's id; the service listening for "send_message"
        // does the sending.
        intent.putExtra("sender_id", companionId);
        intent.putExtra("message_edit", text);
        intent.putExtra(HLConst.CHAT_TYPE_KEY, chatType);
        sendBroadcast(intent);

        // Shown at once with the local time, without waiting for the server.
        HLMessage message = new HLMessage();
        message.setIsMyMessage(true);
        message.setText(text);
        message.setDate(HLConst.formatForServer.format(new Date()));
        messageEdit.setText("");
        addMessage(message);
    }

    private void addMessage(HLMessage message) {
        adapter.addMessage(message);
        // Posted to the UI thread because getMessageChat reaches this from the socket thread.
        runOnUiThread(() -> list.setSelection(messages.size() - 1));
    }

    /**
     * A message from the socket (its thread): args[0] is the message, with its sender's profile.
     * One of this chat shows at the bottom; one of another chat is notified.
     */
    public static void getMessageChat(Object... args) {
        // Read once, so the whole call works on one chat even if another resumes meanwhile.
        ChatActivity chat = current;
        try {
            HLMessage message = new HLMessage();
            message.initWithJSONDataFromNotification((JSONObject) args[0]);
            if (chat == null) {
                return;
            }
            // A chat without a chatId treats every message as belonging to another chat.
            if (chat.chatId == null || !chat.chatId.equals(message.getChatId())) {
                HLNotificationManager.setMessageNotification(chat, args);
                return;
            }
            message.setIsMyMessage(message.getSenderId().equals(RetrofitApiManager.getUserId()));
            chat.addMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
