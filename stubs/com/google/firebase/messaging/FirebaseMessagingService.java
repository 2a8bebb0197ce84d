// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real SDK): a plain Service. A push
// intent (action com.google.android.c2dm.intent.RECEIVE, as GcmBroadcastReceiver forwards it) started on the
// service becomes a RemoteMessage (from = "from" extra, body = "gcm.notification.body", data = the other String
// extras except "collapse_key" and "google."/"gcm." keys) handed to onMessageReceived on the main thread.
// A push can also be handed over directly by calling onMessageReceived with a RemoteMessage built by hand.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Map<String, String> data = new LinkedHashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                        && !key.startsWith("google.") && !key.startsWith("gcm."))
                    data.put(key, (String) value);
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data, extras.getString("gcm.notification.body")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
