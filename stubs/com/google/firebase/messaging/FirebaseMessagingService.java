// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real SDK): a plain Service; a push is
// handed to the app by calling onMessageReceived with a RemoteMessage built by hand.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
