package com.belrelix.camera;

/**
 * This interface exports the method provided by an audio manager.
 */
public interface IAudioRecordManager {

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Starts recording an audio.
     * @param maxTime maximum recording length in seconds
     */
    public boolean startRecording(float maxTime);

    /**
     * Stops recording an audio.
     */
    public void stopRecording();

    /**
     * Play recorded sound
     * @return the sound id
     */
    public int startRecord(int audioID);

    /**
     * Stops playback of a recorded sound.
     * @param audioId sound id
     */
    public void stopRecord(int audioId);

    /**
     * Deletes a recorded sound.
     * @param audioID sound id
     */
    public boolean deleteRecord(int audioID);

    /**
     * Sets the volume of an audio.
     * @param volume
     */
    public void setVolume(float volume);

    /**
     * In AudioRecordManager this is the Cocos2dx effects volume, which is shared by all effects
     * and not only by recordings.
     */
    public float getVolume();
}
