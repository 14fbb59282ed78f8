/*
 * Plain holder for one pay record: an id, a pay brand and a start time, each defaulting to an
 * empty string.
 */
package com.calberio.lpaysdk.utils;

/**
 * 支付信息
 *
 */
public class CalberioPayInfo {

    /**
     * These are the column names that LContentProviderManager.getPayInfo asks the provider for.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_PAYBRAND = "paybrand";
    public static final String KEY_STARTTIME = "starttime";

    /**
     * 支付ID
     */
    public String id = "";

    /**
     * 支付品牌
     */
    public String payBrand = "";

    /**
     * 启动时间
     */
    public String startTime = "";
}
