/*
 * Event record for one player action, carrying an action id, an account id, a timestamp and extra
 * data, under the fixed event id "gamerAction".
 */
package com.evrevio.sdk.entity;

public class GamerActionEntity extends EventDataEntity {

	private String eventId = "gamerAction";

	public int actID = 0; // 行为id
	public String userID = ""; // 账号id 乐加id
	public String time = ""; // 时间戳（具体到毫秒精确到日期时间）
	public String data = ""; // 行为下的扩展字段

	public String getEventId() {
		return eventId;
	}
}
