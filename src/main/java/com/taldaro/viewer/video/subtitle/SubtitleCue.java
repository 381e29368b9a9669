package com.taldaro.viewer.video.subtitle;

/**
 * One subtitle: shown from start (inclusive) to end (exclusive). text is HTML: the lines of the
 * cue joined by "<br />", with the file's own markup (<i>, <b>, <font ...>) kept.
 */
public class SubtitleCue {
    public SubtitleTime start;
    public SubtitleTime end;
    public String text;
    // Named style of the cue; null when the file gives none.
    public SubtitleStyle style;

    public SubtitleCue(SubtitleTime start, SubtitleTime end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
