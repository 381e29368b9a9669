/*
 * Adds whole seconds to elapsedSeconds at each stop, with a startMillis of zero meaning stopped.
 */
package com.taldaro.viewer.tracker;

// Stopwatch that accumulates elapsed time over multiple starts and stops.
class Stopwatch {
    private int elapsedSeconds = 0;
    private long startMillis = 0;

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public boolean isStopped() {
        return startMillis == 0;
    }

    public boolean isRunning() {
        return startMillis > 0;
    }

    public void reset() {
        elapsedSeconds = 0;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        if (isRunning()) {
            // Each run is truncated separately: two runs of 1.5 s add 2 seconds, not 3.
            elapsedSeconds += ((System.currentTimeMillis() - startMillis) / 1000);
        }
        startMillis = 0;
    }
}
