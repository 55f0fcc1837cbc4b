/*
 * Manages station-data editing with a list pane and, when the layout has a db_data frame, an edit
 * pane beside it. Row clicks and new rows either set the id on the embedded DBEditFragment or, in
 * single-pane layouts, start AdminEditActivity with request code 0, whose result may reload the
 * list. Edit-pane buttons save through DBEditFragment.saveRow or open a delete confirmation. The
 * options menu copies the database file and shares it through a chooser started with request code
 * 1.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A class for controlling the administration of station data.  It manages the DBListFragment and/or
 * DBEditFragment as necessary so as to handle proper states.  It also spawns an AdminEditActivity
 * when necessary.
 */
public class AdminMainActivity extends Activity implements OnEditBtnClickedListener, OnAddBtnClickedListener, OnRowClickedListener {

    // do we have side-by-side panes?
    private boolean twoPane;

    /**
     * Cancel from the embedded edit pane closes the whole admin screen, not just the pane.
     */
    @Override
    public void onCancelClicked() {
        setResult(RESULT_CANCELED);

        finish();
    }

    /***
     * When the user clicks on a row in the list, set that row active in the data pane,
     * or launch an editor activity
     */
    @Override
    public void onRowClicked(int position, long id) {
        if (twoPane) {
            ((DBEditFragment) getFragmentManager().findFragmentById(R.id.db_data)).setSelectedId(id);
        } else {
            openEditor(id);
        }
    }

    /***
     * Launch an editor activity and set its ID to the id specified
     *
     * @param id the row id to edit
     */
    public void openEditor(long id) {
        // The id travels as the cursor_id extra that AdminEditActivity.onCreate reads, and request
        // code 0 is the case onActivityResult checks for a delete.
        Intent editActivity = new Intent(getApplicationContext(), AdminEditActivity.class);
        Bundle bundle = new Bundle();

        bundle.putLong("cursor_id", id);

        editActivity.putExtras(bundle);
        startActivityForResult(editActivity, 0);
    }

    @Override
    public void onOkClicked(String call, String location, String freq, double latitude,
                            double longitude, float accuracy) {

        // Unlike AdminEditActivity, this saves against the id the edit pane currently holds and
        // keeps the activity open afterwards.
        DBEditFragment dbEdit = (DBEditFragment) getFragmentManager().findFragmentById(R.id.db_data);

        DBEditFragment.saveRow(getApplicationContext(), dbEdit.getSelectedId(), call, location, freq, latitude,
                longitude, accuracy);
    }

    @Override
    public void onDeleteClicked() {
        showDialog(0);
    }

    @Override
    public void onAddClicked() {
        // A row is saved with -1 as its id and placeholder values, and the id that saveRow returns
        // becomes the selection below.
        long newId = DBEditFragment.saveRow(this, -1, "callsign (FM)", "location", "XX.X MHz",
                0, 0, 0);

        DBListFragment fragment = (DBListFragment) getFragmentManager().findFragmentById(R.id.db_list);

        // getRowCount is read before reloadList, so the pending position is the old row count, the
        // index just past the rows loaded before the insert; with 5 rows it is 5.
        fragment.setPendingPosition(fragment.getRowCount());
        fragment.reloadList();

        if (twoPane) {
            ((DBEditFragment) getFragmentManager().findFragmentById(R.id.db_data)).setSelectedId(newId);
        } else {
            openEditor(newId);
        }
    }

    /***
     * Handle return values from child Activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DBListFragment fragment;
        boolean indexChanged;

        switch(requestCode) {
            case(0):
                // A null intent, as from the back key in AdminEditActivity, counts as no delete.
                indexChanged = intent != null ? intent.getBooleanExtra("delete", false) : false;

                if (indexChanged) {
                    fragment = (DBListFragment) getFragmentManager().findFragmentById(R.id.db_list);
                    // -1 clears the list selection before reloading, so no stale row stays
                    // selected.
                    fragment.setSelection(-1);
                    fragment.reloadList();
                }
                break;
            // Request code 1 is the export share chooser, whose result needs no handling.
            case(1):
                // do nothing
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.admin);

        FragmentManager fm = getFragmentManager();

        // Check to see if we have a frame in which to embed the details
        // fragment directly in the containing UI.
        FrameLayout detailsFrame = (FrameLayout) findViewById(R.id.db_data);
        // Two-pane mode depends only on whether the inflated layout contains a db_data frame.
        twoPane = (detailsFrame != null);

        // if we're being recreated, restore the previously selected row
        if (icicle != null) {
            DBListFragment list = (DBListFragment) fm.findFragmentById(R.id.db_list);
            // Long.MIN_VALUE is the list's value for no selected row.
            long id = list.getSelectedId();

            if (id != Long.MIN_VALUE) {
                if (twoPane) {
                    ((DBEditFragment) fm.findFragmentById(R.id.db_data)).setSelectedId(id);
                } else {
                    // In a single-pane layout a restored selection reopens the editor, so
                    // switching to a layout without the data frame brings the selected row up in
                    // AdminEditActivity.
                    openEditor(id);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 0:
                Context context = getApplicationContext();
                // Both fragments are captured when the dialog is first built, and showDialog
                // reuses that dialog for later calls with id 0.
                DBEditFragment dbEdit = (DBEditFragment) getFragmentManager().findFragmentById(R.id.db_data);
                DBListFragment dbList = (DBListFragment) getFragmentManager().findFragmentById(R.id.db_list);
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);
                deleteDialogBuilder
                        .setMessage(R.string.delete_are_you_sure)
                        .setPositiveButton(R.string.admin_yes, new MainDeleteListener(this, context, dbEdit, dbList))
                        .setNegativeButton(R.string.admin_no, null);

                dialog = deleteDialogBuilder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.admin_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.export:
                // Copy the database file to the app's private files directory; ExportProvider serves it
                try {
                    // Source and copy share the name NPRTowerLocations.db: the database path is
                    // read, and the copy in the app's private files directory is overwritten in
                    // MODE_PRIVATE.
                    BufferedOutputStream bufferedOut = new BufferedOutputStream(openFileOutput("NPRTowerLocations.db", MODE_PRIVATE));
                    BufferedInputStream bufferedIn = new BufferedInputStream(new FileInputStream(getDatabasePath("NPRTowerLocations.db")));
                    int count;
                    byte[] BUFFER = new byte[4096];

                    // read returns -1 at end of file, and each write copies only the count bytes
                    // actually read, so a final partial chunk of the 4096-byte buffer is not
                    // padded.
                    while ((count = bufferedIn.read(BUFFER, 0, BUFFER.length)) != -1) {
                        bufferedOut.write(BUFFER, 0, count);
                    }

                    bufferedOut.close();
                    bufferedIn.close();

                    if (AppLog.logEnabled) Log.d("NPRStations", "Copied database file to " + getFileStreamPath("NPRTowerLocations.db").getAbsolutePath());
                } catch (IOException exception) {
                    Log.e("NPRStations","Error copying file to external directory: " + exception.toString());
                    // Nothing complete to share
                    result = true;
                    break;
                }

                // Start a share/email intent with the database file, readable by the chosen app only
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_STREAM, ExportProvider.EXPORT_URI);
                // The grant lets the app picked in the chooser read EXPORT_URI without holding a
                // general permission.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setType("application/*");
                // Request code 1 routes the chooser's result to the no-op case in
                // onActivityResult.
                startActivityForResult(Intent.createChooser(emailIntent, getText(R.string.admin_menu_share)), 1);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
