package com.evrevio.sdk.utils;

/**
 * 日志文件关联结果回调
 */
public interface FileReferListener {

	/**
	 * @param result JSON text such as {"Status":1} (file ready) or {"Status":0} (it could not be made)
	 */
	void onResult(String result);
}
