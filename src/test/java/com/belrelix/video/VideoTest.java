/*
 * Covers the splash video and in-game video activities. AppActivity does not start a splash on a
 * run where numberOfRuns is unset, but starts it once the value is 1. The splash's raw video
 * variant is picked from the back camera's high-quality camcorder width, and its finish code
 * reaches the activity without reaching the engine. VideoActivity plays a raw resource by name or
 * a file URL, and finishes with REQUEST_VIDEO_FINISHED on both completion and error.
 */
package com.belrelix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.VideoView;

import com.belrelix.NativeCapture;
import com.belrelix.cpp.AppActivity;
import com.belrelix.lipaband.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static ShadowVideoView video(Activity activity) {
        // Reads the VideoView placed at R.id.videoPlayer through its shadow, which records the
        // path and listeners set on it.
        return shadowOf((VideoView) activity.findViewById(R.id.videoPlayer));
    }

    private static String splashPathForWidth(int width) {
        // Width 0 registers no profile, so the lookup finds no camcorder width.
        if (width > 0) {
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                    10, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000, 30, width, width * 9 / 16, 3, 96000, 44100, 1));
        }
        return video(Robolectric.buildActivity(VideoSplashActivity.class).setup().get()).getVideoPath();
    }

    @Test
    public void splashVideoPlaysOnALaterRunAndPicksItsSizeByTheCamcorderWidth() throws Exception {
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A second of idling lets any delayed start run, and none is expected because numberOfRuns
        // is still unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(first).getNextStartedActivityForResult());

        // commit writes synchronously, so the next activity reads numberOfRuns 1 when it is
        // created.
        first.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("numberOfRuns", 1).commit();
        AppActivity later = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The splash is started for a result, so its finish comes back to AppActivity.
        ShadowActivity.IntentForResult splash = shadowOf(later).getNextStartedActivityForResult();
        assertEquals(VideoSplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        // its return is the splash's, not the camera's: the engine hears nothing of it
        assertEquals("", NativeCapture.of(() -> {
            // The splash finish code with null data; the empty capture shows that no native
            // callback is sent for it.
            shadowOf(later).receiveResult(splash.intent, VideoSplashActivity.REQUEST_VIDEO_SPLASH_FINISHED, null);
            shadowOf(Looper.getMainLooper()).idle();
            NativeCapture.drainGlThread(later);
        }));

        String raw = "android.resource://com.belrelix.lipaband/raw/splashvideo";
        // With no profile and no camera info the mid variant is used.
        assertEquals(raw + "_mid", splashPathForWidth(0));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing, the same camera id under which the profiles are
        // added.
        ShadowCamera.addCameraInfo(0, back);
        // Width 320 picks the low variant and 1920 picks the high one.
        assertEquals(raw + "_low", splashPathForWidth(320));
        assertEquals(raw + "_high", splashPathForWidth(1920));

        VideoSplashActivity activity = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        // A null player is passed, since the listener only has to finish the activity with its
        // result code.
        video(activity).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        assertEquals(VideoSplashActivity.REQUEST_VIDEO_SPLASH_FINISHED, shadowOf(activity).getResultCode());
    }

    private static VideoActivity play(String name) {
        Intent intent = new Intent().putExtra("name", name);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void videoPlaysARawNameOrAFileAndReturnsFinishedOnCompletionAndError() {
        VideoActivity raw = play("intro");
        assertEquals("android.resource://com.belrelix.lipaband/raw/intro", video(raw).getVideoPath());
        video(raw).getOnCompletionListener().onCompletion(null);
        assertTrue(raw.isFinishing());
        assertEquals(VideoActivity.REQUEST_VIDEO_FINISHED, shadowOf(raw).getResultCode());

        VideoActivity file = play("file:///sdcard/clip");
        assertEquals("/sdcard/clip.mp4", video(file).getVideoPath());
        // An error ends the activity the same way as completion does, with REQUEST_VIDEO_FINISHED.
        video(file).getOnErrorListener().onError(null, 1, 0);
        assertTrue(file.isFinishing());
        assertEquals(VideoActivity.REQUEST_VIDEO_FINISHED, shadowOf(file).getResultCode());
    }
}
