package com.belrelix.audiorecord;

/**
 * This interface exports the methods, calls the native events.
 *
 */
public interface IAudioRecordEventHandlerBridge {

  // ===========================================================
  // Methods
  // ===========================================================

  /**
   * Called when a recording has ended.
   */
  public void onRecordingEnd(int soundID);
}
