/*
 * Sends a frequency report when the user presses Go in the report field: it dismisses the dialog
 * tagged REPORT, hides the soft keyboard and passes the typed text to
 * StationListActivity.sendFrequencyReport.
 */
package com.Pelvadex.NPRStations;

import android.app.DialogFragment;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class ReportEditorActionListener implements TextView.OnEditorActionListener {
    final ReportDialogListener owner;
    private final EditText editText;

    ReportEditorActionListener(ReportDialogListener owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            ((DialogFragment)owner.activity.getFragmentManager().findFragmentByTag(DialogTag.REPORT.name())).dismiss();
            InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the field captured at construction.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            owner.activity.sendFrequencyReport(editText.getText().toString());
            return true;
        }
        // Other actions return false so the field's default handling still runs.
        return false;
    }
}
