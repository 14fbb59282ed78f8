package com.evrevio.sdk.entity;

/**
 * 玩家付费相关事件; the game's own public fields (in a subclass) are written with the record.
 */
public class PayEventEntity extends EventDataEntity {

	private String eventId = "payEvent";

	@Override
	public String getEventId() {
		return eventId;
	}
}
