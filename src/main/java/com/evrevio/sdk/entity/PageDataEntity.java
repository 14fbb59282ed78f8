package com.evrevio.sdk.entity;

/**
 * One page visit, filled by LDataCenter.pageResume/pagePause.
 */
public class PageDataEntity {

	public String pageName;
	public String className;

	public long startT; // 毫秒
	public long endT;
	public String startTime; // yyyy-MM-dd HH:mm:ss
	public String endTime;

	public int stayTime; // 秒
	public int count;
}
