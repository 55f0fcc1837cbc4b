/*
 * Opens the tower database file named by DATABASE at schema version 1. onCreate and onUpgrade only
 * log an error, because the file is expected to be copied in from the assets by DatabaseCopyTask
 * rather than built here.
 */
package com.Pelvadex.NPRStations.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;

public class TowerDatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE = "NPRTowerLocations.db";

    public TowerDatabaseHelper(Context context)
    {
        // A null factory selects the default cursor factory.
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if (AppLog.logEnabled)
        {
            Log.e("NPRStations", "Creating database -- this should not happen with a pre-built database!");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (AppLog.logEnabled)
        {
            Log.e("NPRStations", "Upgrading database -- this should not happen with a pre-built database!");
        }
    }
}
