/*
 * Callback that BillingHelper.startSetup uses to deliver the setup outcome.
 */
package com.Pelvadex.NPRStations.billing;

/**
 * Told, on the main thread, whether billing could be set up.
 */
public interface BillingSetupListener {
	void onSetupFinished(BillingResult result);
}
