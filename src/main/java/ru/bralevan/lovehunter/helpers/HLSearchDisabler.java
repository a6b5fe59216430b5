package ru.bralevan.lovehunter.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import ru.bralevan.lovehunter.TimeUtils;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

/**
 * Broadcast receiver that checks the profile and stops a scanning hunt during sleep time. If there
 * is no connection, it waits for connectivity first.
 */
public class HLSearchDisabler extends BroadcastReceiver {

    private static final String _TAG = "Disabler";

    /**
     * One-shot receiver. It unregisters itself from the application context after the first
     * connected broadcast.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(_TAG, "onReceive: inner reciever");
            if (HLHelper.isConnected()) {
                doAllStuff(context);
                context.getApplicationContext().unregisterReceiver(this);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(_TAG, "onReceive: execute");
        if (HLHelper.isConnected()) {
            doAllStuff(context);
        } else {
            IntentFilter filters = new IntentFilter();
            filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, because the receiver's own context does not
            // outlive onReceive.
            context.getApplicationContext().registerReceiver(connectionReceiver, filters);
        }
    }

    private void doAllStuff(Context context) {
        Log.d(_TAG, "doAllStuff: ");
        RetrofitApiManager
                .getUserInfo()
                .retry(100)
                .subscribe((ProfileResponse profileResponse) -> {

                    try {
                        Log.d(_TAG, "Try to set socket");
                        HLSocketManager.setSocket(os -> Log.w("get message", "success"));
                        // Sleeps five seconds to give the socket time to connect before stopHunt
                        // uses it.
                        Thread.sleep(5000);
                        Log.d(_TAG, "Tried to set socket");
                        // The hunt is stopped only when the current time is sleep time and the
                        // server still reports the status "scanning".
                        if (TimeUtils.getWorkState().equals(TimeUtils.SLEEP_TIME) && profileResponse.getStatus().equals("scanning")) {
                            Log.d(_TAG, "onReceive: stop hunt");
                            stopHunt(context);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, throwable -> {
                    if (throwable != null && throwable.getMessage() != null) {
                        Log.e("getUserInfo", throwable.getMessage());
                    }
                });
    }

    /**
     * Puts the hunt to sleep over the socket, notifies the user, and cancels the hunt timer, then
     * schedules it again.
     */
    private void stopHunt(Context context) {
        HLSocketManager.sleepHunt();
        HuntStateNotifications.huntOverNotification(context);
        BeginGameFragment.cancelTimerForHunt(context);
        BeginGameFragment.setTimerForHunt(context);
    }
}
