/*
 * Callback through which the pay SDK hands the caller a user open id.
 */
package com.calberio.lpaysdk.callback;

public interface LPayInitCallback {

	/**
	 * 获取user_open_id回调
	 * 
	 * @param user_open_id
	 */
	public void getUserOpenId(String user_open_id);
}
