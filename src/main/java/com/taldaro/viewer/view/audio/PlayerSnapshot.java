package com.taldaro.viewer.view.audio;

/**
 * What the audio player was doing when the view state was saved: the media path, the position in
 * milliseconds, the playback speed, whether it was playing, and whether its fragment was added.
 */
public class PlayerSnapshot {
    public final String path;
    public final long position;
    public final float speed;
    public final boolean isPlaying;
    public final boolean isAdded;

    public PlayerSnapshot(String path, long position, float speed, boolean isPlaying, boolean isAdded) {
        this.path = path;
        this.position = position;
        this.speed = speed;
        this.isPlaying = isPlaying;
        this.isAdded = isAdded;
    }
}
