package com.taldaro.viewer.view.audio;

/**
 * Snapshot of an A-B loop: its type (the AudioLoop counter, 500 none, 501 start marker set, 502
 * both markers set) and its bounds in milliseconds.
 */
public class AudioLoopState {
    public final int type;
    public final long start;
    public final long end;

    public AudioLoopState(int type, long start, long end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
