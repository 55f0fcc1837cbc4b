/*
 * Reports a tapped DBListFragment row's list position and row id.
 */
package com.Pelvadex.NPRStations.Admin;

public interface OnRowClickedListener {
    
    void onRowClicked(int position, long id);
}
