/*
 * Calls each static FlurryBridge method and reads FlurryAgent's public fields to check that the
 * values reached the agent. It also checks the conversions on the way: seconds become
 * milliseconds, and accuracies in metres become Criteria levels.
 */
package com.belrelix.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Criteria;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FlurryBridgeTest {

    @Test
    public void bridgeCallsReachAgentWithTheirValues() {
        FlurryBridge.setDebugLogEnabled(true);
        FlurryBridge.startSession("flurry-key");
        assertEquals("flurry-key", FlurryAgent.apiKey);
        assertTrue(FlurryAgent.sessionOpen);
        assertFalse(FlurryAgent.logEnabled); // startSession forces agent logging off

        FlurryBridge.setSessionContinueSeconds(10);
        // 10 seconds arrive as 10000 milliseconds.
        assertEquals(10000, FlurryAgent.continueSessionMillis);

        FlurryBridge.setLatitude(52.5, 13.25, 30f, 800f); // accuracies in metres
        assertEquals(52.5f, FlurryAgent.latitude, 0f);
        assertEquals(13.25f, FlurryAgent.longitude, 0f);
        // 30 m horizontal maps to ACCURACY_HIGH and 800 m vertical maps to ACCURACY_LOW. The
        // coordinates above can compare with zero tolerance because 52.5 and 13.25 are exact as
        // floats.
        assertEquals(Criteria.ACCURACY_HIGH, FlurryAgent.locationCriteria.getHorizontalAccuracy());
        assertEquals(Criteria.ACCURACY_LOW, FlurryAgent.locationCriteria.getVerticalAccuracy());

        FlurryBridge.logEvent("level", Collections.singletonMap("stage", "3"), true);
        // Passing true opens a timed event, which is kept by name until endTimedEvent removes it.
        assertEquals("3", FlurryAgent.openTimedEvents.get("level").parameters.get("stage"));
        FlurryBridge.endTimedEvent("level");
        assertFalse(FlurryAgent.openTimedEvents.containsKey("level"));

        FlurryBridge.logError("e1", "failed", "data");
        // errors is a list with the newest entry last, and element 0 of an entry holds the error
        // id.
        assertEquals("e1", FlurryAgent.errors.get(FlurryAgent.errors.size() - 1)[0]);
    }
}
