package com.evrevio.sdk.entity;

/**
 * 付费关键节点配置; the game's own public fields (in a subclass) are written with the record.
 */
public class PayConfigEntity extends EventDataEntity {

	private String eventId = "payConfig";

	@Override
	public String getEventId() {
		return eventId;
	}
}
