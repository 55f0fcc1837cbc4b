/*
 * Cycles through the tips string array in shuffled order, writing one tip at a time into
 * StationListActivity's tipView on a 15-second timer. Each tip is a message with what 0 sent to
 * this handler; handleMessage shows the next tip and queues another message while running is true.
 * The activity is held only through a WeakReference, and once it is collected, messages do nothing
 * and the cycle stops.
 */
package com.Pelvadex.NPRStations;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class TipsHandler extends Handler {
    private String[] tips;
    private int tipIndex;

    private boolean running;
    private WeakReference activityRef;

    /***
     * Create a new handler with the tips in shuffled order.
     *
     * @param activity an activity
     */
    public TipsHandler(StationListActivity activity) {
        setActivity(activity);
        List tipsToShuffle = new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.tips)));
        Collections.shuffle(tipsToShuffle);
        tips = (String[])tipsToShuffle.toArray(new String[0]);
        tipIndex = 0;
        // running starts true, but no message is queued until showTip or setRunning(true) is
        // called.
        running = true;
    }

    /***
     * Show the tip immediately, cancelling any pending handler
     */
    public void showTip() {
        // Removing the pending message first keeps a single message queued, so the 15-second wait
        // starts over from this tip.
        if (hasMessages(0)) removeMessages(0);
        sendMessage(obtainMessage(0));
    }

    /***
     * Set the StationListActivity whose tip view is updated.
     *
     * @param activity the Activity that shows the tips
     */
    public void setActivity(StationListActivity activity) {
        this.activityRef = new WeakReference<StationListActivity>(activity);
    }

    /***
     * Set the running state, sending or removing messages as necessary.  Messages are for 15 seconds
     * later.
     *
     * @param running true to start again (default), false to stop.
     */
    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            if (!hasMessages(0)) sendMessageDelayed(obtainMessage(0), 15 * 1000);
        } else {
            if (hasMessages(0)) removeMessages(0);
        }
    }

    /***
     * Handles messages.  Do not call directly.  Call sendMessage instead.
     *
     * @param msg the message to handle
     */
    @Override
    public void handleMessage(Message msg) {
        StationListActivity activity = (StationListActivity)activityRef.get();

        if (activity != null) {
            if (msg.what == 0) {
                // The index advances before display, so the first tip shown is tips[1]; with 3
                // tips the order is 1, 2, 0, 1.
                tipIndex++;
                if (tipIndex == tips.length) tipIndex = 0;

                if (activity.tipView != null) activity.tipView.setText(tips[tipIndex]);
                // Queuing only while running and only when no message is already pending keeps one
                // tip scheduled at a time.
                if (running && !hasMessages(0)) sendMessageDelayed(obtainMessage(0), 15 * 1000);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
