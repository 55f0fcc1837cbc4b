package com.Pelvadex.NPRStations.Data;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Location;

import com.Pelvadex.NPRStations.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An AsyncTaskLoader for information on local NPR stations near a specific location
 */
public class NearbyStationLoader extends AsyncTaskLoader
{
    private Location location;
    private int radius;
    private List stations;
    /**
     * Set for the duration of loadStations so onStartLoading does not start a second load.
     */
    private Boolean loading;
    /**
     * Guards loading; a final object, since loading itself is replaced on every change.
     */
    private final Object lock = new Object();



    public NearbyStationLoader(Context context, Location location, int radius)
    {
        super(context);


        this.location = location;
        this.radius = radius;

        stations = new ArrayList();
        loading = false;
    }

    /**
     * Load station information near the location in the background.
     *
     * @return A list of stations near the location specified in the NearbyStationLoader constructor
     */
    public List loadStations()
    {
        // Each load fills a new list, so a list delivered earlier never changes under the UI.
        synchronized (lock)
        {
            loading = true;
        }


        //Load the nearest stations
        Station[] results = StationLoader.loadNearest(getContext(), location, radius);

        List stations = new ArrayList();
        // A null result from loadNearest leaves the list empty.
        if (results != null)
        {
            stations.addAll(Arrays.asList(results));
        }



        synchronized (lock)
        {
            this.stations = stations;
            loading = false;
        }

        return stations;
    }



    @Override
    public Object loadInBackground()
    {
        return loadStations();
    }

    @Override
    protected void onReset()
    {
        // Emptying the list makes the next onStartLoading fetch again.
        super.onReset();


        //Empty the list of stations
        stations.clear();
    }

    @Override
    protected void onStartLoading()
    {
        //If we already have data, return the data
        if (stations.size() > 0)
        {
            deliverResult(stations);
        }

        boolean isLoading;

        synchronized (lock)
        {
            isLoading = loading;
        }

        // Loads only when nothing is cached, a location is set and no load is running; a null
        // location never loads.
        if (stations.size() == 0 && location != null && !isLoading)
        {
            forceLoad();
        }
    }
}
