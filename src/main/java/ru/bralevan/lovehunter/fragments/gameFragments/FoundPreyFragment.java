package ru.bralevan.lovehunter.fragments.gameFragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.helpers.HLSocketManager;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Subscription;

public class FoundPreyFragment extends Fragment {

    public static final String START_MAP_HUNT = "start_map_hunt",
            LATITUDE = "latitude",

    LONGOTUDE = "longitude";
    public Subscription subscription;
    private static final String _TAG = "FoundPreyFragment";
    private int countPressed;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




        View root = inflater.inflate(R.layout.fragment_game_founded_prey, container, false);

        // Reset on every view creation, so a recreated view lets the first press start a location
        // request again.
        countPressed = 0;

        FrameLayout loadView = (FrameLayout) root.findViewById(R.id.game_founded_view);

        loadView.setOnClickListener(view -> {
            // do nothing, it keeps clicks from passing through the loading view
        });

        // If user stops hunting
        root.findViewById(R.id.stop_hunting).setOnClickListener(view -> {

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.reject_and_stop_hunt)
                    .setNegativeButton(R.string.no, (dialog, which) -> {

                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Rejects the prey before broadcasting, so the saved prey state is "no"
                        // when receivers of "stop_hunting" and "sleep_hunt" run.
                        reject();
                        Intent stopIntent = new Intent("stop_hunting");
                        getActivity().sendBroadcast(stopIntent);
                        HLSocketManager.cancelHunt();
                        Intent intent = new Intent("sleep_hunt");
                        getActivity().sendBroadcast(intent);
                        // The hunt timer is set again after the hunt is cancelled, in both the
                        // stop and the dismiss paths.
                        BeginGameFragment.setTimerForHunt(getActivity());
                        dialog.dismiss();
                    })
                    .show();
        });

        // If user reject meeting with that prey
        root.findViewById(R.id.founded_prey_dismiss).setOnClickListener(view -> {
            // Unlike stopping, dismissing only rejects this prey and broadcasts "start_hunt", so
            // the hunt goes on.
            reject();
            Intent intent = new Intent("start_hunt");
            getActivity().sendBroadcast(intent);
            BeginGameFragment.setTimerForHunt(getActivity());
        });

        root.findViewById(R.id.founded_prey_catching).setOnClickListener(view -> {

            // These run on every press, before the press count is checked, so the "yes" state is
            // sent and notifications are cleared each time.
            FirebaseUtil.sendMessageByIdPrayState(GameActivity.id, "yes");
            HLNotificationManager.hideTargetNotification(getActivity());
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();

             // The first press starts a location request and shows the loading view; presses two
             // to five do nothing here, and only from the sixth press on does each press ask again
             // for a single location fix.
             if (countPressed == 0){
                 countPressed++;
                 loadView.setVisibility(View.VISIBLE);
                 HLMyLocation.setUp(getActivity(), (mContext, location) -> {
                     Log.d(_TAG,"onClick yes " + countPressed);
                     // Stops further updates so this callback sends the start broadcast once for
                     // this request.
                     HLMyLocation.stopSubscribe();
                     Intent intent = new Intent(START_MAP_HUNT);

                     // With no location fix, the broadcast is still sent, just without
                     // coordinates.
                     if (location != null) {
                         intent.putExtra(LATITUDE, location.getLatitude());
                         intent.putExtra(LONGOTUDE, location.getLongitude());
                     }

                     getActivity().sendBroadcast(intent);
                 }, 100);


             }else if (countPressed++ > 4){
                 HLMyLocation.getSingleLocation(getActivity())
                 .subscribe(location -> {
                     Log.d(_TAG,"onClick yes " + countPressed);
                     // The loading view is shown only when this location arrives, not at the press
                     // as in the first branch.
                     loadView.setVisibility(View.VISIBLE);
                     HLMyLocation.stopSubscribe();
                     Intent intent = new Intent(START_MAP_HUNT);

                     if (location != null) {
                         intent.putExtra(LATITUDE, location.getLatitude());
                         intent.putExtra(LONGOTUDE, location.getLongitude());
                     }

                     getActivity().sendBroadcast(intent);
                 });
             }



        });

        TextView name = (TextView) root.findViewById(R.id.founded_prey_name);
        TextView age = (TextView) root.findViewById(R.id.founded_prey_age);
        ImageView photo = (ImageView) root.findViewById(R.id.founded_prey_photo);


        name.setText(GameActivity.name);
        age.setText(GameActivity.age);
        Picasso.with(getActivity())
                .load(GameActivity.photo)
                .config(Bitmap.Config.RGB_565)
                .fit().centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(photo);

        // Checked after the views are filled, so the canceled dialog opens over a populated
        // screen.
        if (GameActivity.state.equals("canceled"))
            GameActivity.showCanceledDialog();

        return root;
    }

    private void reject(){

        HLNotificationManager.hideTargetNotification(getActivity());
        UsersLocalData.savePreyLocationState(getActivity(), "no");
        GameActivity.rejectHunt(getActivity());

    }


    @Override
    public void onStop() {
        super.onStop();

        // Only a live subscription is unsubscribed; a null or already ended one is left alone.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

    }
}
