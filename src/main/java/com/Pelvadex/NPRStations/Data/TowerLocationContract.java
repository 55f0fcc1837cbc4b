package com.Pelvadex.NPRStations.Data;

import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the tower location content provider.
 */
public final class TowerLocationContract implements BaseColumns
{
    /**
     * The authority, which is how your code knows which Content Provider to access
     */
    public static final String AUTHORITY = "com.pelvadex.nprstations.towerlocation";

    /**
     * The content URI for the top-level tower
     * locations authority
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/locations");

    /**
     * The MIME type of the tower locations
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor/vnd.androidshadowpuppets.towerlocation";


    // Table name
    public static final String TABLE = "location";


    // Column definitions
    public static final String COLUMN_FREQUENCY = "frequency";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_STATION_NAME = "station_name";
    public static final String COLUMN_LOCATION_NAME = "location_name";
    public static final String COLUMN_POWER = "power";
    /**
     * Rows with a nonzero new_row are hidden from distance queries. insert defaults it to 0 and
     * update always resets it to 0.
     */
    public static final String COLUMN_NEW_ROW = "new_row";
    /**
     * Bearing and distance are not stored. The provider computes them per row in distance queries;
     * "distance" is also the SQL alias it sorts on.
     */
    public static final String COLUMN_BEARING = "bearing";
    public static final String COLUMN_DISTANCE = "distance";


    // Content URI codes
    public static final int CODE_LOCATIONS = 0;


    /**
     * Generate the sortOrder parameter for TowerLocationProvider.query()
     *
     * @param location Optional location to sort results by distance from. If null, 0.0,0.0 is used.
     * @param limit The maximum number of tower entries to return in the cursor.
     *
     * @return The sortOrder parameter for TowerLocationProvider.query()
     */
    public static final String toSortOrder(Location location, int limit)
    {
        String result;

        //Generate sortOrder parameter
        if (location == null)
        {
            //No location specified; use some defaults instead
            result = "0.0,0.0," + limit;
        }
        else
        {
            // Double.toString always uses '.' as the decimal point, so the comma split in query
            // stays unambiguous. For example, 40.5,-75.25 with limit 10 gives "40.5,-75.25,10".
            result = Double.toString(location.getLatitude()) + ","
                    + Double.toString(location.getLongitude()) + ","
                    + Integer.toString(limit);
        }

        return result;
    }
}
