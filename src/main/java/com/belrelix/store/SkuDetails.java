package com.belrelix.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product (SKU), as the billing service describes it in its JSON.
 */
public class SkuDetails {
	String mSku;
	String mType;
	String mTitle;
	String mDescription;
	String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	/** The formatted price, with its currency, e.g. "$0.99" or "1,99 €". */
	public String getPrice() {
		return mPrice;
	}

	/** The price without its currency: what is left when the non-digits at either end are taken off. */
	public String getPriceWithoutCurr() {
		return mPrice.replaceAll("^[^0-9]+|[^0-9]+$", "");
	}
}
