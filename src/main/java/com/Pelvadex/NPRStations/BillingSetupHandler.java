/*
 * Receives the outcome of in-app billing setup for a StationListActivity. On success, it asks that
 * activity's billing helper to query inventory through a QueryInventoryListener.
 */
package com.Pelvadex.NPRStations;

import com.Pelvadex.NPRStations.billing.BillingResult;
import com.Pelvadex.NPRStations.billing.BillingSetupListener;

class BillingSetupHandler implements BillingSetupListener {
	final StationListActivity activity;
	
	BillingSetupHandler(StationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if(! result.isSuccess()) {
			AppLog.error("Problem setting up In-app Billing: " + result);
		}
		else if(activity.billingHelper != null) {
			AppLog.debug("In-app Billing was set up!");
			activity.billingHelper.queryInventory(new QueryInventoryListener(this));
		}
	}
}
