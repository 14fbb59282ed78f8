package com.belrelix.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, as the billing service describes it in its purchase JSON.
 * The helper builds a Purchase only from data whose signature it has verified.
 */
public class Purchase {
	String mJson;
	String mSku;
	int mPurchaseState;

	Purchase(String json) throws JSONException {
		mJson = json;
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getSku() {
		return mSku;
	}

	/** 0: purchased, 1: canceled, 2: refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	@Override
	public String toString() {
		return "Purchase: " + mJson;
	}
}
