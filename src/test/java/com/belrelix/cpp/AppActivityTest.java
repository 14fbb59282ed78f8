/*
 * Robolectric drives AppActivity through its lifecycle and checks that calls made through the
 * engine bridge come back to the activity. The first test follows one activity from setup to
 * destroy. It checks the application context handed to Localytics, the helper's version name, the
 * opening and closing of analytics sessions, and the removal of the volume receiver. The other two
 * tests start a video or a library pick through static Cocos2dxHelperExt calls and feed a result
 * back with receiveResult. They then read the native lines that NativeCapture records to see which
 * engine callback ran.
 */
package com.belrelix.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrelix.NativeCapture;
import com.belrelix.cocos2dx.Cocos2dxHelperExt;
import com.belrelix.main.MApplication;
import com.belrelix.video.VideoActivity;
import com.flurry.android.FlurryAgent;
import com.localytics.android.Localytics;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startRunsTheAppThroughTheCreatedExt() {
        // setup() runs create, start and resume, so the Localytics session is already expected
        // open before the first assert.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity.getApplicationContext(), MApplication.getContext());
        assertSame(MApplication.getContext(), Localytics.integratedContext);
        // the engine's bridge calls reach the ext that AppActivity created
        assertSame(activity, activity.ext_.getActivity());
        assertEquals("1.3.6", Cocos2dxHelperExt.getVersionName());
        assertTrue(Localytics.sessionOpen);

        controller.pause();
        assertFalse(Localytics.sessionOpen);

        // Forced open so that the false read after stop and destroy can only come from those calls
        // closing the Flurry session.
        FlurryAgent.sessionOpen = true;
        controller.stop().destroy();
        assertFalse(FlurryAgent.sessionOpen);
        // the volume receiver goes with the activity
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")).isEmpty());
    }

    @Test
    public void videoResultReachesVideoFinished() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxHelperExt.playVideo("intro");
        // Idling runs anything playVideo posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult below finds this request again by the same intent, so the result is
        // delivered under code 256.
        assertEquals(256, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("intro", started.intent.getStringExtra("name"));

        String out = NativeCapture.of(() -> {
            // REQUEST_VIDEO_FINISHED is the code VideoActivity sets when it finishes, and the
            // started intent doubles as the result data.
            shadowOf(activity).receiveResult(started.intent, VideoActivity.REQUEST_VIDEO_FINISHED, started.intent);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertTrue(out, out.contains("Cocos2dxHandlerExt.videoFinished()"));
    }

    @Test
    public void libraryPickWithoutImageReachesCallCancel() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxHelperExt.showLibraryView();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

        String out = NativeCapture.of(() -> {
            // Result code 0 with null data is a pick that returned no image. Draining the GL
            // thread lets the work queued there run before the capture ends, and the cancel
            // callback is expected to appear in that work.
            shadowOf(activity).receiveResult(started.intent, 0, null);
            shadowOf(Looper.getMainLooper()).idle();
            NativeCapture.drainGlThread(activity);
        });
        assertTrue(out, out.contains("CameraEventHandlerBridge.callCancel()"));
    }
}
