/*
 * Passes the end-of-recording event from Java to native code. A message whose what is
 * RECORDING_END carries the sound id in arg1. handleMessage hands that id to onRecordingEnd, which
 * posts the native recordingEnd call onto the Cocos2d-x GL thread.
 */
package com.belrelix.audiorecord;

import android.os.Handler;
import android.os.Message;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Handles audio recording events posted by {@link AudioRecordManager}.
 */
public class AudioRecordHandler extends Handler implements IAudioRecordEventHandlerBridge {

    // ===========================================================
    // Constant
    // ===========================================================

    public static final int RECORDING_END = 0;

    // ===========================================================
    // Fields
    // ===========================================================
    /** Declaring the activity in here to keep reference to it later. */
    private Cocos2dxActivityExt mActivity;

    // ===========================================================
    // Constructor
    // ===========================================================
    public AudioRecordHandler(Cocos2dxActivityExt pActivity ) {
        this.mActivity = pActivity;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Only RECORDING_END is acted on; a message with any other what value is dropped without
        // effect.
        switch(msg.what) {
            case RECORDING_END: onRecordingEnd(msg.arg1); break;
        }
    }

    /**
     * This runs on the thread of the handler's looper, so the native call is posted to the GL
     * thread instead of being made here.
     */
    @Override
    public void onRecordingEnd(final int soundID) {
        ((Cocos2dxActivity)mActivity.getActivity()).runOnGLThread(new Runnable() {
            public void run() {
                recordingEnd(soundID);
            }
        });
    }

    native void recordingEnd(int soundID);
}
