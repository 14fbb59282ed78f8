/*
 * Callbacks for web view back navigation, video completion, and event success or failure.
 */
package com.belrelix.cocos2dx;

public interface ICocos2dxHandlerExt {
	public boolean goBackInWebview();
	public void onVideoFinished();
    public void onEventSuccess();
    public void onEventUnSuccess();
}
