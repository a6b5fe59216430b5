package ru.bralevan.lovehunter;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import me.caldavio.Caldavio;

import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.requests.ProfileRequest;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIIDService";

    /**
     * May return null while no token has been issued yet.
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Caldavio.getInstance().regDeviceId(refreshedToken);
    }

    /**
     * Stores the token for the current user and sends it to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        final String userId = RetrofitApiManager.getUserId();
        // Without a user id there is nobody to attach the token to, so nothing is stored or sent.
        if (!TextUtils.isEmpty(userId)) {
            FirebaseUtil.updateToken(userId, token);
            ProfileRequest profileRequest = new ProfileRequest();
            profileRequest.setGcmId(token);
            // The edit request is resubscribed up to 5 more times before the error reaches
            // printStackTrace.
            RetrofitApiManager.editProfile(profileRequest)
                    .retry(5)
                    .subscribe(profileResponse -> Log.d(TAG, "sendRegistrationToServer: fcmID: " + profileResponse.getFcmId())
                            , Throwable::printStackTrace);
        }
    }
}
