/*
 * Callback that receives true on normal finish and false when cancelled.
 */
package com.belrelix.util;

public interface LongAsyncTaskListener {
	void onCompleted(boolean success);
}
