/*
 * Callback for queryInventory. The inventory it receives may be empty or partial when the result
 * is a failure.
 */
package com.Pelvadex.NPRStations.billing;

/**
 * Told the owned items once the inventory query is done.
 */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
