package ru.bralevan.lovehunter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.VideoChatListModel;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.VoiceChatListAdapter;
import ru.bralevan.lovehunter.fragments.authFragments.VoiceAcquaintanceFragment;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;
import ru.bralevan.lovehunter.otherLibraries.Utils;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialNavigationDrawer;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;

public class VoiceChatListFragment extends Fragment {

    /**
     * Static fields outlive the fragment instance, so the static methods can update whichever view
     * was inflated last.
     */
    private static List<VideoChatListModel> idList;
    private static RecyclerView list;
    private static Button button;
    public static ProgressBar progressBar;
    private static RelativeLayout emptyList;
    private static Activity activityy;
    private static SwipeRefreshLayout swipe;

    public VoiceChatListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.voice_chat_list_fragment, container, false);
        // Cleared both here and in onResume so the random-chat state is empty whenever this list
        // is shown or returned to.
        MainActivity.videoRandomState = "";
        button = (Button) root.findViewById(R.id.create_button);
        list = (RecyclerView) root.findViewById(R.id.list);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        emptyList = (RelativeLayout) root.findViewById(R.id.emptyList);
        swipe = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);
        activityy = getActivity();

        // The list stays hidden behind the progress bar until the first setListData call hides the
        // bar again.
        startProgress();

        swipe.setOnRefreshListener(
                () -> HLSocketManager.getList());

        button.setOnClickListener(view -> RetrofitApiManager.getUserInfo()
                .subscribe(profileResponse -> {
                            // Creating a chat is refused while the profile has no photo.
                            if (profileResponse.getPhoto() == null) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);
                                dialog.setCancelable(false);
                                dialog.setMessage(getActivity().getString(R.string.video_photo))
                                        .setPositiveButton(getActivity().getString(R.string.ok),
                                                (dialogInterface, which) -> {
                                                }).show();
                            } else {
                                long signal = Utils.getVideoDate(getActivity());
                                long currentTime = System.currentTimeMillis();
                                // A stored expiry later than now means the user may still create a
                                // chat; zero or a past value sends them to the store dialog
                                // instead.
                                if (signal > currentTime) {
                                    UsersLocalData.saveChaskVideoType(MainActivity.MainActivityContext, "fromCreate");
                                    MainActivity.chackPerAudio(getActivity());
                                } else if (signal == 0 || signal < currentTime) {

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.MainActivityContext, R.style.dialog_theme);
                                    dialog.setCancelable(false);
                                    dialog.setMessage(getActivity().getResources().getString(R.string.buy_in_store))
                                            .setPositiveButton(getActivity().getResources().getString(R.string.ok),
                                                    (dialog12, which) -> {
                                                        MainActivity.changeBuyShots(getActivity());
                                                        dialog12.dismiss();
                                                    })
                                            .setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                                                    (dialog12, which) -> dialog12.dismiss()).show();
                                }
                            }

                        }, throwable -> {
                            if (isAdded())
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                ));

        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The first list request is delayed by two seconds rather than sent at once; its errors
        // are ignored.
        Observable.timer(2, TimeUnit.SECONDS)
                .subscribe(tick -> HLSocketManager.getList(),
                        throwable -> {
                        });
        return root;
    }

    /**
     * Runs on the main thread via the activity's runOnUiThread, so it may be called from socket
     * callbacks; it reads the static views set in onCreateView and fails if no view has been
     * created yet.
     */
    public static void setListData(List<VideoChatListModel> videoChatListModel,  Context context) {

        ((AppCompatActivity) MainActivity.MainActivityContext).runOnUiThread(() -> {
                    VoiceChatListAdapter adapter = new VoiceChatListAdapter(context, () -> itemClickCallbask(activityy), activityy);
                    list.setAdapter(adapter);
                    adapter.setList(videoChatListModel);
                    // A new list is built on every update, so startVideoChat passes the entries
                    // from the latest list received, not an accumulated history.
                    idList = new ArrayList<>();
                    // stopProgress makes the list visible, so the empty check below must run after
                    // it to hide the list again when there are no entries.
                    stopProgress();
                    swipe.setRefreshing(false);

                    if (videoChatListModel.size() == 0) {
                        emptyList.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    } else {
                        emptyList.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < videoChatListModel.size(); i++) {
                        idList.add(videoChatListModel.get(i));
                    }
                    // The hint dialog shows on every list update until OK is pressed once and
                    // "show" is stored.
                    if (!UsersLocalData.getDialogState(context).equals("show")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activityy, R.style.dialog_theme);
                        dialog.setCancelable(false);
                        dialog.setMessage(MainActivity.MainActivityContext.getResources().getString(R.string.video_dialog_message))
                                .setPositiveButton(MainActivity.MainActivityContext.getResources().getString(R.string.ok),
                                        (dialogInterface, which) -> {
                                            UsersLocalData.saveDialogState(activityy, "show");
                                            dialogInterface.dismiss();
                                        }).show();
                    }

                }
        );
    }

    /**
     * Uses idList from the last setListData call; if none has arrived yet, the value passed is
     * null.
     */
    public static void startVideoChat(String token, String sessionId, String type) {
        ((AppCompatActivity) MainActivity.MainActivityContext).runOnUiThread(() -> {
                    Fragment fragment = VoiceAcquaintanceFragment.newInstance(token, sessionId, type, idList, VoiceChatListAdapter.getOpenChatId());
                    ((MaterialNavigationDrawer) MainActivity.MainActivityContext).setFragmentChild(fragment, MainActivity.MainActivityContext.getResources().getString(R.string.talk_with_your_prey));
                }

        );
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.videoRandomState = "";
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Needs onCreateView to have run, since it touches the static views directly.
     */
    public static void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
    }

    public static void stopProgress() {
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
    }

    /**
     * Invoked through the adapter callback when an item is clicked.
     */
    public static void itemClickCallbask(Activity activity) {
        MainActivity.chackPerAudio(activity);
    }
}
