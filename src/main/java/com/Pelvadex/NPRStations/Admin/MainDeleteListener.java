/*
 * Runs when the delete dialog's button is pressed. It deletes the row the edit fragment last
 * selected, clears the edit fields and rebuilds the list so the row disappears from it. The order
 * matters, because clearFields resets selectedId, so the id has to be read before that call.
 */
package com.Pelvadex.NPRStations.Admin;

import android.content.Context;
import android.content.DialogInterface;

class MainDeleteListener implements DialogInterface.OnClickListener {
    
    final AdminMainActivity mainActivity;
    
    private final Context context;
    private final DBEditFragment editFragment;
    private final DBListFragment listFragment;
    
    MainDeleteListener(AdminMainActivity activity, Context context, DBEditFragment editFragment, DBListFragment listFragment) {
        mainActivity = activity;
        this.context = context;
        this.editFragment = editFragment;
        this.listFragment = listFragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DBEditFragment.deleteRow(context, editFragment.getSelectedId()); // toasts success or failure msg
        editFragment.clearFields();
        listFragment.reloadList();
    }
}
