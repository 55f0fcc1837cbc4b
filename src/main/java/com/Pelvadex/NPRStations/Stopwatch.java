/*
 * Measures the time between successive lap calls in wall-clock milliseconds, and the constructor
 * starts it. For example, built at 1000 ms, a lap at 1300 returns 300, a stop at 1450 returns 150,
 * and a second stop still returns 150.
 */
package com.Pelvadex.NPRStations;

public class Stopwatch {
    private boolean running;
    private long stopTime;
    private long lastTime;

    /***
     * Start a new lap
     */
    public Stopwatch() {
        lap();
    }

    /***
     * Publish the most recent lap time.  The first call to this will always be '-1'.
     *
     * @return the milliseconds since the previous lap, or -1 if the watch was not running
     */
    public long lap() {
        long lastInterval;

        if (running) {
            lastInterval = System.currentTimeMillis() - lastTime;
        } else {
            lastInterval = -1;
            // After a stop, the next lap returns -1 and starts timing again.
            running = true;
        }

        lastTime = System.currentTimeMillis();
        return lastInterval;
    }

    /***
     * Stop the watch and return the time since the last lap.  If the watch is already stopped, return the same previous number.
     */
    public long stop() {
        if (running) {
            running = false;
            stopTime = System.currentTimeMillis();
        }

        return stopTime - lastTime;
    }
}
