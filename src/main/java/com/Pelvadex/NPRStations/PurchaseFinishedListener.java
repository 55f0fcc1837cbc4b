/*
 * Handles the outcome of a purchase flow for StationListActivity. It logs the result and sends a
 * success or failure analytics event. On success it stores in Preferences whether the item bought
 * was the premium upgrade and reapplies the activity's preferences, and a premium purchase also
 * posts a PostPurchaseRunnable to show a confirmation dialog.
 */
package com.Pelvadex.NPRStations;

import android.os.Handler;
import android.widget.Toast;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.billing.BillingResult;
import com.Pelvadex.NPRStations.billing.OnPurchaseFinishedListener;
import com.Pelvadex.NPRStations.billing.Purchase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    // Callback for when a purchase is finished
    final StationListActivity activity;

    PurchaseFinishedListener(StationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        AppLog.debug("Purchase finished: " + result + ", purchase: " + purchase);

        // With no billingHelper the result is dropped entirely, with no analytics event and no
        // preference change.
        if (activity.billingHelper == null) return;

        Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
        if (result.isFailure()) {
            tracker.send(new HitBuilders.EventBuilder(activity.getString(R.string.cat_purchase), activity.getString(R.string.action_unsuccessful)).build());
            AppLog.error("Error purchasing: " + result);
            // response 7: the item is already owned
            if (result.getResponse() == 7) {
                Toast.makeText(activity.getApplicationContext(), R.string.user_already_premium, Toast.LENGTH_LONG).show();
            }
        } else {
            AppLog.debug("Purchase successful.");
            tracker.send(new HitBuilders.EventBuilder(activity.getString(R.string.cat_purchase), activity.getString(R.string.action_successful)).build());
            if (purchase.getSku().equals("premium")) {
                AppLog.debug("Purchase is premium upgrade.");
                Preferences.setPremium(activity.activityContext, true);
                // Posting puts the dialog after this callback returns; new Handler() binds to the
                // calling thread's Looper.
                new Handler().post(new PostPurchaseRunnable(this));
            } else {
                AppLog.debug("Purchase is not the premium upgrade.");
                // A successful purchase of any other sku clears the premium flag.
                Preferences.setPremium(activity.activityContext, false);
            }
            // Failures leave preferences untouched, so this runs only after a success.
            activity.applyPreferences();
        }
    }
}
