// Stand-in for OneSignal 3's OSNotificationAction (not the real SDK).
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;

    public enum ActionType {
        Opened, ActionTaken
    }
}
