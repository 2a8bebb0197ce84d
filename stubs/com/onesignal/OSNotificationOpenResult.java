// Stand-in for OneSignal 3's OSNotificationOpenResult (not the real SDK).
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
