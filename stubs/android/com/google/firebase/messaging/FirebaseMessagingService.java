// Stand-in for Firebase's FirebaseMessagingService: a started intent's extras are delivered as a push ("from" is the sender).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        // Only "from" is stripped; Google's RemoteMessage also drops reserved keys such as
        // collapse_key and google.* ones.
        String from = data.remove("from");
        RemoteMessage message = new RemoteMessage(data);
        message.from = from;
        onMessageReceived(message);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
