/*
 * Callback run when a database asset copy finishes, whether or not the copy worked.
 */
package com.Pelvadex.NPRStations.Data;

public interface DatabaseCopyListener
{
    void onDatabaseCopied();
}
