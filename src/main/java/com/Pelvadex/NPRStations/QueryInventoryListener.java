/*
 * Brings the stored premium flag into line with the billing inventory once a query finishes, then
 * has StationListActivity reapply its preferences.
 */
package com.Pelvadex.NPRStations;

import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.billing.BillingResult;
import com.Pelvadex.NPRStations.billing.Inventory;
import com.Pelvadex.NPRStations.billing.QueryInventoryFinishedListener;

class QueryInventoryListener implements QueryInventoryFinishedListener {
    final BillingSetupHandler setupHandler;

    QueryInventoryListener(BillingSetupHandler handler) {
        setupHandler = handler;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        AppLog.debug("Query inventory finished.");
        if (setupHandler.activity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            AppLog.error("Failed to query inventory: " + result);
            // On failure the stored premium flag stays as it was.
            return;
        }

        AppLog.debug("Query inventory was successful.");

        // do we have the premium upgrade?
        boolean premium = inventory.getPurchase("premium") != null;
        AppLog.debug("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
        // The flag is written either way, so an inventory without the premium purchase resets an
        // earlier true to false.
        Preferences.setPremium(setupHandler.activity.activityContext, premium);
        setupHandler.activity.applyPreferences();
    }
}
