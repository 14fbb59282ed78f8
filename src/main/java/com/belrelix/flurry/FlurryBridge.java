/*
 * Exposes static package-level wrappers that forward analytics calls to FlurryAgent's static API,
 * converting units or types where the two differ. startSession initializes the agent with the
 * application context and key and swallows any exception. Several settings have empty bodies and
 * do nothing on Android. setShowErrorInLogEnabled and setCrashReportingEnabled set the same
 * capture-uncaught-exceptions flag, so whichever is called last decides it. No state is held here;
 * everything lives in FlurryAgent.
 */
package com.belrelix.flurry;

import android.location.Criteria;

import com.flurry.android.FlurryAgent;
import com.belrelix.main.MApplication;

import java.util.Map;

/**
 * Flurry Bridge Class
 * <p/>
 * Platform
 * <p/>
 * <ul>
 * <li>Android</li>
 * </ul>
 */
@SuppressWarnings("UnusedDeclaration")
public class FlurryBridge
{
    static void setAppVersion(String appVersion)
    {
        FlurryAgent.setVersionName(appVersion);
    }

    static String getFlurryAgentVersion()
    {
        // The agent reports its version as a number, which is turned into its decimal string.
        return String.valueOf(FlurryAgent.getAgentVersion());
    }

    static void setShowErrorInLogEnabled(boolean enabled)
    {
        // This shares its flag with setCrashReportingEnabled.
        FlurryAgent.setCaptureUncaughtExceptions(enabled);
    }

    static void setDebugLogEnabled(boolean enabled)
    {
        FlurryAgent.setLogEnabled(enabled);
    }

    static void setLogLevel(int level)
    {
        FlurryAgent.setLogLevel(level);
    }

    static void setSessionContinueSeconds(int seconds)
    {
        // Seconds become milliseconds, so 10 gives 10000. Since the multiplication is done in int,
        // values above 2147483 seconds overflow.
        FlurryAgent.setContinueSessionMillis(seconds * 1000);
    }

    @SuppressWarnings("UnusedParameters")
    static void setSecureTransportEnabled(boolean enabled)
    {
        // no android implementation
    }

    static void setCrashReportingEnabled(boolean enabled)
    {
        FlurryAgent.setCaptureUncaughtExceptions(enabled);
    }

    static void startSession(String apiKey)
    {
        try
        {
            // Logging is turned off before init, which overrides any earlier
            // setDebugLogEnabled(true).
            FlurryAgent.setLogEnabled(false);
            // Any exception is swallowed, so callers can't tell whether the session actually
            // started.
            FlurryAgent.init(MApplication.getContext(), apiKey);
        }
        catch(Exception ignore)
        {
            // fall through.
        }
    }

    static void pauseBackgroundSession()
    {
        // no android implementation.
    }

    static void logEvent(String eventID)
    {
        FlurryAgent.logEvent(eventID);
    }

    @SuppressWarnings("UnusedParameters")
    static void setSessionReportsOnCloseEnabled(boolean sendSessionReportsOnClose)
    {
        // no android implementation.
    }

    @SuppressWarnings("UnusedParameters")
    static void setSessionReportsOnPauseEnabled(boolean setSessionReportsOnPauseEnabled)
    {
        // no android implementation.
    }

    @SuppressWarnings("UnusedParameters")
    static void setBackgroundSessionEnabled(boolean setBackgroundSessionEnabled)
    {
        // no android implementation.
    }

    static void logEvent(String eventID, Map< String, String > parameters)
    {
        FlurryAgent.logEvent(eventID, parameters);
    }

    @SuppressWarnings("UnusedParameters")
    static void setPushToken(String pushToken)
    {
        // no android implementation.
    }

    static void logError(String errorID, String message, String data)
    {
        FlurryAgent.onError(errorID, message, data);
    }

    static void logError(String errorID, String message, Throwable throwable)
    {
        FlurryAgent.onError(errorID, message, throwable);
    }

    /**
     * With timed set to true, the event stays open until endTimedEvent is called with the same id.
     */
    static void logEvent(String eventID, boolean timed)
    {
        FlurryAgent.logEvent(eventID, timed);
    }

    static void logEvent(String eventID, Map< String, String > parameters, boolean timed)
    {
        FlurryAgent.logEvent(eventID, parameters, timed);
    }

    static void endTimedEvent(String eventID, Map< String, String > parameters)
    {
        FlurryAgent.endTimedEvent(eventID, parameters);
    }

    static void endTimedEvent(String eventID)
    {
        FlurryAgent.endTimedEvent(eventID);
    }

    static void setUserID(String userID)
    {
        FlurryAgent.setUserId(userID);
    }

    static void setAge(int age)
    {
        FlurryAgent.setAge(age);
    }

    static void setGender(byte gender)
    {
        // The byte is handed over unchanged, so callers must use the values FlurryAgent expects.
        FlurryAgent.setGender(gender);
    }

    static void setLatitude(double latitude, double longitude, float horizontalAccuracy, float verticalAccuracy)
    {
        // Casting to float keeps about seven significant digits, so a latitude of 51.5074123 keeps
        // about five decimal places.
        FlurryAgent.setLocation((float) latitude, (float) longitude);

        Criteria c = new Criteria();
        // The accuracies are in metres, and Criteria accepts only its accuracy constants.
        c.setHorizontalAccuracy(criteriaAccuracy(horizontalAccuracy));
        c.setVerticalAccuracy(criteriaAccuracy(verticalAccuracy));

        FlurryAgent.setLocationCriteria(c);
    }

    // Criteria's bands: high is under 100 m, medium 100 to 500 m, low beyond 500 m.
    private static int criteriaAccuracy(float metres)
    {
        // Examples: 50 gives high, 100 and 500 give medium, and 500.5 gives low. NaN fails both
        // comparisons and gives low.
        return metres < 100 ? Criteria.ACCURACY_HIGH : metres <= 500 ? Criteria.ACCURACY_MEDIUM : Criteria.ACCURACY_LOW;
    }

    static void setEventLoggingEnabled(boolean value)
    {
        // setLogEvents controls whether later logEvent calls are recorded at all.
        FlurryAgent.setLogEvents(value);
    }
}
