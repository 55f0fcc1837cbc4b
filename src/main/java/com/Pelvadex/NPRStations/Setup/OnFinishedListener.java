/*
 * Callback a host activity implements to learn the walkthrough has finished.
 */
package com.Pelvadex.NPRStations.Setup;

public interface OnFinishedListener {
	public void onFinished();
}
