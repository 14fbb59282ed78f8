/*
 * Checks that CalberioAdapter starts CalberioAdapterService with the init arguments as intent
 * extras, and that release sets the service's cancelUpdate flag and stops it. It also checks that
 * CalberioAdapter.connection logs a line once it is bound to the service's binder. Robolectric's
 * application shadow records each started and stopped service intent, and the asserts read them
 * back in order.
 */
package com.calberio.lajoinadapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CalberioAdapterTest {

    @Test
    public void initFormsStartServiceWithTheirExtrasAndReleaseStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);

        CalberioAdapter.init(app);
        Intent i = shadow.getNextStartedService();
        assertEquals(CalberioAdapterService.class.getName(), i.getComponent().getClassName());
        // The one-argument init defaults installType to 3 and sends no brand.
        assertEquals(3, i.getIntExtra("installType", -1));
        assertFalse(i.hasExtra("brand"));

        // Here installType is given explicitly, and the brand is still omitted.
        CalberioAdapter.init(app, 2);
        i = shadow.getNextStartedService();
        assertEquals(2, i.getIntExtra("installType", -1));
        assertFalse(i.hasExtra("brand"));

        CalberioAdapter.init(app, 1, "acme");
        i = shadow.getNextStartedService();
        assertEquals(1, i.getIntExtra("installType", -1));
        assertEquals("acme", i.getStringExtra("brand"));

        // cancelUpdate is static, so it is reset to make the true read after release that call's
        // doing.
        CalberioAdapterService.cancelUpdate = false;
        CalberioAdapter.release(app);
        assertTrue(CalberioAdapterService.cancelUpdate);
        assertEquals(CalberioAdapterService.class.getName(),
                shadow.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bindingWithTheConnectionConnectsToTheServiceBinder() {
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from a service instance created by Robolectric and is registered for
        // the component, so bindService hands it to the connection.
        IBinder binder = Robolectric.buildService(CalberioAdapterService.class).create().get().onBind(null);
        assertNotNull(binder);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CalberioAdapterService.class), binder);

        assertTrue(app.bindService(new Intent(app, CalberioAdapterService.class),
                CalberioAdapter.connection, Context.BIND_AUTO_CREATE));
        // The connection callback is delivered through the main looper, so the log line appears
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        // The first entry logged under CalberioAdapter is the connection message.
        assertEquals("Activity ->Connected the Service",
                ShadowLog.getLogsForTag("CalberioAdapter").get(0).msg);
    }
}
