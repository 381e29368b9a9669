package com.taldaro.viewer.video.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the cues' text without times or markup, a blank line between cues.
 */
public class PlainTextWriter {

    public String[] write(SubtitleDocument document) {
        List<String> out = new ArrayList<>();
        for (SubtitleCue cue : document.cues.values()) {
            if (!out.isEmpty()) {
                out.add("");
            }
            Collections.addAll(out, SubtitleReading.plainLines(cue));
        }
        return out.toArray(new String[0]);
    }
}
