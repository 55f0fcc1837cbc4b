/*
 * Wraps the raw purchase JSON and keeps its productId as the sku.
 */
package com.Pelvadex.NPRStations.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's purchase JSON.
 */
public class Purchase {
	private final String json;
	private final String sku;

	Purchase(String json) throws JSONException {
		this.json = json;
		// Malformed JSON or a missing productId throws here, and BillingHelper reports that as bad
		// purchase data.
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase " + json;
	}
}
