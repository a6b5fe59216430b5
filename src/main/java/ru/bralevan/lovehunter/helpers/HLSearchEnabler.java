package ru.bralevan.lovehunter.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import ru.bralevan.lovehunter.TimeUtils;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.models.HLUser;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.mappers.ProfileResponseToHLUser;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

/**
 * Broadcast entry point that starts a hunt once the network is available. If offline on arrival,
 * it defers to a connectivity receiver and runs the same work when a connection appears.
 */
public class HLSearchEnabler extends BroadcastReceiver {

    private static final String _TAG = "Enabler_reciever";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(_TAG, "onReceive: execute");

        if (HLHelper.isConnected()) {
            doAllStuff(context);
        } else {

            IntentFilter filters = new IntentFilter();
            filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context because a receiver's own context cannot
            // register receivers, and the registration must outlive this onReceive call.
            context.getApplicationContext().registerReceiver(connectionReceiver, filters);

        }

    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(_TAG, "onReceive: inner reciever");
            if (HLHelper.isConnected()) {

                doAllStuff(context);

                // Unregistered only after a connected broadcast, so offline broadcasts keep it
                // waiting; the work therefore runs at most once per registration.
                context.getApplicationContext().unregisterReceiver(this);

            }
        }
    };

    private void doAllStuff(Context context) {
        // With MainActivity active the fragment starts the hunt itself; otherwise the profile is
        // fetched here so the photo check can decide.
        if (!MainActivity.isActive) {

            RetrofitApiManager.getUserInfo()
                    .retry(100)

                    .subscribe((ProfileResponse profileResponse) -> {

                        HLUser profile = new ProfileResponseToHLUser().call(profileResponse);

                        try {
                            Log.d(_TAG, "Try to set socket");
                            HLSocketManager.setSocket(os -> Log.w("getBanned message", "success"));
                            // Blocks the subscriber thread for five seconds after setting the
                            // socket, so any hunt start happens only after that delay.
                            Thread.sleep(5000);

                            Log.d(_TAG, "Tried to set socket");

                            // Only the "start_time" work state starts a hunt; any other state just
                            // fetches the profile and sets the socket.
                            if (TimeUtils.getWorkState().equals(TimeUtils.START_TIME)) {
                                Log.d(_TAG, "onReceive: start hunt");
                                tryToStartHunt(profile, context);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }, (Throwable throwable) -> {
                        if (throwable != null && throwable.getMessage() != null)
                            Log.e("getUserInfo", throwable.getMessage());
                    });

        } else {

            BeginGameFragment.tryToStartHunt(context);

        }
    }

    private void tryToStartHunt(HLUser profile, Context context) {
        String photoUrl = profile.getPhoto();
        // A profile without a photo gets no start broadcast or notification, but the timer below
        // is still reset.
        if (photoUrl != null) {
            Log.d(_TAG, "Try to start hunt");
            Intent broadcastIntent = new Intent("start_hunt");
            context.sendBroadcast(broadcastIntent);
            BeginGameFragment.cancelTimerForHunt(context);

            HuntStateNotifications.huntStartedNotification(context);

        }

        // Cancel before set so rescheduling never leaves two timers; this runs on both branches.
        BeginGameFragment.cancelTimerForHunt(context);
        BeginGameFragment.setTimerForHunt(context);
    }
}
