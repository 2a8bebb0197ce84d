// Stand-in for Firebase Dynamic Links (not the real SDK): short links are https://<domain>/<code>, remembered in
// memory; getDynamicLink resolves an intent's data (short link, long link with "link", or a plain https link).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FirebaseDynamicLinks {
    private static final String CODE_CHARS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    private final Map<String, Uri> shortLinks = new HashMap<>();
    private final Random random = new Random();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Completed Task; its result is null when the intent carries no dynamic or https link. */
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // The real SDK resolves the link through the Firebase service and completes its Task
        // later. Here the link is worked out at once from the intent's data and this process's
        // short-link map, and the Task is returned already complete.
        Uri data = intent == null ? null : intent.getData();
        Uri link = null;
        if (data != null && data.isHierarchical()) {
            if (shortLinks.containsKey(data.toString()))
                link = shortLinks.get(data.toString());
            else if (data.getQueryParameter("link") != null)
                link = Uri.parse(data.getQueryParameter("link"));
            else if ("https".equals(data.getScheme()))
                link = data;
        }
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }

    synchronized Task<ShortDynamicLink> shorten(Uri longLink) {
        String deepLink = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        if (deepLink == null || longLink.getAuthority() == null)
            return Tasks.forException(new IllegalArgumentException("Long link has no domain or \"link\" parameter: " + longLink));
        String shortLink;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++)
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            shortLink = "https://" + longLink.getAuthority() + "/" + code;
        } while (shortLinks.containsKey(shortLink));
        shortLinks.put(shortLink, Uri.parse(deepLink));
        return Tasks.forResult(new ShortDynamicLink(Uri.parse(shortLink)));
    }
}
