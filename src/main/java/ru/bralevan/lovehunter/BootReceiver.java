package ru.bralevan.lovehunter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.otherLibraries.Utils;

/**
 * Started on device boot; starts the background service, refreshes the profile when a network is
 * up, and always re-arms the hunt timer.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final Intent serviceIntent = new Intent(context, AppService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceIntent);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnectedMobile = mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting();
        boolean isConnectedWiFi = wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting();

        // Mobile or Wi-Fi counts as online even while still connecting; with neither, only a log
        // line is written.
        if (!isConnectedMobile && !isConnectedWiFi) {
            Log.i("NET", "not connecte" + isConnectedMobile);
        }else {

            String registerState = Utils.getRegisterState(context);
            // Profile is fetched only once registration has reached "finish_state".
            if (registerState.equals("finish_state")) {
                RetrofitApiManager.getUserInfo().subscribe(profileResponse -> {
                    String status = profileResponse.getStatus();
                    if (status.equals("spotted")) {
                    }
                }, throwable -> {
                    // Errors are only logged, and only when a message exists, so a failed fetch
                    // never stops the receiver.
                    if (throwable != null && throwable.getMessage() != null) {
                        Log.e("getUserInfo", throwable.getMessage());
                    }
                });
            }

            Log.i("NET", "connecte" + isConnectedMobile);
        }
        // Runs whether or not a network was found.
        BeginGameFragment.setTimerForHunt(context);
    }
}
