// Stand-in for the OneSignal 3 SDK (not the real SDK): a player id made once per process, subscription on unless
// setSubscription(false); postNotification keeps every posted notice in memory and answers {id, recipients} on the
// main thread. openNotification(notice) plays the user opening a posted notice on this install: if the notice's
// include_player_ids holds this install's player id, the registered NotificationOpenedHandler gets an Opened
// result whose payload.additionalData is the notice's "data" object (posted on the main thread).
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    private static final String playerId = UUID.randomUUID().toString();
    private static final List<JSONObject> postedNotifications = new ArrayList<>();
    private static boolean subscribed = true;
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(subscribed, playerId));
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static void postNotification(JSONObject json, final PostNotificationResponseHandler handler) {
        final JSONObject response = new JSONObject();
        final boolean success;
        try {
            JSONArray players = json.optJSONArray("include_player_ids");
            success = players != null && players.length() > 0 && json.has("contents");
            if (success) {
                synchronized (OneSignal.class) {
                    postedNotifications.add(new JSONObject(json.toString()));
                }
                response.put("id", UUID.randomUUID().toString()).put("recipients", players.length());
            } else {
                response.put("errors", new JSONArray().put("Notification needs contents and include_player_ids"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success)
                        handler.onSuccess(response);
                    else
                        handler.onFailure(response);
                }
            });
        }
    }

    /** Stand-in only: copies of the notices posted so far, oldest first. */
    public static synchronized List<JSONObject> getPostedNotifications() {
        return new ArrayList<>(postedNotifications);
    }

    /**
     * Stand-in only: the user opens a posted notice. Returns false (and does nothing) when it was not delivered to
     * this install (player id not included, or unsubscribed) or no opened handler is registered.
     */
    public static synchronized boolean openNotification(JSONObject notice) {
        JSONArray players = notice.optJSONArray("include_player_ids");
        boolean delivered = false;
        for (int i = 0; players != null && i < players.length(); i++)
            delivered |= playerId.equals(players.optString(i));
        if (!delivered || !subscribed || openedHandler == null)
            return false;
        final OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = notice.optJSONObject("data");
        JSONObject contents = notice.optJSONObject("contents");
        result.notification.payload.body = contents == null ? null : contents.optString("en", null);
        final NotificationOpenedHandler handler = openedHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.notificationOpened(result);
            }
        });
        return true;
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Nothing is shown in the stand-in, so the option is not kept. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /** Registers the opened handler. A later init (a new process/Application) replaces it and starts with no
         *  posted notices, as the stand-in has no server to keep them. */
        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
                postedNotifications.clear();
            }
        }
    }
}
