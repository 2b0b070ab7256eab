/*
 * Parses one product listing's JSON into its id, type, price and description; any of these keys
 * that is absent reads as an empty string, and only text that is not a JSON object throws.
 */
package com.solvemex.gamesdk.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play lists it.
 */
public class SkuDetails {
	String mSku;
	String mType;
	String mPrice;
	String mDescription;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
