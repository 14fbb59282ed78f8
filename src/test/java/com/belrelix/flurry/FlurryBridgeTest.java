package com.belrelix.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals(10000, FlurryAgent.continueSessionMillis);

        FlurryBridge.setLatitude(1.0, 2.0, 2.9f, 1.5f); // accuracies truncate to 2 and 1
        assertEquals(2, FlurryAgent.locationCriteria.getHorizontalAccuracy());
        assertEquals(1, FlurryAgent.locationCriteria.getVerticalAccuracy());

        FlurryBridge.logEvent("level", Collections.singletonMap("stage", "3"), true);
        assertEquals("3", FlurryAgent.openTimedEvents.get("level").parameters.get("stage"));
        FlurryBridge.endTimedEvent("level");
        assertFalse(FlurryAgent.openTimedEvents.containsKey("level"));

        FlurryBridge.logError("e1", "failed", "data");
        assertEquals("e1", FlurryAgent.errors.get(FlurryAgent.errors.size() - 1)[0]);
    }
}
