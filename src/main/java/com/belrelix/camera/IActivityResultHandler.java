package com.belrelix.camera;

import android.content.Intent;

/**
 * An interface that implements onActivityResultListener method
 */
public interface IActivityResultHandler {
	/**
	 * Returns true when the result was consumed, and false so other handlers can see it.
	 */
	public boolean onActivityResultListener(int requestCode, int resultCode, Intent data);
}
