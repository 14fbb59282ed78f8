// Stand-in for the Flurry analytics agent (an outside service, not rebuilt here).
// It keeps in memory what the app tells it and logs it; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    static final String TAG = "FlurryAgent";
    static final int AGENT_VERSION = 1;

    /** One logged event (or the end of a timed one); error lists hold {errorID, message, data-or-throwable}. */
    public static final class Event {
        public final String id;
        public final Map<String, String> parameters;
        public final boolean timed;

        Event(String id, Map<String, String> parameters, boolean timed) {
            this.id = id;
            this.parameters = parameters == null ? null : new HashMap<String, String>(parameters);
            this.timed = timed;
        }
    }

    public static String apiKey;
    public static boolean sessionOpen;
    public static String versionName;
    public static boolean captureUncaughtExceptions;
    public static boolean logEnabled;
    public static int logLevel;
    public static long continueSessionMillis;
    public static boolean logEvents = true;
    public static Criteria locationCriteria;
    public static float latitude;
    public static float longitude;
    public static String userId;
    public static int age;
    public static byte gender;
    public static final List<Event> events = new ArrayList<Event>();
    /** Timed events started and not yet ended, by id. */
    public static final Map<String, Event> openTimedEvents = new HashMap<String, Event>();
    /** Timed events ended, with the parameters given at their end. */
    public static final List<Event> endedTimedEvents = new ArrayList<Event>();
    public static final List<Object[]> errors = new ArrayList<Object[]>();

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
        sessionOpen = true;
        Log.i(TAG, "init, session open, key length " + key.length());
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
        Log.i(TAG, "session ended");
    }

    /**
     * Always 1 in this stub; the real agent reports its own version number.
     */
    public static int getAgentVersion() {
        return AGENT_VERSION;
    }

    public static void setVersionName(String name) {
        versionName = name;
        Log.d(TAG, "versionName " + name);
    }

    public static void setCaptureUncaughtExceptions(boolean enabled) {
        captureUncaughtExceptions = enabled;
        Log.d(TAG, "captureUncaughtExceptions " + enabled);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.d(TAG, "logEnabled " + enabled);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
        Log.d(TAG, "logLevel " + level);
    }

    public static void setContinueSessionMillis(int millis) {
        continueSessionMillis = millis;
        Log.d(TAG, "continueSessionMillis " + millis);
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
        Log.d(TAG, "logEvents " + enabled);
    }

    public static void setLocationCriteria(Criteria criteria) {
        locationCriteria = criteria;
        Log.d(TAG, "locationCriteria " + criteria);
    }

    public static void setLocation(float lat, float lon) {
        latitude = lat;
        longitude = lon;
        Log.d(TAG, "location " + lat + "," + lon);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.d(TAG, "userId " + id);
    }

    public static void setAge(int value) {
        age = value;
        Log.d(TAG, "age " + value);
    }

    public static void setGender(byte value) {
        gender = value;
        Log.d(TAG, "gender " + value);
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (!logEvents) {
            Log.d(TAG, "event logging off, dropped " + eventId);
            return;
        }
        Event event = new Event(eventId, parameters, timed);
        events.add(event);
        if (timed) {
            openTimedEvents.put(eventId, event);
        }
        Log.d(TAG, "event " + eventId + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        if (openTimedEvents.remove(eventId) == null) {
            Log.d(TAG, "no open timed event " + eventId);
            return;
        }
        endedTimedEvents.add(new Event(eventId, parameters, true));
        Log.d(TAG, "timed event ended " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String data) {
        errors.add(new Object[]{errorId, message, data});
        Log.d(TAG, "error " + errorId + ": " + message + " " + data);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        errors.add(new Object[]{errorId, message, throwable});
        Log.d(TAG, "error " + errorId + ": " + message, throwable);
    }
}
