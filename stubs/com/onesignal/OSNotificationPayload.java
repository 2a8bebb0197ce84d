// Stand-in for OneSignal 3's OSNotificationPayload (not the real SDK): the notice's "data" object and text.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String body;
}
