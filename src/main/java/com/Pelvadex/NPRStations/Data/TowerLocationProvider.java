/*
 * Serves the tower table through one content URI, the locations path, and rejects every other URI.
 * insert, update and delete pass straight to SQLite while holding a shared static lock, then call
 * notifyChange on the URI. query runs a plain table query when sortOrder is null. When sortOrder
 * is a "latitude,longitude,limit" string, such as one from TowerLocationContract.toSortOrder, it
 * fetches the nearest rows by a rough degree distance, re-sorts them with the comparator, drops
 * near-duplicate towers and builds an in-memory cursor with computed bearing and distance. That
 * sorted path returns only rows whose new_row is 0.
 */
package com.Pelvadex.NPRStations.Data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TowerLocationProvider extends ContentProvider
{
    /**
     * SQLiteOpenHelper opens the database on the first getReadableDatabase or getWritableDatabase
     * call, not when the helper is built in onCreate.
     */
    private TowerDatabaseHelper database;
    /**
     * Orders TowerEntry lists in query; it is created without an origin and given the user's point
     * before each sort.
     */
    private DistanceComparator comparator;

    private static UriMatcher uriMatcher;
    /**
     * One object shared by every provider instance and set in onCreate; each data method
     * synchronizes on it, so it must be set before any of them runs, or synchronized throws
     * NullPointerException.
     */
    private static Boolean lock;

    /**
     * Scratch locations reused by each sorted query; they are changed only inside
     * synchronized(lock), so two queries cannot overwrite each other's points.
     */
    private static Location userLocation = new Location(LocationManager.GPS_PROVIDER);
    private static Location towerLocation = new Location(LocationManager.GPS_PROVIDER);


    static
    {
        // A URI other than the authority's locations path makes match return NO_MATCH (-1), and
        // every data method then throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(TowerLocationContract.AUTHORITY, "locations", TowerLocationContract.CODE_LOCATIONS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int result;


        // selection and selectionArgs go straight to SQLite, and a null selection deletes every
        // row; the result is the number of rows removed.
        if (uriMatcher.match(uri) == TowerLocationContract.CODE_LOCATIONS)
        {
            synchronized (lock)
            {
                result = database.getWritableDatabase().delete(TowerLocationContract.TABLE, selection, selectionArgs);

                // Notifying after the change lets cursors that query registered on this URI
                // reload.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        return result;
    }

    @Override
    public String getType(Uri uri)
    {
        // Returns the same type for any URI, matched or not.
        return TowerLocationContract.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result;

        if (uriMatcher.match(uri) == TowerLocationContract.CODE_LOCATIONS)
        {
            synchronized (lock)
            {
                //Fill in any blanks
                ContentValues newValues;
                if (values != null)
                {
                    // The copy keeps the defaults added below from changing the caller's object.
                    newValues = new ContentValues(values);
                }
                else
                {
                    newValues = new ContentValues();
                }


                // Each missing column gets a default from string resources; latitude, longitude
                // and power are parsed from text, so a resource that is not a number throws
                // NumberFormatException.
                if (!newValues.containsKey(TowerLocationContract.COLUMN_FREQUENCY))
                {
                    newValues.put(TowerLocationContract.COLUMN_FREQUENCY, getContext().getString(R.string.default_tower_freq));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_LATITUDE))
                {
                    newValues.put(TowerLocationContract.COLUMN_LATITUDE, Double.parseDouble(getContext().getString(R.string.default_tower_latitude)));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_LONGITUDE))
                {
                    newValues.put(TowerLocationContract.COLUMN_LONGITUDE, Double.parseDouble(getContext().getString(R.string.default_tower_longitude)));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_LOCATION_NAME))
                {
                    newValues.put(TowerLocationContract.COLUMN_LOCATION_NAME, getContext().getString(R.string.default_tower_location_name));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_STATION_NAME))
                {
                    newValues.put(TowerLocationContract.COLUMN_STATION_NAME, getContext().getString(R.string.default_tower_station_name));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_POWER))
                {
                    newValues.put(TowerLocationContract.COLUMN_POWER, Float.parseFloat(getContext().getString(R.string.default_tower_power)));
                }

                if (!newValues.containsKey(TowerLocationContract.COLUMN_NEW_ROW))
                {
                    // Defaults to 0 so the new row appears in sorted queries, which skip any row
                    // whose new_row is not 0.
                    newValues.put(TowerLocationContract.COLUMN_NEW_ROW, 0);
                }



                // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the check
                // below turns into an exception.
                long id = database.getWritableDatabase().insert(TowerLocationContract.TABLE, null, newValues);

                if (id != -1)
                {
                    result = Uri.withAppendedPath(TowerLocationContract.CONTENT_URI, Long.toString(id));

                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else
                {
                    throw new RuntimeException("Failed to insert row into TowerLocationProvider.");
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        return result;
    }

    @Override
    public boolean onCreate()
    {
        // Always reports success; no database file is opened here.
        boolean result = true;


        // Only the first instance creates the shared lock; later instances keep the existing
        // object.
        if (lock == null)
        {
            lock = false;
        }

        //Open database
        database = new TowerDatabaseHelper(getContext());


        //Initialize comparator without an origin
        comparator = new DistanceComparator(getContext(), null);


        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor resultCursor = null;


        if (uriMatcher.match(uri) == TowerLocationContract.CODE_LOCATIONS)
        {
            synchronized (lock)
            {
                SQLiteDatabase readableDatabase = database.getReadableDatabase();

                // A null sortOrder runs a plain query with no ordering and no new_row filter, so
                // rows with any new_row value come back, without bearing or distance columns.
                if (sortOrder == null)
                {
                    //No distance order
                    resultCursor = readableDatabase.query(TowerLocationContract.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                }
                else
                {
                    //This request is sorted by distance
                    String[] sorting = sortOrder.split(",");
                    // Fewer than three fields leaves resultCursor null, and fields past the third
                    // are ignored. "47.6,-122.3,10" gives latitude 47.6, longitude -122.3 and 10
                    // rows.
                    if (sorting.length >= 3)
                    {
                        double latitude;
                        double longitude;
                        int rowCount;

                        //Attempt to parse the specific data from a formatted string passed through the sortOrder parameter
                        try
                        {
                            latitude = Double.parseDouble(sorting[0]);
                            longitude = Double.parseDouble(sorting[1]);

                            rowCount = Integer.parseInt(sorting[2]);

                        }
                        catch (NumberFormatException e)
                        {
                            // If any of the three fields fails to parse, the caller gets this
                            // RuntimeException instead of a cursor.
                            throw new RuntimeException("Expected \"latitude,longitude,limit\" (double,double,int) passed through sortOrder parameter.");
                        }

                        // userLocation becomes the origin for the comparator and for the bearing
                        // and distance columns below.
                        userLocation.setLatitude(latitude);
                        userLocation.setLongitude(longitude);

                        // The SQL distance is a cheap sum of degree differences used only to pick
                        // candidates: a user at 40.0,-75.0 and a tower at 40.1,-75.2 score about
                        // 0.3. This value is not copied into TowerEntry, and the distance column
                        // returned later is recomputed in kilometres. LIMIT fetches five times
                        // rowCount, 50 rows for 10, so enough remain after similar towers are
                        // dropped. A negative rowCount gives a negative LIMIT, which SQLite reads
                        // as no limit.
                        String query = "SELECT _id, " + TowerLocationContract.COLUMN_FREQUENCY + ", "
                                + TowerLocationContract.COLUMN_LATITUDE + ", " + TowerLocationContract.COLUMN_LONGITUDE + ", "
                                + TowerLocationContract.COLUMN_STATION_NAME + ", " + TowerLocationContract.COLUMN_LOCATION_NAME + ", "
                                + TowerLocationContract.COLUMN_POWER + ", " + TowerLocationContract.COLUMN_NEW_ROW + ", "
                                + "ABS(latitude - " + latitude + ") + ABS(longitude - " + longitude + ") AS distance "
                                + "FROM " + TowerLocationContract.TABLE + " WHERE " + TowerLocationContract.COLUMN_NEW_ROW + "=0 "
                                + "ORDER BY distance "
                                + "LIMIT " + (rowCount * 5);

                        // No bind arguments are used; the coordinates and the limit are already in
                        // the SQL text as parsed numbers.
                        Cursor temp = readableDatabase.rawQuery(query, null);

                        //Convert the cursor to a list
                        List<TowerEntry> towers = new ArrayList<TowerEntry>();
                        if (temp != null)
                        {
                            if (temp.moveToFirst())
                            {
                                // Column indexes are looked up once, before the loop, rather than
                                // for every row.
                                int id = temp.getColumnIndex("_id");
                                int latitudeIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_LATITUDE);
                                int longitudeIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_LONGITUDE);
                                int frequencyIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_FREQUENCY);
                                int stationNameIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_STATION_NAME);
                                int locationIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_LOCATION_NAME);
                                int powerIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_POWER);
                                int newRowIndex = temp.getColumnIndex(TowerLocationContract.COLUMN_NEW_ROW);

                                do
                                {
                                    TowerEntry entry = new TowerEntry();

                                    entry.id = temp.getLong(id);
                                    entry.latitude = temp.getDouble(latitudeIndex);
                                    entry.longitude = temp.getDouble(longitudeIndex);
                                    entry.frequency = temp.getString(frequencyIndex);
                                    entry.stationName = temp.getString(stationNameIndex);
                                    entry.locationName = temp.getString(locationIndex);
                                    entry.power = temp.getFloat(powerIndex);
                                    entry.newRow = temp.getInt(newRowIndex);

                                    towers.add(entry);

                                } while (temp.moveToNext());
                            }

                            // Closed here because only the copied TowerEntry list is used from
                            // this point on.
                            temp.close();
                        }


                        //Order the results by distance from the user's current location
                        comparator.setOrigin(userLocation);
                        // Re-sorts the candidates with userLocation as origin, so the dedupe below
                        // keeps whichever entry the comparator ranks first.
                        Collections.sort(towers, comparator);

                        //Eliminate similar results
                        List<TowerEntry> uniques = new ArrayList<TowerEntry>();
                        // Each entry is compared only with entries already kept, and the first
                        // similar match drops it. With 88.5 towers at 40.000,-75.000 and
                        // 40.010,-75.005, the differences 0.010 and 0.005 are both under 0.0145,
                        // so the later one is dropped. An entry similar only to a dropped entry is
                        // still kept. The work grows with the square of the candidate count.
                        for (TowerEntry entry : towers)
                        {
                            Boolean similar = false;
                            for (TowerEntry item : uniques)
                            {
                                if (TowerEntry.isSimilar(entry, item))
                                {
                                    similar = true;

                                    if (AppLog.logEnabled)
                                    {
                                        Log.d("NPRStations", "Throwing out similar tower: " + entry.frequency + " " + entry.stationName);
                                    }

                                    break;
                                }
                            }

                            if (!similar)
                            {
                                uniques.add(entry);
                            }
                        }


                        //Convert the list back into a cursor for return
                        if (projection == null)
                        {
                            // With no projection the cursor gets these ten columns; bearing and
                            // distance are computed here and exist only on this path.
                            projection = new String[]
                            {
                                    "_id",
                                    TowerLocationContract.COLUMN_FREQUENCY,
                                    TowerLocationContract.COLUMN_LATITUDE,
                                    TowerLocationContract.COLUMN_LONGITUDE,
                                    TowerLocationContract.COLUMN_LOCATION_NAME,
                                    TowerLocationContract.COLUMN_STATION_NAME,
                                    TowerLocationContract.COLUMN_POWER,
                                    TowerLocationContract.COLUMN_NEW_ROW,
                                    TowerLocationContract.COLUMN_BEARING,
                                    TowerLocationContract.COLUMN_DISTANCE
                            };
                        }

                        // MatrixCursor keeps the rows in memory, so the result does not depend on
                        // the database once the lock is released.
                        MatrixCursor orderedTowers = new MatrixCursor(projection);
                        // Stops after rowCount rows even when more unique towers remain; a
                        // rowCount of 0 or below gives an empty cursor.
                        for (int i = 0; i < uniques.size() && i < rowCount; i++)
                        {
                            //Add rows
                            Object[] data = new Object[projection.length];
                            for (int c = 0; c < data.length; c++)
                            {
                                // Each requested column name is checked against the names below,
                                // and a name not listed leaves that cell null.
                                if (projection[c].equals("_id"))
                                {
                                    data[c] = uniques.get(i).id;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_FREQUENCY))
                                {
                                    // new String needs a non-null value, so a null frequency,
                                    // location name or station name in the table throws
                                    // NullPointerException.
                                    data[c] = new String(uniques.get(i).frequency);
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_LATITUDE))
                                {
                                    data[c] = uniques.get(i).latitude;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_LONGITUDE))
                                {
                                    data[c] = uniques.get(i).longitude;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_LOCATION_NAME))
                                {
                                    data[c] = new String(uniques.get(i).locationName);
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_STATION_NAME))
                                {
                                    data[c] = new String(uniques.get(i).stationName);
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_POWER))
                                {
                                    data[c] = uniques.get(i).power;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_NEW_ROW))
                                {
                                    data[c] = uniques.get(i).newRow;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_BEARING))
                                {
                                    // towerLocation is set again for each cell because bearing and
                                    // distance can both be requested for the same row.
                                    towerLocation.setLatitude(uniques.get(i).latitude);
                                    towerLocation.setLongitude(uniques.get(i).longitude);

                                    // bearingTo returns -180 to 180 degrees; adding 360 and taking
                                    // the remainder maps that onto 0 up to 360, so -90 becomes 270
                                    // and 45 stays 45.
                                    data[c] = (userLocation.bearingTo(towerLocation) + 360) % 360;
                                }
                                else if (projection[c].equals(TowerLocationContract.COLUMN_DISTANCE))
                                {
                                    towerLocation.setLatitude(uniques.get(i).latitude);
                                    towerLocation.setLongitude(uniques.get(i).longitude);

                                    // distanceTo gives metres, and dividing by 1000.0 gives
                                    // kilometres as a double, so 12500 m becomes 12.5.
                                    data[c] = userLocation.distanceTo(towerLocation) / 1000.0;
                                }
                            }

                            orderedTowers.addRow(data);
                        }

                        resultCursor = orderedTowers;

                        //Set the cursor to the first row
                        resultCursor.moveToFirst();
                    }

                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Null when sortOrder had fewer than three fields. Otherwise registered on the queried uri,
        // so a loader hears the provider's notifyChange.
        if (resultCursor != null)
        {
            resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return resultCursor;
    }

    /**
     * Modifies one or more rows in the database.
     *
     * @param uri the Uri to identify which table to perform operations on
     * @param values the ContentValues containing a list of columns to add or change
     * @param selection an SQL Selection rule
     * @param selectionArgs an array of SQL arguments for the selection rule
     * @return The number of rows affected.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int result;


        if (uriMatcher.match(uri) == TowerLocationContract.CODE_LOCATIONS)
        {
            synchronized (lock)
            {
                // A null selection updates every row; the result is the number of rows changed.
                SQLiteDatabase writableDatabase = database.getWritableDatabase();

                //Reset the new row status on updated rows
                if (values.containsKey(TowerLocationContract.COLUMN_NEW_ROW))
                {
                    values.remove(TowerLocationContract.COLUMN_NEW_ROW);
                }

                // Any new_row the caller sent is replaced with 0, so an updated row becomes
                // visible to sorted queries. This changes the caller's own ContentValues, and a
                // null values throws NullPointerException at the containsKey check.
                values.put(TowerLocationContract.COLUMN_NEW_ROW, 0);


                //Update the database
                result = writableDatabase.update(TowerLocationContract.TABLE, values, selection, selectionArgs);

                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }


        return result;
    }
}
