/*
 * Callback through which BillingHelper reports the outcome of each purchase attempt.
 */
package com.Pelvadex.NPRStations.billing;

/**
 * Told how a purchase flow ended; the purchase is null unless it succeeded.
 */
public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
