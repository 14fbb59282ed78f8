package org.cocos2dx.lib;

/**
 * Provide Activity Listener, so that Activity could be aware of
 * IME keyboard events.
 *
 */
public interface Cocos2dxActivityListener {
	/**
	 * open ime keyboard
	 */
	public void onOpenImeKeyboard();
	
	/**
	 * close ime keyboard
	 */
	public void onCloseImeKeyboard();
}
