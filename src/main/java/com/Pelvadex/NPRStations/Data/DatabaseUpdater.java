package com.Pelvadex.NPRStations.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.Pelvadex.NPRStations.AppLog;

import java.io.File;

/**
 * Updates the local version of the database when the application is upgraded.
 */
public class DatabaseUpdater
{
    /**
     * Replaces the database with the asset copy when the app's versionCode exceeds the one saved
     * in preferences. The listener, which may be null, gets onChecked(false) right away when no
     * copy is needed, or onChecked(true) after the copy. It is never called on
     * NameNotFoundException.
     */
    public static void importDatabaseIfUpgraded(Context context, DatabaseCheckListener listener)
    {
        //See if the version of the app is newer than the last app version
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pInfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);

            int version = pInfo.versionCode;


            //Check the shared preferences for version
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // A missing key reads as 0, so a fresh install counts as an upgrade for any positive
            // versionCode.
            int savedVersion = preferences.getInt("version", 0);


            if (savedVersion < version)
            {
                //Version is outdated or does not exist!
                //Remove the old database
                //Copy the new database from the assets to /databases/NPRTowerLocations.db
                //Save the new version
                File databaseFile = context.getDatabasePath(TowerDatabaseHelper.DATABASE);

                // A failed delete is only logged; the copy still runs and truncates the file when
                // it opens it.
                if (databaseFile.exists())
                {
                    if (databaseFile.delete())
                    {
                        AppLog.debug("Deleted old database");
                    }
                    else
                    {
                        AppLog.error("Error deleting old database.");
                    }
                }
                else
                {
                    AppLog.debug("Old database file does not exist. Initial install?");
                }


                //Import the new database
                DatabaseCopyTask task = new DatabaseCopyTask(context, databaseFile.getName(), databaseFile.getAbsolutePath(), new VersionSavingCallback(preferences, version, listener));

                task.execute(new Void[0]);
            }
            else
            {
                if (listener != null)
                {
                    listener.onChecked(false);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
