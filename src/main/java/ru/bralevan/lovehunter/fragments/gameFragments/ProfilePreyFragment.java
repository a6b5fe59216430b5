package ru.bralevan.lovehunter.fragments.gameFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Screen shown to the hunter once the prey is within range; it leaves the game for the chat either
 * by button or when the profile status turns "sleeping".
 */
public class ProfilePreyFragment extends Fragment
{
    private TextView text;
    public static final String FINISH = "finish";
    Subscription subscription;
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_game_profile_prey, container, false);

        // Resets the stored prey-location flag to "no" each time the view is created.
        UsersLocalData.savePreyLocationState(getActivity(), "no");
        text = (TextView) view.findViewById(R.id.profile_prey_text);
        text.setText(getString(R.string.twenty_m_first) + " " + HLConst.distance + " " + getString(R.string.twenty_m_second));
        // Location updates are stopped here, so nothing on this screen refreshes the distance
        // text.
        HLMyLocation.stopSubscribe();

        // Check the profile status every second; once it turns "sleeping", the game ends and the chat opens
        subscription = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable)
            {

            }
        }).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // Polling reads the shared profile; a null status would throw here, which the
                // subscriber passes to the error callback and the polling ends.
                status = HLApplication.currentProfile.getStatus();
                if (status.equals("sleeping")) {
                    MainActivity.getUserState(true);
                    Intent intent = new Intent(FINISH);
                    getActivity().sendBroadcast(intent);
                    // The broadcast and finishActivity run before the chat starts, so the game
                    // screens close while ChatActivity opens on top.
                    GameActivity.finishActivity();
                    Intent chatsIntent = new Intent(getActivity(), ChatActivity.class);
                    Bundle args = new Bundle();
                    args.putString("name", GameActivity.name);
                    args.putString("_id", GameActivity.id);
                    args.putString("age", GameActivity.age);
                    args.putString("chatId", GameActivity.chatId);
                    args.putBoolean("fromHunt", true);
                    chatsIntent.putExtras(args);
                    startActivity(chatsIntent);
                    // Only the status-driven exit shows this toast; the button path does not.
                    Toast.makeText(getActivity(), getResources().getString(R.string.goal), Toast.LENGTH_LONG).show();
                    // Stops polling after the first "sleeping" tick so the chat is not opened
                    // again each second.
                    subscription.unsubscribe();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("wqffq", "wefewfw");
            }
        });

        view.findViewById(R.id.profile_prey_attract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat();
            }
        });

        TextView nameView = (TextView) view.findViewById(R.id.profile_prey_name);
        TextView ageView = (TextView) view.findViewById(R.id.profile_prey_age);
        ImageView photoView = (ImageView) view.findViewById(R.id.profile_prey_photo);
        Picasso.with(getActivity()).load(GameActivity.photo).fit().centerCrop().placeholder(R.drawable.placeholder).into(photoView);
        nameView.setText(GameActivity.name);
        ageView.setText(GameActivity.age);

        return view;
    }

    @Override
    public void onDestroyView() {
        subscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Same exit as the status poll, with the begin-game layout switched back first; the polling
     * ends with the view.
     */
    private void startChat() {
        MainActivity.getUserState(true);
        // The static views may be null when that fragment was never shown, so they are only
        // touched when present.
        if (BeginGameFragment.mainGameAction != null) {
            BeginGameFragment.mainGameAction.setVisibility(View.VISIBLE);
            BeginGameFragment.scrollView.setVisibility(View.GONE);
        }
        Intent intent = new Intent(FINISH);
        getActivity().sendBroadcast(intent);
        GameActivity.finishActivity();
        Intent chatsIntent = new Intent(getActivity(), ChatActivity.class);
        Bundle args = new Bundle();
        args.putString("name", GameActivity.name);
        args.putString("_id", GameActivity.id);
        args.putString("age", GameActivity.age);
        args.putString("chatId", GameActivity.chatId);
        args.putBoolean("fromHunt", true);
        chatsIntent.putExtras(args);
        startActivity(chatsIntent);
    }
}
