/*
 * Handles Firebase messaging events. A new registration token is stored as pending in
 * ApplicationData, and the data map of each incoming message is appended to a JSON list of push
 * messages kept there.
 */
package com.lanmerix.cine.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;

import java.util.ArrayList;

public class CinexoCorpIDService extends FirebaseMessagingService {

    private static final String TAG = "CinexoCorpIDService";

    @Override
    public void onNewToken(String s) {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // The stored token is read from FirebaseInstanceId rather than taken from the parameter s.
        InstanceIdResult result = firebaseInstanceId.getInstanceId().getResult();
        String refreshedToken = result.getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
        super.onNewToken(s);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Nothing is sent over the network here; the token only waits in ApplicationData as
        // pending.
        ApplicationData.setPendingFcmToken(getBaseContext(), refreshedToken);
    }

    /**
     * The message's data (tipo, pelicula_id, titulo, texto) is kept with the stored push messages.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        ArrayList<PushMessage> messages = PushMessage.fromJson(ApplicationData.getPushMessages(getBaseContext()));
        // The data map is turned into JSON and back so that Gson fills the PushMessage fields from
        // matching keys. The whole list is then written back as one JSON string.
        messages.add(gson.fromJson(gson.toJson(remoteMessage.getData()), PushMessage.class));
        ApplicationData.setPushMessages(getBaseContext(), gson.toJson(messages));
    }
}
