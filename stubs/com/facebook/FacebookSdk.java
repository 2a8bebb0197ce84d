// Stand-in for the Facebook SDK's FacebookSdk (not the real SDK): remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Null until sdkInitialize has been called. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
