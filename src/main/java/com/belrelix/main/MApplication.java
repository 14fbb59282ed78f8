/*
 * Stores the application context in a static field for getContext() and reads the
 * LOCALYTICS_APP_KEY value from the manifest meta-data. If the package lookup fails, or the
 * meta-data or key is absent and a NullPointerException results, isLocalytics is set to false.
 * Localytics.integrate runs only while the flag is still true.
 */
package com.belrelix.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.localytics.android.Localytics;

/**
 * Sets up global context and initializes Localytics
 */
public class MApplication extends Application {

    static final String TAG = "MApplication";
    static Context context;
    /**
     * Starts true and only onCreate clears it, so isLocalyticsDefined() reports true for any
     * caller that runs before onCreate.
     */
    static Boolean isLocalytics = true;

    @Override
    public void onCreate() {
        super.onCreate();
        MApplication.context = getApplicationContext();

        try {
            final ApplicationInfo ai = getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String myApiKey = ai.metaData.getString("LOCALYTICS_APP_KEY");
            // a missing key throws NullPointerException here and disables Localytics
            Log.i(TAG, "Localytics app key loaded, length " + myApiKey.length());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            MApplication.isLocalytics = false;
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            MApplication.isLocalytics = false;
        }

        // This check comes after the meta-data lookup so that a failed lookup skips integration.
        if (isLocalyticsDefined()) {
            Localytics.integrate(MApplication.context);
        }
    }

    public static Context getContext() {
        return MApplication.context;
    }

    public static Boolean isLocalyticsDefined() {
        return isLocalytics;
    }
}
