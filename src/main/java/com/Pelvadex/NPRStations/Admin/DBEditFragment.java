/*
 * Shows one tower row in six text fields and turns the OK, Cancel and Delete buttons into calls on
 * the hosting activity, which must implement OnEditBtnClickedListener. setSelectedId restarts
 * loader 0 with the id, and the finished cursor's first row fills the fields through
 * populateFields. The static saveRow and deleteRow write to the tower content provider directly
 * and report the outcome with a toast, so other classes can call them without an instance.
 * selectedId is shared state: setSelectedId stores it, clearFields resets it to Long.MIN_VALUE,
 * and callers read it back through getSelectedId.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.R;

/**
 * Implements the raw LoaderCallbacks type, so onCreateLoader returns a raw Loader and
 * onLoadFinished receives an Object that it casts to Cursor.
 */
public class DBEditFragment extends Fragment implements LoaderManager.LoaderCallbacks, android.view.View.OnClickListener {
    
    private EditText powerText;
    /**
     * Id of the row last requested through setSelectedId; it becomes Long.MIN_VALUE after
     * clearFields.
     */
    private long selectedId;
    private EditText longitudeText;
    private EditText latitudeText;
    private OnEditBtnClickedListener listener;
    private EditText frequencyText;
    private EditText stationText;
    private EditText locationText;
    
    /**
     * Inserts when _id is -1 and otherwise updates the row with that _id. It returns the row id:
     * the new id for an insert, the same _id for an update that changed a row, or -1 when the
     * update matched nothing. For example, saveRow(ctx, 7, ...) returning 7 means row 7 changed,
     * and returning -1 means no row 7 was found. Every outcome also shows a toast, so the call
     * must run on a thread that can show toasts.
     */
    public static long saveRow(Context context, long _id, String station, String location, String freqStr, double latitude, double longitude, float powerVal) {
        
        long cursorId = _id;
        
        // These keys are the provider's column names; populateFields reads the same names back.
        ContentValues row = new ContentValues();
        row.put("station_name", station);
        row.put("location_name", location);
        row.put("frequency", freqStr);
        row.put("latitude", latitude);
        row.put("longitude", longitude);
        row.put("power", powerVal);
        
        if (_id == -1) {
            // The new id is the last path segment of the returned URI, so a URI ending in /42
            // gives 42.
            cursorId = Long.parseLong(context.getContentResolver().insert(TowerLocationContract.CONTENT_URI, row).getLastPathSegment());
            Toast.makeText(context, R.string.database_row_added, Toast.LENGTH_SHORT).show();
            if (AppLog.logEnabled)
                Log.d("NPRStations", "Inserted new tower row; id: " + cursorId);
            
        } else {
            
            // The id is concatenated into the selection, so no selection arguments are passed.
            String whereClause = "_id=" + _id;
            int rowsUpdated = context.getContentResolver().update(TowerLocationContract.CONTENT_URI, row, whereClause, null);
            if (rowsUpdated > 0) {
                Toast.makeText(context, R.string.database_updated, Toast.LENGTH_SHORT).show();
                
            } else {
                Log.e("NPRStations", "Database update failed! Query selection: " + whereClause);
                Toast.makeText(context, R.string.database_update_failure, Toast.LENGTH_SHORT).show();
                // -1 reports the failure, and passing that value back into saveRow would make it
                // insert.
                cursorId = -1;
            }
        }
        
        return cursorId;
    }
    
    /**
     * Deletes the row with the given _id and returns true only when at least one row was removed.
     * A missing id shows a failure toast, logs the selection and returns false.
     */
    public static boolean deleteRow(Context context, long _id) {
        boolean success = true;
        
        String whereClause = "_id=" + _id;
        int rowsAffected = context.getContentResolver().delete(TowerLocationContract.CONTENT_URI, whereClause, null);
        
        if (rowsAffected > 0) {
            Toast.makeText(context, R.string.database_deleted, Toast.LENGTH_SHORT).show();
            
        } else {
            Log.e("NPRStations", "Database delete failed! Query selection: " + whereClause);
            Toast.makeText(context, R.string.database_delete_failure, Toast.LENGTH_SHORT).show();
            success = false;
        }
        
        return success;
    }
    
