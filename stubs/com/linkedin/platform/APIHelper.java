// Stand-in for the LinkedIn Mobile SDK's APIHelper (not the real SDK): any GET answers, on the main thread, with
// the signed-in person as JSON {id, firstName, lastName, positions:{_total, values:[{isCurrent, title}]}}
// (the position only when a title was typed), or onApiError when nobody is signed in.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper {
    private static final APIHelper instance = new APIHelper();
    /** id, firstName, lastName, title of the person signed in through LISessionManager; null before that. */
    static volatile String[] signedInPerson;

    private APIHelper() {
    }

    public static APIHelper getInstance(Context context) {
        return instance;
    }

    public void getRequest(Context context, String url, final ApiListener apiListener) {
        final String[] person = signedInPerson;
        final String body;
        try {
            body = person == null ? null : personJson(person).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (body == null)
                    apiListener.onApiError(new LIApiError("Not signed in to LinkedIn"));
                else
                    apiListener.onApiSuccess(new ApiResponse(body));
            }
        });
    }

    private static JSONObject personJson(String[] person) throws JSONException {
        JSONArray positions = new JSONArray();
        if (person[3] != null && !person[3].isEmpty())
            positions.put(new JSONObject().put("isCurrent", true).put("title", person[3]));
        return new JSONObject()
                .put("id", person[0])
                .put("firstName", person[1] == null ? "" : person[1])
                .put("lastName", person[2] == null ? "" : person[2])
                .put("positions", new JSONObject().put("_total", positions.length()).put("values", positions));
    }
}
