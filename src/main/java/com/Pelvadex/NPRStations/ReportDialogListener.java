/*
 * Wires the report dialog's frequency field. onCustomView lets the keyboard's Go action submit at
 * once through ReportEditorActionListener, and onCustomResult copies the field's text into the
 * result intent under the REPORT_FREQ key.
 */
package com.Pelvadex.NPRStations;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.Pelvadex.NPRStations.dialogs.SimpleDialogViewListener;

class ReportDialogListener implements SimpleDialogViewListener {
    final StationListActivity activity;

    ReportDialogListener(StationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomView(View view) {
        final EditText editText = ((EditText)view.findViewById(R.id.report_freq));
        editText.setOnEditorActionListener(new ReportEditorActionListener(this, editText));
    }

    @Override
    public void onCustomResult(View view, Intent result) {
        final EditText editText = ((EditText)view.findViewById(R.id.report_freq));
        // The text is copied as typed, even when empty.
        result.putExtra(ExtraKey.REPORT_FREQ.name(), editText.getText().toString());
    }
}
