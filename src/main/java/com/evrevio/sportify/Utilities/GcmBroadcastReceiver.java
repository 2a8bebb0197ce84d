/*
 * Forwards each broadcast it receives to the FirebaseMessaging service by retargeting that same
 * intent. It holds a wake lock while the service starts and reports RESULT_OK.
 */
package com.evrevio.sportify.Utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only logs the extras' key names; a broadcast without extras skips the loop.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d("Bundle", key + " is a key in the bundle");
            }
        }

        ComponentName comp = new ComponentName(context.getPackageName(), FirebaseMessaging.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
