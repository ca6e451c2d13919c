package com.lanmerix.cine.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanmerix.cine.data.ApplicationData;

public class CinexoCorpIDService extends FirebaseMessagingService {

    private static final String TAG = "CinexoCorpIDService";

    @Override
    public void onNewToken(String s) {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        InstanceIdResult result = firebaseInstanceId.getInstanceId().getResult();
        String refreshedToken = result.getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
        super.onNewToken(s);
    }

    /**
     * This only stores the token as pending in ApplicationData; no network call happens here.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        ApplicationData.setPendingFcmToken(getBaseContext(), refreshedToken);
    }

}
