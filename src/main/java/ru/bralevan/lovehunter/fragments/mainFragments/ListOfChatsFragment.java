package ru.bralevan.lovehunter.fragments.mainFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.recyclerAdapters.ListOfChatsAdapter;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.models.HLConversation;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ChatResponseToHLConversation;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatResponse;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;
import rx.functions.Func1;

/**
 * Chat list for one chat type, refreshed on load, when the page becomes visible, and on each
 * matching socket event, which arrives through call().
 */
public class ListOfChatsFragment extends BaseFragment implements Emitter.Listener {
    private final static String _TAG = "ListOfChatsFragment";

    private RecyclerView friendsRecycler;
    /**
     * Each page (chat type) has its own adapter and list, replaced by its onCreateView, so its
     * initConversations feeds only that page's adapter.
     */
    private ListOfChatsAdapter friendsAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<HLConversation> friendsList;

    public boolean isActive = false;

    private View rootView;

    /**
     * Default type, replaced in onCreate by the "chatsType" argument, which newInstance must set
     * or chatsType becomes null there.
     */
    private String chatsType = "CHAT_WITH_PEOPLE_YOU_MET";

    public static ListOfChatsFragment newInstance(String chatType) {
        Bundle args = new Bundle();
        args.putString("chatsType", chatType);
        ListOfChatsFragment fragment = new ListOfChatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Socket and adapter callbacks can arrive off the main thread; the context must be an Activity
     * so the refresh runs on its UI thread.
     */
    public void updateChatsFromAnotherThread(Context mContext) {
        Log.d(_TAG, "updateChatsFromAnotherThread: chat:message");
        ((Activity) mContext).runOnUiThread(() -> updateChats());
    }

    /**
     * Does nothing before onCreateView has set rootView; the empty-list and error texts are shown
     * in the view's message_text. A load still running when the view goes is dropped with it.
     */
    private void updateChats() {
        if (rootView != null) {
            TextView messageText = (TextView) rootView.findViewById(R.id.message_text);
            Log.d(_TAG, "updateChats: ");
            subscription().add(RetrofitApiManager.getChats(chatsType)
                    .flatMap((List<ChatResponse> chatResponses) -> {
                        // Each response is converted one to one, so the list keeps the server's
                        // order until it is sorted.
                        Func1<ChatResponse, HLConversation> mapper = new ChatResponseToHLConversation();
                        List<HLConversation> conversations = new ArrayList<>();
                        for (ChatResponse chatResponse : chatResponses) {
                            conversations.add(mapper.call(chatResponse));
                        }
                        return Observable.just(conversations);
                    })
                    .subscribe(conversations -> {
                                // An empty result still reaches initConversations, so rows from an
                                // earlier load are cleared.
                                if (conversations.size() == 0) {
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(R.string.no_chats);
                                } else {
                                    messageText.setText(R.string.wait);
                                    messageText.setVisibility(View.GONE);
                                }
                                initConversations(new ArrayList<>(conversations), getActivity());
                            },
                            throwable -> {
                                // Errors are always shown to the user but logged only when a
                                // message is present.
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(R.string.error);
                                if (throwable == null || throwable.getMessage() == null) {
                                    return;
                                }
                                Log.e("getChats", throwable.getMessage());
                            }));
        }
    }

    /**
     * Marks conversations whose receiver id is in the locally stored banned set, then sorts in
     * place; friendsAdapter must already exist.
     */
    public void initConversations(ArrayList<HLConversation> conversations, Context context) {
        Set<String> banned = UsersLocalData.getBanned(context);
        for (HLConversation conversation : conversations) {
            if (banned.contains(conversation.getReceiverId())) {
                conversation.setBanned(true);
            }
        }

        // banned conversations go to the end of the list
        Collections.sort(conversations, (first, second) -> Boolean.valueOf(first.isBanned()).compareTo(Boolean.valueOf(second.isBanned())));

        friendsList = conversations;
        friendsAdapter.setListData(friendsList);
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        isActive = false;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        chatsType = getArguments().getString("chatsType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(_TAG, "onCreateView: ");
        View root = inflater.inflate(R.layout.fragment_main_friends, container, false);
        initAdapter();
        initRecycler(root);
        rootView = root;

        // Only one of the two events is subscribed, matching the type; the people-you-met list
        // also clears the stored unread flag.
        if (chatsType.equals("CHAT_WITH_PEOPLE_YOU_MET")) {
            HLSocketManager.addSocketListener("chat:message", this);
            UsersLocalData.saveHasUnreadMes(getActivity(), false);
        } else if (chatsType.equals("CHAT_WITH_PEOPLE_NEARBY")) {
            HLSocketManager.addSocketListener("chat:messageNear", this);
        }
        updateChats();
        // Opening the chat list resets the activity's unread counter and its display.
        MainActivity.unreadChatCnt = 0;
        ((MainActivity) getActivity()).setUnreadChatCounter();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed filters out calls made before the page is laid out, where the refresh would be
        // wasted or rootView not yet set.
        if (isVisibleToUser && isResumed()) {
            updateChats();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both events are removed whatever the type, so a socket event cannot refresh a fragment
        // with no view.
        HLSocketManager.removeSocketListener("chat:message", this);
        HLSocketManager.removeSocketListener("chat:messageNear", this);
    }

    /**
     * Rebuilt on each view creation so the adapter belongs to the current Activity.
     */
    private void initAdapter() {
        friendsList = new ArrayList<>();
        friendsAdapter = new ListOfChatsAdapter(
                getActivity(), friendsList,
                () -> updateChatsFromAnotherThread(getActivity())
        );
        friendsAdapter.chatType = chatsType;
    }

    @Override
    public void onResume() {
        super.onResume();
        HLHelper.hideKeyboard(getActivity());
    }

    private void initRecycler(View root) {
        friendsRecycler = (RecyclerView) root.findViewById(R.id.friends_main_recycler);
        friendsRecycler.setItemAnimator(new DefaultItemAnimator());
        friendsRecycler.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        friendsRecycler.setLayoutManager(layoutManager);
        friendsRecycler.setAdapter(friendsAdapter);
    }

    @Override
    public void call(Object... args) {
        updateChats();
    }
}
