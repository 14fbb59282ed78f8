/*
 * Forwards camera results to native code on the Cocos2d-x GL thread. onSuccess and onCancel each
 * wrap their native call in a Runnable and post it through the activity's runOnGLThread, so the
 * calling thread never enters native code itself. The activity is fixed when the bridge is built.
 */
package com.belrelix.camera;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CameraEventHandlerBridge implements ICameraEventHandlerBridge
{
	Cocos2dxActivityExt m_activity;

	public CameraEventHandlerBridge(Cocos2dxActivityExt activity) {
		this.m_activity = activity;
	}

	// -------------------------------------------------------------------------
	@Override
	public void onSuccess(final byte data[], final int w, final int h) {
		((Cocos2dxActivity) (m_activity.getActivity())).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Any exception thrown by the native call is caught and dropped here, so it never
				// leaves the Runnable on the GL thread.
				try {
					callSuccess(data, w, h);
				} catch (Exception ex) {
				}
			}
		});
	}

	// -------------------------------------------------------------------------
	@Override
	public void onCancel() {
		((Cocos2dxActivity) (m_activity.getActivity())).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					callCancel();
				} catch (Exception ex) {
				}
			}
		});
	}
	
	// -------------------------------------------------------------------------
	native static void callSuccess(byte data[], int width, int height);
	
	// -------------------------------------------------------------------------
	native void callCancel();

}
