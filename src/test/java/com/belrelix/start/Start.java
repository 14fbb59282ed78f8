package com.belrelix.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrelix.cpp.AppActivity;
import com.belrelix.main.MApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part and no more. Robolectric, standing in for the device, creates
 * MApplication and AppActivity from the manifest and runs them through create, resume, pause and
 * destroy; the app's log and the engine stand-in's native lines are printed as they come.
 * Run it with {@code mvn -q test -Dtest=Start} (its name keeps it out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        System.out.println("== MApplication created: " + MApplication.getContext().getPackageName()
                + ", Localytics " + (MApplication.isLocalyticsDefined() ? "integrated" : "off"));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        System.out.println("== AppActivity: create, start, resume");
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== AppActivity: pause");
        controller.pause();
        System.out.println("== AppActivity: stop, destroy");
        controller.stop().destroy();
        System.out.println("== AppActivity finished");
    }
}
