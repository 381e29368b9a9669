package com.taldaro.viewer.video.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes SubRip (.srt) lines: sequence number, timing line, text lines, blank line.
 */
public class SrtWriter {

    public String[] write(SubtitleDocument document) {
        List<String> out = new ArrayList<>();
        int number = 1;
        for (SubtitleCue cue : document.cues.values()) {
            out.add(String.valueOf(number++));
            out.add(cue.start.format(',') + " --> " + cue.end.format(','));
            Collections.addAll(out, cue.text.split(SubtitleReading.LINE_BREAK));
            out.add("");
        }
        return out.toArray(new String[0]);
    }
}
