/*
 * Three int constants, 500 to 502, naming the loop-marker stages.
 */
package com.taldaro.viewer.view.audio;

public class AudioViewState {
    public static final int STATE_SHOWN_START = 500;
    public static final int STATE_SHOWN_END = 501;
    public static final int STATE_HIDDEN = 502;
}
