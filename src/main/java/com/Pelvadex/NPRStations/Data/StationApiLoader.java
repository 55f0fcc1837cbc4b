package com.Pelvadex.NPRStations.Data;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.Pelvadex.NPRStations.ReceptionUtils;
import com.Pelvadex.NPRStations.Station;
import com.Pelvadex.NPRStations.fcc.FccStation;
import com.Pelvadex.NPRStations.fcc.StationRankComparator;
import com.streams.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTaskLoader for information on local NPR stations near a specific location,
 * retrieved from the NPR station web service.
 */
public class StationApiLoader extends AsyncTaskLoader
{
    private Location location;
    private int limit;
    private List stations;
    /**
     * Set for the duration of fetchStations so onStartLoading does not start a second fetch.
     */
    private Boolean loading;
    /**
     * Guards loading; a final object, since loading itself is replaced on every change.
     */
    private final Object lock = new Object();



    /**
     * A limit of zero or less keeps every station.
     */
    public StationApiLoader(Context context, Location location, int limit)
    {
        super(context);


        this.location = location;
        this.limit = limit;

        stations = new ArrayList();
        loading = false;
    }

    /**
     * Load station information from the NPR station web service in the background.
     *
     * @return A list of stations near the location specified in the StationApiLoader constructor
     */
    public List fetchStations()
    {
        synchronized (lock)
        {
            loading = true;
        }


        //Pull in information from the NPR station web service
        Object json = null;
        boolean failed = false;
        HttpURLConnection connection = null;

        try
        {
            // location must be non-null here; onStartLoading forces a load only when it is set.
            URL url = new URL("http://api.npr.org/v2/stations/"
                    + Double.toString(location.getLatitude()) + ","
                    + Double.toString(location.getLongitude())
                    + "?apiKey=YOUR_NPR_API_KEY");

            connection = (HttpURLConnection) url.openConnection();

            BufferedInputStream inputStream;
            int responseCode = connection.getResponseCode();
            // A 4xx or 5xx response is read from the error stream and marked failed, so its body
            // is only logged.
            if (responseCode >= 400 && responseCode < 600)
            {
                failed = true;
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }
            else
            {
                inputStream = new BufferedInputStream(connection.getInputStream());
            }


            //Read in the resulting web page
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // The whole body is buffered before decoding as UTF-8, so multibyte characters are
            // never split across chunks.
            StreamUtils.copy(inputStream, byteStream, 8192);


            String result = byteStream.toString("UTF-8");

            // Only a body starting with "[" is treated as a station list. Anything else is parsed
            // as an object and later logged as an error.
            if (result.startsWith("["))
            {
                json = new JSONArray(result);
            }
            else
            {
                json = new JSONObject(result);
            }
        }
        catch (IOException e)
        {
            // Network or parse failures leave json null, so the list stays empty.
            Log.e("NPRStations", e.getMessage());
        }
        catch (JSONException e)
        {
            Log.e("NPRStations", e.getMessage());
        }
        finally
        {
            // Closes the response stream and frees the socket, whether or not the read worked.
            if (connection != null)
            {
                connection.disconnect();
            }
        }


        // A new list, so the one delivered by the previous fetch never changes under the UI.
        List stations = new ArrayList();

        if (json != null)
        {
            // Only an array from a successful response is read into stations.
            if (!failed && !(json instanceof JSONObject))
            {
                JSONArray array = (JSONArray) json;

                int count = array.length();
                for (int i = 0; i < count; i++)
                {
                    //Parse a single station
                    try
                    {
                        JSONObject item = array.getJSONObject(i);

                        Station station = new Station();

                        station.frequency = item.getString("frequency");
                        station.stationName = item.getString("call");

                        // Gives "city, state", e.g. "Springfield, IL".
                        station.locationName = item.getString("market_city") + ", " + item.getString("market_state");

                        // NaN marks bearing and distance as unknown unless FCC data below fills
                        // them.
                        station.bearing = Float.NaN;
                        station.distance = Float.NaN;

                        stations.add(station);
                    }
                    catch (JSONException ex)
                    {
                        Log.e("NPRStations", ex.getMessage());
                        continue;
                    }
                }
            }
            else
            {
                Log.e("NPRStations", "Error:\n" + json.toString());
            }
        }

        //Fill in bearing and distance data from FCC station database
        if (stations.size() > 0)
        {
            float[] range = new float[2];

            // computeRange writes two values into range, which become the third and fourth
            // arguments of fetchStations.
            ReceptionUtils.computeRange(stations, range);
            List fccStations = FccStation.fetchStations(getContext(), location, range[0], range[1], 81, new StationRankComparator());

            if (fccStations.size() > 0)
            {
                int count = stations.size();
                for (int i = 0; i < count; i++)
                {
                    Station station = (Station) stations.get(i);

                    //Use FCC station information when possible -- it has much more detail
                    List results = FccStation.filterStations(fccStations, station.frequency, station.stationName);
                    // Takes the first match; the FCC list was ordered by StationRankComparator.
                    if (results.size() > 0)
                    {
                        FccStation fccStation = (FccStation) results.get(0);

                        station.bearing = fccStation.bearing;
                        station.distance = fccStation.distance;
                        station.signal = fccStation.power;
                        station.location = new Location("passive");
                        station.location.setLatitude(fccStation.latitude);
                        station.location.setLongitude(fccStation.longitude);
                    }
                }
            }
        }

        // Sorting happens before trimming, so the limit keeps the first stations in comparator
        // order.
        Collections.sort(stations, ReceptionUtils.getComparator(getContext()));

        if (limit > 0)
        {
            while (stations.size() > limit)
            {
                stations.remove(stations.size() - 1);
            }
        }




        synchronized (lock)
        {
            this.stations = stations;
            loading = false;
        }




        // Each fetch returns its own list; onStartLoading redelivers the last complete one.
        return stations;
    }



    @Override
    public Object loadInBackground()
    {
        return fetchStations();
    }

    @Override
    protected void onReset()
    {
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

        if (stations.size() == 0 && location != null && !isLoading)
        {
            forceLoad();
        }
    }
}
