/*
 * Stand-in for the game engine's helper (org.cocos2dx.lib, not part of this project): keeps the
 * effects volume and hands sound effects on to android.media.SoundPool.
 */
package org.cocos2dx.lib;

import android.media.SoundPool;

public class Cocos2dxHelper {
    private static float sEffectsVolume = 1.0f;
    private static SoundPool sSoundPool;

    public static float getEffectsVolume() {
        return sEffectsVolume;
    }

    public static void setEffectsVolume(float volume) {
        sEffectsVolume = volume;
    }

    /** Plays the sound file at path; returns the stream id stopEffect takes (0 if it did not play). */
    public static synchronized int playEffect(String path, boolean loop, float pitch, float pan, float gain) {
        if (sSoundPool == null) {
            sSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
        }
        int soundId = sSoundPool.load(path, 1);
        float volume = sEffectsVolume * gain;
        float left = volume * Math.min(1.0f, 1.0f - pan);
        float right = volume * Math.min(1.0f, 1.0f + pan);
        return sSoundPool.play(soundId, left, right, 1, loop ? -1 : 0, pitch);
    }

    public static synchronized void stopEffect(int streamId) {
        if (sSoundPool != null) {
            sSoundPool.stop(streamId);
        }
    }
}
