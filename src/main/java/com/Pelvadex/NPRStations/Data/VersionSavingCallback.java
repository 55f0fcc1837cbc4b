package com.Pelvadex.NPRStations.Data;

import android.content.SharedPreferences;

/**
 * Saves the current version of the database to shared preferences after the database is
 * copied from the assets.
 */
class VersionSavingCallback implements DatabaseCopyListener
{
    private final SharedPreferences preferences;
    private final int version;
    private final DatabaseCheckListener listener;


    VersionSavingCallback(SharedPreferences preferences, int newVersion, DatabaseCheckListener listener)
    {
        this.preferences = preferences;
        version = newVersion;

        this.listener = listener;
    }

    /**
     * Runs on the main thread after the copy task finishes. commit writes synchronously, so the
     * version is stored before the listener hears about it.
     */
    @Override
    public void onDatabaseCopied()
    {
        //Save version
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", version);
        editor.commit();


        if (listener != null)
        {
            listener.onChecked(true);
        }
    }
}
