package com.taldaro.viewer.video.subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads WebVTT (.vtt) files: the "WEBVTT" header, then blocks separated by blank lines. A cue block
 * is an optional identifier, a timing line ("[hh:]mm:ss.ttt --> [hh:]mm:ss.ttt [settings]") and its
 * text; NOTE, STYLE and REGION blocks are skipped. Cue timestamp tags are dropped from the text,
 * other markup is kept. A cue block that does not read is counted as a non-fatal error.
 */
public class VttParser implements SubtitleParser {

    @Override
    public SubtitleDocument parse(String name, InputStream stream) throws IOException {
        List<String> lines = SubtitleReading.readLines(stream);
        if (lines.isEmpty() || !lines.get(0).matches("WEBVTT([ \t].*)?")) {
            throw new SubtitleParseException(name + ": no WEBVTT header");
        }
        SubtitleDocument document = new SubtitleDocument();
        document.title = name;

        // The header block runs to the first blank line.
        int i = SubtitleReading.endOfBlock(lines, 0);
        while (i < lines.size()) {
            if (SubtitleReading.isBlank(lines.get(i))) {
                i++;
                continue;
            }
            int end = SubtitleReading.endOfBlock(lines, i);
            String first = lines.get(i);
            int timing = SubtitleReading.isTimingLine(first) ? i
                    : (i + 1 < end && SubtitleReading.isTimingLine(lines.get(i + 1))) ? i + 1 : -1;
            if (timing >= 0) {
                SubtitleCue cue = SubtitleReading.buildCue(lines.get(timing), lines.subList(timing + 1, end));
                if (cue != null) {
                    cue.text = cue.text.replaceAll("<\\d[^>]*>", "");
                    SubtitleReading.addCue(document, cue);
                } else {
                    SubtitleReading.addError(document, "line " + (timing + 1) + ": bad timing \"" + lines.get(timing) + "\"");
                }
            } else if (!first.startsWith("NOTE") && !first.startsWith("STYLE") && !first.startsWith("REGION")) {
                SubtitleReading.addError(document, "line " + (i + 1) + ": block without timing skipped");
            }
            i = end;
        }
        document.indexStylesByName();
        return document;
    }

    /**
     * The document as WebVTT lines.
     */
    @Override
    public Object convert(SubtitleDocument document) {
        return new VttWriter().write(document);
    }
}
