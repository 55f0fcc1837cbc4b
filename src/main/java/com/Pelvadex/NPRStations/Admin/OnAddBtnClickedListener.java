/*
 * Lets the host activity react to the Add button in DBListFragment.
 */
package com.Pelvadex.NPRStations.Admin;

public interface OnAddBtnClickedListener {
    
    public void onAddClicked();
}
