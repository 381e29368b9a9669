/*
 * Holds a playback loop's start and end positions plus a counter that starts at 500, and snapshots
 * all three into an AudioLoopState.
 */
package com.taldaro.viewer.view.audio;

public abstract class AudioLoop {
    private int loopCount = 500;
    private long loopStart = 0L;
    private long loopEnd = 0L;

    public long getLoopEnd() {
        return loopEnd;
    }

    public long getLoopStart() {
        return loopStart;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public AudioLoopState createState() {
        return new AudioLoopState(loopCount, loopStart, loopEnd);
    }

    /**
     * Bounds are inclusive; with both at zero, any positive position counts as out of range.
     */
    public boolean isOutOfRange(long position) {
        return position < loopStart || position > loopEnd;
    }

    public boolean isFinished() {
        // From 500, two increaseLoopCount calls reach 502; a third passes it and this returns
        // false again.
        return loopCount == 502;
    }

    protected void swapBounds() {
        long temp = loopEnd;
        this.loopEnd = loopStart;
        this.loopStart = temp;
    }

    public void reset() {
        loopCount = 500;
        loopStart = 0L;
        loopEnd = 0L;
    }

    public void clearLoop() {
        loopStart = 0L;
        loopEnd = 0L;
        loopCount = 500;
    }

    public void setLoopEnd(long end) {
        this.loopEnd = end;
    }

    public void setLoopStart(long start) {
        this.loopStart = start;
    }

    public void increaseLoopCount() {
        loopCount++;
    }
}
