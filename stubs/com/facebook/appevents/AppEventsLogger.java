// Stand-in for the Facebook SDK's app-events logger (an outside service, not rebuilt here).
// It counts app activations and remembers the last activity; nothing is sent anywhere.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    static final String TAG = "AppEventsLogger";

    public static int activations;
    public static Activity lastActivity;

    private AppEventsLogger() {
    }

    public static void activateApp(Activity activity) {
        activations++;
        lastActivity = activity;
        Log.d(TAG, "app activated by " + activity.getClass().getName()
                + (FacebookSdk.isInitialized() ? "" : " (sdk not initialised)"));
    }
}
