// Stand-in for OneSignal 3's OSNotification (not the real SDK).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
