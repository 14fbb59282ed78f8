/*
 * Turns each posted message into an activity result for CameraManager: arg1 becomes the request
 * code, arg2 the result code and obj the Intent, whatever the message's what value is.
 */
package com.belrelix.camera;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;

public class CameraHandler extends Handler
{
	// ===========================================================
	// Constant
	// ===========================================================

	public static final int ONACTIVITY_RESULT = 0;

	public CameraHandler(final Cocos2dxActivityExt pActivity) {

	}

	@Override
	public void handleMessage(final Message pMsg) {
		CameraManager.getInstance().onActivityResultListener(pMsg.arg1, pMsg.arg2, (Intent)pMsg.obj);

	}

}