    public long getSelectedId() {
        return selectedId;
    }
    
    /**
     * Stores the id, then restarts loader 0 with the id in its args under "id", which drops any
     * load still running. The fields are refilled later through onLoadFinished, not before this
     * method returns.
     */
    public void setSelectedId(long selected) {
        this.selectedId = selected;
        Bundle bundle = new Bundle();
        bundle.putLong("id", selected);
        getLoaderManager().restartLoader(0, bundle, this);
        
    }
    
    /**
     * Reads only the first row. A null or empty cursor leaves the current text in place. Numbers
     * are shown through String.valueOf, so a latitude of 40.5 appears as "40.5".
     */
    public void populateFields(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            
            locationText.setText(data.getString(data.getColumnIndex("location_name")));
            stationText.setText(data.getString(data.getColumnIndex("station_name")));
            frequencyText.setText(data.getString(data.getColumnIndex("frequency")));
            latitudeText.setText(String.valueOf(data.getDouble(data.getColumnIndex("latitude"))));
            longitudeText.setText(String.valueOf(data.getDouble(data.getColumnIndex("longitude"))));
            powerText.setText(String.valueOf(data.getDouble(data.getColumnIndex("power"))));
        }
    }
    
    /**
     * Empties every field and resets selectedId, but does not restart the loader.
     */
    public void clearFields() {
        
        selectedId = Long.MIN_VALUE;
        stationText.setText(null);
        locationText.setText(null);
        frequencyText.setText(null);
        latitudeText.setText(null);
        longitudeText.setText(null);
        powerText.setText(null);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Fails at once with a descriptive ClassCastException, because onClick calls the listener
        // without checking it.
        try {
            listener = (OnEditBtnClickedListener) activity;
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEditBtnClickedListener.");
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        
            // All three numeric fields must parse. If any is empty or not a number, a toast is
            // shown and the listener is not called. Station, location and frequency are passed as
            // raw text.
            case R.id.action_ok:
                try {
                    listener.onOkClicked(stationText.getText().toString(), locationText.getText().toString(),
                        frequencyText.getText().toString(), Double.parseDouble(latitudeText.getText().toString()),
                        Double.parseDouble(longitudeText.getText().toString()),
                        Float.parseFloat(powerText.getText().toString()));
                    
                } catch (NumberFormatException nfe) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.number_format_exception, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_cancel:
                listener.onCancelClicked();
                break;
            case R.id.action_delete:
                listener.onDeleteClicked();
                break;
        }
    
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no args, the query uses -1 as the id.
        long _id = args == null ? -1 : args.getLong("id");
        return new CursorLoader(getActivity(), TowerLocationContract.CONTENT_URI,
            null, "_id='" + _id + "'", null, null);
    
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment framework adds the returned view
        // to the container.
        View rootView = inflater.inflate(R.layout.db_edit_fragment, container, false);
        
        locationText = (EditText) rootView.findViewById(R.id.location_name);
        stationText = (EditText) rootView.findViewById(R.id.station_name);
        frequencyText = (EditText) rootView.findViewById(R.id.frequency);
        latitudeText = (EditText) rootView.findViewById(R.id.latitude);
        longitudeText = (EditText) rootView.findViewById(R.id.longitude);
        powerText = (EditText) rootView.findViewById(R.id.power);
        
        // All three buttons share onClick, which dispatches on the view id.
        Button ok = (Button) rootView.findViewById(R.id.action_ok);
        ok.setOnClickListener(this);
        
        Button cancel = (Button) rootView.findViewById(R.id.action_cancel);
        cancel.setOnClickListener(this);
        
        Button delete = (Button) rootView.findViewById(R.id.action_delete);
        delete.setOnClickListener(this);
        
        return rootView;
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Casts the result to the Cursor that the CursorLoader delivers.
        populateFields(loader, (Cursor) data);
    }
    
    /**
     * Nothing needs releasing here, because populateFields reads the cursor immediately and keeps
     * no reference to it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        
    }
    
}
