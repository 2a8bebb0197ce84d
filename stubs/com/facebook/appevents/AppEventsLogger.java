// Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): app activation is not logged anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
