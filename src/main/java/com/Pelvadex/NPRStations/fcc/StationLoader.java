/*
 * Runs the FCC station fetch on the loader's worker thread and delivers the result as a Cursor, or
 * null when no location was given. The query parameters are fixed when the loader is built; every
 * start forces a new network load, and stopping cancels one in progress.
 */
package com.Pelvadex.NPRStations.fcc;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.Comparator;
import java.util.List;

public class StationLoader extends AsyncTaskLoader {
	private Location location;
	private float frequency;
	private float secondFrequency;
	private int maxDistance;
	private Comparator comparator;
	
	public StationLoader(Context context,
			             Location location,
			             float frequency,
			             float secondFrequency,
			             int maxDistance,
			             Comparator comp) {
		super(context);
		this.location = location;
		this.frequency = frequency;
		this.secondFrequency = secondFrequency;
		this.maxDistance = maxDistance;
		this.comparator = comp;
	}
	
    /**
     * Performs the network query synchronously, blocking the caller until the response is read and
     * parsed.
     */
    public Cursor loadCursor() {
        List stations = FccStation.fetchStations(getContext(),
        		                                 location,
        		                                 frequency,
        		                                 secondFrequency,
        		                                 maxDistance,
        		                                 comparator);
        // A place the geocoder does not know gives no list, and no cursor.
        Cursor cursor = stations == null ? null : FccStation.toCursor(stations);
        return cursor;
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    protected void onStartLoading() {
        // No result is cached here, so each start repeats the network query.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

}
