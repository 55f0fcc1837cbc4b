/*
 * Map of verified owned purchases keyed by sku, filled by BillingHelper.queryInventory.
 */
package com.Pelvadex.NPRStations.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items whose signatures verified, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// A second purchase with the same sku replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * @return the purchase of the sku, or null when it is not owned
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
