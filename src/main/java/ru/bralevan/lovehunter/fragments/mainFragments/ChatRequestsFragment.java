package ru.bralevan.lovehunter.fragments.mainFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.MyChatRequestsRecyclerViewAdapter;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.interfaces.OnListItemInteractionListener;
import ru.bralevan.lovehunter.interfaces.OnRecyclerItemClickListener;
import ru.bralevan.lovehunter.models.NearItem;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.Invite;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A fragment representing a list of chat requests.
 */
public class ChatRequestsFragment extends Fragment implements OnListItemInteractionListener, OnRecyclerItemClickListener {
    private static final String _TAG = "ChatRequestsFragment";
    public static final String UPDATE_REQUEST_COUNTER = "UPDATE_REQUEST_COUNTER";

    private int mColumnCount = 1;

    private MyChatRequestsRecyclerViewAdapter adapter;

    private ArrayList<NearItem> requestList;

    private static final String ARG_COLUMN_COUNT = "column-count";

    public static class ChatRequestItem {

    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChatRequestsFragment() {
    }

    @SuppressWarnings("unused")
    public static ChatRequestsFragment newInstance(int columnCount) {
        ChatRequestsFragment fragment = new ChatRequestsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unused")
    public static ChatRequestsFragment newInstance() {
        return new ChatRequestsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatrequests_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A column count of 0 or 1 (or no arguments at all) gives a vertical list. Larger
            // values give a grid with that many columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter starts with an empty list. Data arrives only through updateRV, which
            // onViewCreated triggers after this view exists.
            ArrayList<NearItem> list = new ArrayList<>();
            adapter = new MyChatRequestsRecyclerViewAdapter(getActivity(), list);

            adapter.setInteractionListener(this);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateRV();
    }

    /**
     * Reloads the pending invites from the server and replaces the adapter data. It is called
     * again after every accept or deny, so the list and the activity counter reflect the server
     * state.
     */
    private void updateRV(){
        RetrofitApiManager.getListOfInvites()
                .map(invitesResponse -> {
                    List<NearItem> itemList = new ArrayList<>();

                    List<Invite> data = invitesResponse.getPendingInvites();
                    for(Invite item : data){
                        NearItem nearItem = new NearItem();
                        // A failure while copying one invite is logged, and the partly filled item
                        // is still added. One bad profile therefore never drops the whole list.
                        try {
                            nearItem.setInviteId(item.get_id());
                            if(item.getSenderProfile() != null){
                                nearItem.set_id(item.getSenderProfile().get_id());
                                nearItem.setNearAge(  "" + HLHelper.calculateAge(item.getSenderProfile().getDob()));
                                nearItem.setNearName(item.getSenderProfile().getName());
                                if(item.getSenderProfile().getPhoto() != null){
                                    nearItem.setNearPhoto(item.getSenderProfile().getPhoto().getProfile().getUrl());
                                }
                            }else{
                                nearItem.setNearAge("--");
                                nearItem.setNearName(getString(R.string.profile_deleted));
                            }

                        } catch (Exception e) {
                            Log.d(_TAG, "updateRV: item error");
                            e.printStackTrace();
                        }
                        itemList.add(nearItem);
                    }
                    return itemList;
                })
                .timeout(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(
                        nearItems -> {
                            // The cast holds because the map step above always builds an
                            // ArrayList. requestList stays null until the first successful load,
                            // so onAccept and onDeny assume a loaded list.
                            requestList = (ArrayList<NearItem>) nearItems;
                            adapter.setListData(requestList);
                            adapter.notifyDataSetChanged();
                            notifyActivity();
                        },
                        throwable -> {
                            Log.d(_TAG, "updateRV: error " + throwable.getMessage());
                            throwable.printStackTrace();
                        }
                );
    }

    /**
     * Pushes the current request count to the hosting activity. Any failure is swallowed, such as
     * a detached fragment or a host that is not MainActivity.
     */
    public void notifyActivity(){
        try{
            ((MainActivity)getActivity()).setChatRequestsCounter(requestList.size());
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Answers the invite at this adapter position with 1, then opens a chat with the sender the
     * server returns. The list is refreshed without waiting for the chat to be created.
     */
    @Override
    public void onAccept(int pos) {
        Log.d(_TAG, "onAccept: ");
        String inviteId  = requestList.get(pos).getInviteId();
        String inviterId = requestList.get(pos).get_id();
        // Both ids are read before the request, so a refresh arriving meanwhile cannot shift which
        // invite is answered.
        RetrofitApiManager.respondToChatInvite(inviteId, 1)
                .subscribe(
                        respondToChatInviteResponse -> {
                            Log.d(_TAG, "onAccept: responded to chat invite" + respondToChatInviteResponse.getMessage());

                            RetrofitApiManager.startNearChat(
                                    respondToChatInviteResponse.getData().getSender(),
                                    "",
                                    "CHAT_WITH_PEOPLE_NEARBY")
                                    .subscribe(
                                            messageResponse -> {
                                                Log.d(_TAG, "onAccept: create chat response");
                                            },
                                            throwable -> throwable.printStackTrace()
                                    );



                            updateRV();
                        },
                        throwable -> throwable.printStackTrace()
                );
    }

    /**
     * Answers the invite with 0. A failed request is logged and the list is left as it is.
     */
    @Override
    public void onDeny(int pos) {
        Log.d(_TAG, "onDeny: ");
        RetrofitApiManager.respondToChatInvite(requestList.get(pos).getInviteId(), 0)
                .subscribe(
                        respondToChatInviteResponse -> {
                            Log.d(_TAG, "onDeny: responded to chat invite " + respondToChatInviteResponse.getMessage());
                            updateRV();
                        },
                        throwable -> throwable.printStackTrace());
    }


    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }
}
