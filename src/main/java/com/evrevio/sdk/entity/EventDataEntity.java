package com.evrevio.sdk.entity;

/**
 * An event record: JsonFileUtils writes it with its event id and every public field of the
 * subclass.
 */
public abstract class EventDataEntity {

	public abstract String getEventId();
}
