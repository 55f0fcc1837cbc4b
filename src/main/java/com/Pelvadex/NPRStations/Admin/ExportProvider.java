/*
 * Exposes the app's private export copy of the tower database as one read-only content uri. Every
 * uri resolves to the same file, and it is opened read-only whatever mode is asked for. query
 * answers only the display name and size that a receiving app reads to label the stream, and the
 * write methods change nothing.
 */
package com.Pelvadex.NPRStations.Admin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the private copy of the tower database that the admin export writes, read-only. The
 * provider is not exported, so only an app granted the uri by the share intent can read it.
 */
public class ExportProvider extends ContentProvider
{
    /**
     * Share intents carry this uri in EXTRA_STREAM. exportFile ignores its path part.
     */
    public static final Uri EXPORT_URI = Uri.parse("content://com.pelvadex.nprstations.export/NPRTowerLocations.db");

    private File exportFile()
    {
        // Always the one export file, whatever path the uri names.
        return getContext().getFileStreamPath("NPRTowerLocations.db");
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The requested mode is never consulted. If the export file is missing, open throws
        // FileNotFoundException back to the reader.
        return ParcelFileDescriptor.open(exportFile(), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Name and size of the file, as a receiving app asks for them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        // File.length gives 0 for a missing file, so the row is still returned before any export
        // has been written.
        cursor.addRow(new Object[] { exportFile().getName(), exportFile().length() });
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
