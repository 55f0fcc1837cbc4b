/*
 * Copies one asset into a file path through an AsyncTask. onPreExecute logs a start message.
 * doInBackground hands off to copyInBackground, which creates the parent directory, streams the
 * asset in 1024-byte chunks and returns the byte total or -1. onPostExecute passes that Integer to
 * onCopyFinished on the UI thread, which logs the outcome and then tells the listener. The
 * listener hears onDatabaseCopied whether or not the copy worked. DatabaseUpdater starts the task
 * with the database file's name as the asset name and its absolute path as the target.
 */
package com.Pelvadex.NPRStations.Data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database from the assets folder to the actual SQLite databases folder.
 */
public class DatabaseCopyTask extends AsyncTask
{
    /**
     * Size of each read: a 3000-byte asset takes reads of 1024, 1024 and 952 bytes, then a final
     * read that returns -1.
     */
    private final int BUFFER_SIZE = 1024;


    /**
     * Supplies the AssetManager and the error string resource, and is held until the task
     * finishes.
     */
    private Context context;
    private String assetName;
    private String databasePath;
    private DatabaseCopyListener listener;


    public DatabaseCopyTask(Context context, String assetName, String databasePath, DatabaseCopyListener listener)
    {
        this.context = context;
        this.assetName = assetName;
        this.databasePath = databasePath;
        this.listener = listener;
    }


    /**
     * Returns the number of bytes written, or -1 when any step throws or when a close in the
     * finally block fails; the Void arguments are not used.
     */
    protected Integer copyInBackground(Void... blahs)
    {
        int result;

        InputStream input = null;
        OutputStream output = null;

        byte[] buffer;
        try
        {
            //Open the file we're copying from
            AssetManager assets = context.getAssets();
            // AssetManager.open throws IOException if assetName is not among the assets, and the
            // catch below turns that into -1.
            input = new BufferedInputStream(assets.open(assetName, AssetManager.ACCESS_BUFFER));

            buffer = new byte[BUFFER_SIZE];

            //Get a reference to the file we want to create
            File databaseFile = new File(databasePath);

            File parent = databaseFile.getParentFile();
            // mkdirs returns false both when the directory already exists and when it could not be
            // made, so the branch below checks exists() to tell those apart.
            if (parent.mkdirs())
            {
                if (AppLog.logEnabled)
                {
                    Log.d("NPRStations", "Created database directory.");
                }
            }
            else if (AppLog.logEnabled)
            {
                if (!parent.exists())
                {
                    Log.e("NPRStations", "Unable to create database directory!");

                    return -1;
                }
                else
                {
                    Log.d("NPRStations", "Database directory already exists.");
                }
            }


            // Running total of bytes written; onCopyFinished treats any value above zero as
            // success.
            result = 0;

            // FileOutputStream creates the file or truncates an existing one, so any file already
            // at databasePath is overwritten.
            output = new BufferedOutputStream(new FileOutputStream(databaseFile));
            while (true)
            {
                int bytesRead = input.read(buffer, 0, BUFFER_SIZE);
                // Because the buffer is never empty, read blocks until it has at least one byte,
                // and -1 marks the end of the stream.
                if (bytesRead == -1)
                {
                    break;
                }
                else
                {
                    // Only bytesRead bytes are written, since the last chunk is usually shorter
                    // than the buffer and the rest of the buffer still holds old data.
                    output.write(buffer, 0, bytesRead);

                    result = result + bytesRead;
                }
            }


            //Close file descriptors
            input.close();
            // Closing the buffered output flushes its last partial buffer to the file; without the
            // close the file could end up short.
            output.close();
        }
        catch (Exception ex)
        {
            if (AppLog.logEnabled)
            {
                Log.e("NPRStations", context.getString(R.string.error_with_reason, ex.toString()));
            }


            // Any failure reports -1, even one that happens after some bytes were written, and the
            // partly written file stays at databasePath.
            result = -1;
        }
        finally
        {
            // Closing again after a successful copy does nothing; after a failure it frees both files.
            try
            {
                if (input != null) input.close();
                if (output != null) output.close();
            }
            catch (IOException ex)
            {
                // A failed close replaces a successful count with -1.
                result = -1;
            }
        }



        return result;
    }

    /**
     * Runs on the UI thread after the copy; the listener is called after both success and failure,
     * so the call alone does not tell it which happened.
     */
    protected void onCopyFinished(Integer bytesCopied)
    {
        if (AppLog.logEnabled)
        {
            // A count of zero falls into the error branch, so an empty asset is logged as an
            // import error.
            if (bytesCopied > 0)
            {
                Log.d("NPRStations", "Database import complete! " + bytesCopied + " bytes copied.");
            }
            else
            {
                Log.e("NPRStations", "Error importing database.");
            }
        }


        if (listener != null)
        {
            listener.onDatabaseCopied();
        }
    }

    @Override
    protected Object doInBackground(Object... blahs)
    {
        // The cast works because execute is called with a Void[] array, as DatabaseUpdater does;
        // an array of any other runtime type would throw ClassCastException.
        return copyInBackground((Void[]) blahs);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // result is the Integer that copyInBackground returned, passed through doInBackground as
        // an Object.
        onCopyFinished((Integer) result);
    }

    @Override
    protected void onPreExecute()
    {
        if (AppLog.logEnabled)
        {
            Log.d("NPRStations", "Starting tower location database import.");
        }
    }
}
