package com.taldaro.viewer.video.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes WebVTT (.vtt) lines: the header, then per cue a timing line, its text lines and a blank
 * line.
 */
public class VttWriter {

    public String[] write(SubtitleDocument document) {
        List<String> out = new ArrayList<>();
        out.add("WEBVTT");
        out.add("");
        for (SubtitleCue cue : document.cues.values()) {
            out.add(cue.start.format('.') + " --> " + cue.end.format('.'));
            Collections.addAll(out, cue.text.split(SubtitleReading.LINE_BREAK));
            out.add("");
        }
        return out.toArray(new String[0]);
    }
}
