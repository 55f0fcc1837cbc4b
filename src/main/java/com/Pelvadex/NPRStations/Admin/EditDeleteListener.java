/*
 * Handles the delete dialog's button. It deletes the row whose id is editor.cursorId, then
 * finishes the activity with RESULT_OK and a "delete" extra set to true, which the caller can read
 * from the result intent.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class EditDeleteListener implements DialogInterface.OnClickListener {
    
    final AdminEditActivity editor;
    private final AdminEditActivity activity;
    
    EditDeleteListener(AdminEditActivity outer, AdminEditActivity activity) {
        editor = outer;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DBEditFragment.deleteRow(activity.getApplicationContext(), editor.cursorId);
        
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
