package com.taldaro.viewer.video.subtitle;

/**
 * A named cue style. SubtitleDocument indexes the styles its cues use by name.
 */
public class SubtitleStyle {
    public String name;

    public SubtitleStyle(String name) {
        this.name = name;
    }
}
