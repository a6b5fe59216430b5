package ru.bralevan.lovehunter.fragments.mainFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.other.NearAdapter;
import ru.bralevan.lovehunter.fragments.BaseFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.interfaces.OnRecyclerItemClickListener;
import ru.bralevan.lovehunter.models.NearItem;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.NearResponseToNearItems;
import ru.bralevan.lovehunter.network.retrofit.model.Invite;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatInviteResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.network.retrofit.model.responses.RespondToChatInviteResponse;
import ru.bralevan.lovehunter.otherLibraries.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

/**
 * Shows nearby profiles in a pull-to-refresh list. Tapping a profile either explains the existing
 * invite between the two users or offers to send a new chat invite.
 */
public class NearFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerItemClickListener {
    private static final String _TAG = "NearFragment";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView nearRecycler;
    /**
     * These are static, so they are shared by every instance of this fragment. initAdapter
     * replaces the adapter each time a view is created.
     */
    private static NearAdapter nearAdapter;
    private static ArrayList<NearItem> nearList;
    private List<Invite> outgoingInvites;
    private List<Invite> incomingInvites;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_near, container, false);
        refreshLayout = root.findViewById(R.id.near_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // The adapter must exist before initRecycler attaches it. The list starts empty and
        // updateRV fills it.
        initAdapter(new ArrayList<>());
        initRecycler(root);
        updateRV();
        return root;
    }

    private void updateRV() {
        Log.d(_TAG, "updating RV");
        refreshLayout.setRefreshing(true);
        // combineLatest emits only after both the nearby list and a fresh location have each
        // emitted once. The 10 second timeout covers both and is scheduled on the main thread. An
        // error or timeout hands over to onUpdateError.
        Observable.combineLatest(RetrofitApiManager.getNear(),
                HLMyLocation.getSingleLocation(getActivity()),
                (profileResponses, location) -> {
                    List<NearItem> itemList = new ArrayList<>();
                    // Each profile is mapped together with the same location, which the mapper
                    // receives as its second argument.
                    Func2<ProfileResponse, android.location.Location, NearItem> mapper = new NearResponseToNearItems();
                    for (ProfileResponse profileResponse : profileResponses) {
                        itemList.add(mapper.call(profileResponse, location));
                    }
                    return itemList;
                }).timeout(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(nearItems -> {
                    // This cast holds because the combiner above always builds an ArrayList.
                    // onItemClick indexes this same list by adapter position, so it must stay the
                    // list given to the adapter.
                    nearList = (ArrayList<NearItem>) nearItems;
                    nearAdapter.setListData(nearList);
                    nearAdapter.notifyDataSetChanged();
                    // An empty result hides the list but keeps its space in the layout.
                    if (nearAdapter.getItemCount() > 0)
                        nearRecycler.setVisibility(View.VISIBLE);
                    else
                        nearRecycler.setVisibility(View.INVISIBLE);
                    // The spinner is stopped on both success and error so the pull-to-refresh
                    // gesture works again.
                    refreshLayout.setRefreshing(false);
                }, throwable -> {
                    refreshLayout.setRefreshing(false);
                    Log.d(_TAG, "updateRV: error " + throwable.getMessage());
                    throwable.printStackTrace();
                    // Only the first failure falls back. onUpdateError itself does not retry
                    // again.
                    onUpdateError();
                });

        // The invite lists load in parallel with the list and are not awaited. Until they arrive,
        // the lookups below return null, so a tap treats the user as not invited.
        loadOutgoingInvites();
        loadIncomingInvites();

    }

    // Retries the list with the last known location instead of a fresh one
    private void onUpdateError() {
        Observable.combineLatest(RetrofitApiManager.getNear(), HLMyLocation.getLastKnownLocation(),
                (profileResponses, location) -> {
                    List<NearItem> itemList = new ArrayList<>();
                    Func2<ProfileResponse, android.location.Location, NearItem> mapper = new NearResponseToNearItems();
                    for (ProfileResponse profileResponse : profileResponses) {
                        itemList.add(mapper.call(profileResponse, location));
                    }
                    return itemList;
                }).timeout(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(nearItems -> {
                    nearList = (ArrayList<NearItem>) nearItems;
                    nearAdapter.setListData(nearList);
                    nearAdapter.notifyDataSetChanged();
                    if (nearAdapter.getItemCount() > 0)
                        nearRecycler.setVisibility(View.VISIBLE);
                    else
                        nearRecycler.setVisibility(View.INVISIBLE);
                    refreshLayout.setRefreshing(false);
                }, throwable -> {
                    refreshLayout.setRefreshing(false);
                    Log.d(_TAG, "updateRV: error 2" + throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    private void initAdapter(ArrayList<NearItem> data) {
        nearAdapter = new NearAdapter(getActivity(), data);
        nearAdapter.setClickListener(this);
    }

    private void initRecycler(View root) {
        nearRecycler = root.findViewById(R.id.near_recycler);
        nearRecycler.setItemAnimator(new DefaultItemAnimator());
        nearRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        nearRecycler.setLayoutManager(layoutManager);
        nearRecycler.setAdapter(nearAdapter);
    }

    private void loadOutgoingInvites() {
        RetrofitApiManager.getListOfOutgoingInvites()
                .subscribe(invitesResponse -> {
                    outgoingInvites = invitesResponse.getAllInvites();

                }, throwable -> {
                    throwable.printStackTrace();
                });

    }

    /**
     * Returns the first outgoing invite whose receiver equals id, or null when none matches or the
     * list has not loaded yet.
     */
    private Invite findInviteByReceiverId(String id) {
        if (outgoingInvites!=null)
            for (Invite invite : outgoingInvites) {
                if (invite.getReceiver().equals(id))
                    return invite;
            }
        return null;
    }

    private void loadIncomingInvites() {
        RetrofitApiManager.getListOfInvites()
                .subscribe(invitesResponse -> {
                    incomingInvites = invitesResponse.getAllInvites();

                }, throwable -> {
                    throwable.printStackTrace();
                });

    }

    /**
     * Returns the first incoming invite whose sender equals id, or null when none matches or the
     * list has not loaded yet.
     */
    private Invite findInviteBySenderId(String id) {
        if (incomingInvites!=null)
            for (Invite invite : incomingInvites) {
                if (invite.getSender().equals(id))
                    return invite;
            }
        return null;
    }

    /**
     * Returns true whenever any invite exists between the two users in either direction, and shows
     * why. Returns false only when neither list holds a match. Incoming invites are checked before
     * outgoing ones.
     */
    private boolean checkIfAlreadyInvited(String id) {
        boolean result = true;
        Invite incoming = findInviteBySenderId(id);
        if (incoming!=null) {
            int answerState;
            // Any unrecognised status maps to -1. That shows nothing, but the method still returns
            // true, so no new invite is offered.
            switch (incoming.getStatus()) {
                case "pending": answerState = 0; break;
                case "allow": answerState = 1; break;
                case "deny": answerState = 2; break;
                default:answerState = -1; break;
            }
            switch (answerState) {
                case 0:
                    Toast.makeText(getActivity(), R.string.you_are_already_invited, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getActivity(), R.string.you_already_have_chat_with_this_user, Toast.LENGTH_LONG).show();
                    break;
                // For an incoming invite with status "deny", the user is offered to accept it.
                case 2:
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.you_are_already_invited)
                            .setMessage(getString(R.string.accept) + "?")
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                acceptInvite(incoming);
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.no, ((dialog, which) -> dialog.dismiss()))
                    .show();
                    break;
            }
        }  else {
            // This runs only when no incoming invite from this user exists.
            Invite outgoing = findInviteByReceiverId(id);
            Log.d(_TAG, "inviteUser: answer " + outgoing);
            if (outgoing!=null) {
                int answerState;
                switch (outgoing.getStatus()) {
                    case "pending": answerState = 0; break;
                    case "allow": answerState = 1; break;
                    case "deny": answerState = 2; break;
                    default:answerState = -1; break;
                }
                switch (answerState) {
                    case 0:
                        Toast.makeText(getActivity(), R.string.you_have_already_invited, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(getActivity(), R.string.you_already_have_chat_with_this_user, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(getActivity(), R.string.sorry_invite_rejected, Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onItemClick(int position) {
        // The stored access value is compared as a millisecond timestamp. Once it is earlier than
        // now, the purchase dialog is shown and the click goes no further.
        if (Utils.getNearChatAccess(getActivity()) < System.currentTimeMillis()) {
            new AlertDialog.Builder(getActivity(), R.style.dialog_theme)
                    .setTitle(R.string.want_to_chat)
                    .setMessage(R.string.buy_this_kind_of_meeting)
                    .setPositiveButton(R.string.buy, (dialog, which) -> {
                        MainActivity.changeBuyShots(getActivity());
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        Log.d(_TAG, "onItemClick: " + nearList);
        // nearList stays null until a list load succeeds.
        if (nearList == null)
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        else {
            final NearItem item = nearList.get(position);
            final String targetId = item.get_id();
            // The invite dialog appears only when no invite exists in either direction.
            if (!checkIfAlreadyInvited(targetId))
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.near_invite_dialog_title)
                        .setMessage(getString(R.string.near_invite_dialog_message))
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            inviteUser(targetId);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                        .show();
        }
    }

    private void inviteUser(String targetId) {
        Observable<ChatInviteResponse> inviteRequest = RetrofitApiManager.sendChatInvite(targetId);
        inviteRequest.subscribe(chatInviteResponse -> {
            Log.d(_TAG, "chatInviteResponse: " + chatInviteResponse.getMessage());
            // 201 means sent, 208 means already sent by us, and 200 means the other user already
            // invited us. Any other code shows no message, but the invite lists are still
            // reloaded.
            if (chatInviteResponse.getCode() == HLConst.INVITE_RESPONSE_CREATED)
                Toast.makeText(getActivity(), R.string.invite_sent, Toast.LENGTH_SHORT).show();
            else if (chatInviteResponse.getCode()==HLConst.INVITE_RESPONSE_ALREADY_INVITED)
                Toast.makeText(getActivity(), R.string.you_have_already_invited, Toast.LENGTH_SHORT).show();
            else if (chatInviteResponse.getCode() == HLConst.INVITE_RESPONSE_YOU_ARE_INVITED)
                Toast.makeText(getActivity(), R.string.you_are_already_invited, Toast.LENGTH_SHORT).show();
            // Reloading keeps the next tap's invite check current after the server change.
            loadOutgoingInvites();
            loadIncomingInvites();
        }, throwable -> {
            // isAdded keeps getActivity and getString from being called after the fragment has
            // detached.
            if (isAdded())
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onRefresh() {
        updateRV();
    }

    private void acceptInvite(Invite inv) {
        if (inv!=null) {
            // The value 1 is the response argument sent for an accepted invite.
            Observable<RespondToChatInviteResponse> respondRequest = RetrofitApiManager.respondToChatInvite(inv.get_id(), 1);
            respondRequest.subscribe(respondToChatInviteResponse -> {
                Log.d(_TAG, "onAccept: responded to chat invite" + respondToChatInviteResponse.getMessage());
                // The chat is opened with the invite's original sender, taken from the response
                // data.
                RetrofitApiManager.startNearChat(respondToChatInviteResponse.getData().getSender(), "", "CHAT_WITH_PEOPLE_NEARBY").subscribe(messageResponse -> {
                   Log.d(_TAG, "onAccept: create chat response");
                }, throwable -> throwable.printStackTrace());
                // This reloads the list and both invite lists so the accepted state is picked up.
                updateRV();
            }, throwable -> {
               throwable.printStackTrace();
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
