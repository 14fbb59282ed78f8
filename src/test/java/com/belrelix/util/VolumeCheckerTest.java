/*
 * Checks that mute state reaches the engine as a volume callback. A music volume of 0 is reported
 * as 1 and a nonzero volume as 0, first when the engine asks and then on a volume-change
 * broadcast. It also checks that the activity's decor view carries the fullscreen and
 * hide-navigation flags.
 */
package com.belrelix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.belrelix.NativeCapture;
import com.belrelix.cocos2dx.Cocos2dxHelperExt;
import com.belrelix.cpp.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class VolumeCheckerTest {

    @Test
    public void muteStateFollowsTheMusicVolume() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        String out = NativeCapture.of(() -> {
            // Idling runs anything the query posted before the volume is raised.
            Cocos2dxHelperExt.isMuteHWButton();
            shadowOf(Looper.getMainLooper()).idle();
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
            // The broadcast reaches the receiver AppActivity registered, and it reports 0 for the
            // new volume of 7.
            activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Exact equality also proves that no extra callback lines were printed.
        assertEquals("VolumeChecker.volumeCallback(1)\nVolumeChecker.volumeCallback(0)\n", out);
        // Masking keeps only the two flags, so other visibility bits cannot affect the result.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                activity.getWindow().getDecorView().getSystemUiVisibility()
                        & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }
}
