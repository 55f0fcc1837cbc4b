/*
 * Button callbacks from DBEditFragment to its activity; OK delivers the parsed field values.
 */
package com.Pelvadex.NPRStations.Admin;

public interface OnEditBtnClickedListener {
    
    public void onDeleteClicked();
    
    public void onCancelClicked();
    
    void onOkClicked(String station, String location, String frequency, double latitude, double longitude, float power);
    
}
