package com.belrelix.camera;

/**
 * This interface exports the methods, calls the native events.
 *
 */
public interface ICameraEventHandlerBridge {

  // ===========================================================
  // Methods
  // ===========================================================
  /**
   * Delivers the picked image pixels, or reports a cancellation.
   */
  public void onSuccess(final byte data[], final int width, final int height);
  /**
   * Called when no image is delivered; no pixel data follows.
   */
  public void onCancel();
}
