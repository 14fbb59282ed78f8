/*
 * Drives AudioRecordManager through three short recordings, a playback and a deletion, checking
 * the native calls captured by NativeCapture and what lands in the activity's preferences and
 * external files directory. Recording ids only show up once queued work has run, so the main
 * looper and then the GL thread are drained inside the capture before any preference is read.
 * External storage is marked mounted first, because the record files live on it.
 */
package com.belrelix.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import com.belrelix.NativeCapture;
import com.belrelix.cpp.AppActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordManagerTest {

    @Test
    public void recordsAreKeptByIdPlayedAndDeleted() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the engine learns each new record's id when its recording ends
        assertEquals("AudioRecordHandler.recordingEnd(0)\nAudioRecordHandler.recordingEnd(1)\n"
                + "AudioRecordHandler.recordingEnd(2)\n", NativeCapture.of(() -> {
            for (int i = 0; i < 3; i++) {
                // Each of the three starts must return true; stopping at once still yields a
                // record, numbered 0, 1 and 2 in turn.
                assertTrue(AudioRecordManager.startRecording_(5f));
                AudioRecordManager.stopRecording_();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The recordingEnd calls sit queued until this drain, so without it the capture would
            // come back empty.
            NativeCapture.drainGlThread(activity);
        }));
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // soundID keeps the last id handed out: three recordings from 0 leave it at 2.
        assertEquals(2, pref.getInt("soundID", -1));
        // A record's path is the external files dir plus AudioRecSound_<id>.3gp, stored under the
        // key <id>_record.
        File record = new File(activity.getExternalFilesDir(null), "AudioRecSound_1.3gp");
        assertEquals(record.getAbsolutePath(), pref.getString("1_record", null));

        // Playing record 1 returns its id and goes through Cocos2dxHelper's private static
        // SoundPool, read here by reflection.
        assertEquals(1, AudioRecordManager.getInstance().startRecord(1));
        Field pool = Cocos2dxHelper.class.getDeclaredField("sSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasPathPlayed(record.getAbsolutePath()));
        assertTrue(pref.getInt("1_effect", -1) >= 0);
        AudioRecordManager.getInstance().stopRecord(1);

        // The file must exist for the delete to have something to remove.
        assertTrue(record.createNewFile()); // what the recorder would have written
        assertTrue(AudioRecordManager.deleteRecord_(1));
        assertFalse(record.exists());
        assertFalse(pref.contains("1_record") || pref.contains("1_effect"));
        assertTrue(pref.contains("0_record") && pref.contains("2_record"));
        // Only record 1's file and keys go; deleting the same id again returns false.
        assertFalse(AudioRecordManager.deleteRecord_(1));
    }
}
