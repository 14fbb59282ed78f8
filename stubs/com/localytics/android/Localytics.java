// Stand-in for the Localytics analytics service (an outside service, not rebuilt here).
// It keeps in memory what the app tells it and logs it; upload() sends nothing anywhere.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    static final String TAG = "Localytics";

    /** One tagged event: its name, attributes (may be null) and numeric value (0 when none was given). */
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;
        public final int value;

        Event(String name, Map<String, String> attributes, int value) {
            this.name = name;
            this.attributes = attributes == null ? null : new HashMap<String, String>(attributes);
            this.value = value;
        }
    }

    public static Context integratedContext;
    public static boolean sessionOpen;
    /** How many times upload() was asked for. */
    public static int uploads;
    public static final List<String> screens = new ArrayList<String>();
    public static final List<Event> events = new ArrayList<Event>();
    public static final Map<Integer, String> customDimensions = new HashMap<Integer, String>();

    private Localytics() {
    }

    public static void integrate(Context context) {
        integratedContext = context;
        Log.i(TAG, "integrated for " + context.getPackageName());
    }

    public static void openSession() {
        sessionOpen = true;
        Log.d(TAG, "session open");
    }

    public static void closeSession() {
        sessionOpen = false;
        Log.d(TAG, "session closed");
    }

    public static void upload() {
        uploads++;
        Log.d(TAG, "upload asked (" + events.size() + " events kept, nothing sent)");
    }

    public static void tagScreen(String screen) {
        screens.add(screen);
        Log.d(TAG, "screen " + screen);
    }

    public static void tagEvent(String name) {
        tagEvent(name, null, 0);
    }

    public static void tagEvent(String name, Map<String, String> attributes) {
        tagEvent(name, attributes, 0);
    }

    public static void tagEvent(String name, Map<String, String> attributes, int value) {
        events.add(new Event(name, attributes, value));
        Log.d(TAG, "event " + name + " " + attributes + " " + value);
    }

    /** A null value clears the dimension. */
    public static void setCustomDimension(int dimension, String value) {
        if (value == null) {
            customDimensions.remove(dimension);
        } else {
            customDimensions.put(dimension, value);
        }
        Log.d(TAG, "custom dimension " + dimension + " = " + value);
    }
}
