// Stand-in for the Facebook SDK's start-up entry (an outside sign-in service, not rebuilt here).
// It only remembers that it was initialised, and with which context; no network.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    static final String TAG = "FacebookSdk";

    public static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context;
        Log.i(TAG, "initialised for " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
