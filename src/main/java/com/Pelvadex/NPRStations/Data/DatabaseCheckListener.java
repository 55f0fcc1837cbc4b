/*
 * Callback for the database version check; onChecked(true) follows a fresh copy and
 * onChecked(false) means no upgrade.
 */
package com.Pelvadex.NPRStations.Data;

public interface DatabaseCheckListener
{
    void onChecked(boolean changed);
}
