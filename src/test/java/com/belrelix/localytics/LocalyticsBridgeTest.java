/*
 * Checks that LocalyticsBridge forwards tags, dimensions and screens to Localytics only while
 * MApplication records that a Localytics key was found. The second test clears the private static
 * isLocalytics flag by reflection. It restores the flag in finally, so the change does not outlive
 * the test even when an assert fails.
 */
package com.belrelix.localytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrelix.main.MApplication;
import com.localytics.android.Localytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocalyticsBridgeTest {

    @Test
    public void callsReachLocalyticsWhenApplicationFoundKey() {
        // MApplication.onCreate read LOCALYTICS_APP_KEY from the manifest and integrated.
        assertSame(RuntimeEnvironment.getApplication(), Localytics.integratedContext);
        // events is static shared state, so it is cleared to make index 0 this test's event.
        Localytics.events.clear();

        LocalyticsBridge.tagEvent("band", "stars", 5);
        // The int 5 arrives in the attribute map as the string "5".
        assertEquals("5", Localytics.events.get(0).attributes.get("stars"));

        LocalyticsBridge.setDimension("gold", 2);
        // The value sits under dimension index 2, and rmDimension removes the key rather than
        // blanking its value.
        assertEquals("gold", Localytics.customDimensions.get(2));
        LocalyticsBridge.rmDimension(2);
        assertFalse(Localytics.customDimensions.containsKey(2));
    }

    @Test
    public void callsAreDroppedWhenNoKeyWasFound() throws Exception {
        Field isLocalytics = MApplication.class.getDeclaredField("isLocalytics");
        isLocalytics.setAccessible(true);
        // The target object is null because the field is static.
        isLocalytics.set(null, false);
        try {
            Localytics.events.clear();
            LocalyticsBridge.tagEvent("band");
            LocalyticsBridge.screenFlow("menu");
            assertTrue(Localytics.events.isEmpty());
            assertFalse(Localytics.screens.contains("menu"));
        } finally {
            isLocalytics.set(null, true);
        }
    }
}
