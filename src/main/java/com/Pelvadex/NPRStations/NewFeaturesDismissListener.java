/*
 * Handles the end of a database check: it unpauses the station list fragment and, only when the
 * check reports changed data, opens NewFeaturesActivity.
 */
package com.Pelvadex.NPRStations;

import android.content.Intent;

import com.Pelvadex.NPRStations.Data.DatabaseCheckListener;
import com.Pelvadex.NPRStations.Setup.NewFeaturesActivity;

class NewFeaturesDismissListener implements DatabaseCheckListener {
    final StationListActivity activity;

    NewFeaturesDismissListener(StationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChecked(boolean dataChanged) {
        // The list is unpaused whatever the check reports.
        activity.stationListFragment.setPaused(false);

        // show the new features screen when requested
        if (dataChanged) activity.startActivity(new Intent(activity.activityContext, NewFeaturesActivity.class));
    }
}
