/*
 * Edits one station row on its own screen. onCreate reads the row id from the launching intent
 * into cursorId and hands it to the DBEditFragment, whose OK, Cancel and Delete buttons call back
 * into this activity. OK saves through DBEditFragment.saveRow with that id, Cancel and the back
 * key finish with a result, and Delete opens a confirmation dialog first.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.Pelvadex.NPRStations.R;

/**
 * An activity for editing a row from the database.
 */
public class AdminEditActivity extends Activity implements OnEditBtnClickedListener {

    /**
     * Row id being edited, or Long.MIN_VALUE when the intent had no extras; AdminMainActivity uses
     * the same value to mean no selected row.
     */
    long cursorId;

    @Override
    public void onCancelClicked() {
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public void onOkClicked(String call, String location, String freq, double latitude,
                            double longitude, float accuracy) {
        DBEditFragment.saveRow(getApplicationContext(), cursorId, call, location, freq, latitude,
                longitude, accuracy);

        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onDeleteClicked() {
        // showDialog builds dialog 0 through onCreateDialog the first time and reuses that dialog
        // afterwards.
        showDialog(0);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.db_edit_activity);

        // If we're landscape, just finish
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The content view is already set but the fragment gets no id, and the launcher
            // receives whatever result was set, which by default is RESULT_CANCELED.
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();

            if (bundle == null) {
                cursorId = Long.MIN_VALUE;
            } else {
                // Bundle.getLong returns 0 if extras exist but lack this key.
                cursorId = bundle.getLong("cursor_id");
            }

            DBEditFragment editFrag = (DBEditFragment) getFragmentManager().findFragmentById(R.id.db_data);
            editFrag.setSelectedId(cursorId);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 0:
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);
                deleteDialogBuilder
                        .setMessage(R.string.delete_are_you_sure)
                        .setPositiveButton(R.string.admin_yes, new EditDeleteListener(this, this))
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
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_OK but sends no intent, so AdminMainActivity.onActivityResult
            // finds no delete flag and does not reload the list.
            setResult(RESULT_OK);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
