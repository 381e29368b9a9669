package com.taldaro.viewer.video.subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads SubRip (.srt) files and writes SubStation Alpha (v4.00) lines.
 * <p>
 * SubRip: blocks separated by blank lines, each a sequence number, a timing line
 * ("hh:mm:ss,ttt --> hh:mm:ss,ttt") and the text lines. A missing number is tolerated; a block
 * whose timing does not read is counted as a non-fatal error and skipped.
 */
public class SsaWriter implements SubtitleParser {
    private static final String DEFAULT_STYLE = "Default";
    private static final String STYLE_VALUES =
            ",Arial,20,16777215,65535,65535,-2147483640,0,0,1,2,2,2,10,10,10,0,0";

    @Override
    public SubtitleDocument parse(String name, InputStream stream) throws IOException {
        List<String> lines = SubtitleReading.readLines(stream);
        SubtitleDocument document = new SubtitleDocument();
        document.title = name;

        int i = 0;
        while (i < lines.size()) {
            if (SubtitleReading.isBlank(lines.get(i))) {
                i++;
                continue;
            }
            int end = SubtitleReading.endOfBlock(lines, i);
            int timing = SubtitleReading.isTimingLine(lines.get(i)) ? i
                    : (i + 1 < end && SubtitleReading.isTimingLine(lines.get(i + 1))) ? i + 1 : -1;
            SubtitleCue cue = timing < 0 ? null
                    : SubtitleReading.buildCue(lines.get(timing), lines.subList(timing + 1, end));
            if (cue != null) {
                SubtitleReading.addCue(document, cue);
            } else {
                SubtitleReading.addError(document, "line " + (i + 1) + ": subtitle block skipped");
            }
            i = end;
        }
        document.indexStylesByName();
        return document;
    }

    /**
     * The document as SubStation Alpha lines.
     */
    @Override
    public Object convert(SubtitleDocument document) {
        return write(document);
    }

    public String[] write(SubtitleDocument document) {
        List<String> out = new ArrayList<>();
        out.add("[Script Info]");
        out.add("Title: " + document.title);
        out.add("ScriptType: v4.00");
        out.add("");
        out.add("[V4 Styles]");
        out.add("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, TertiaryColour, "
                + "BackColour, Bold, Italic, BorderStyle, Outline, Shadow, Alignment, MarginL, "
                + "MarginR, MarginV, AlphaLevel, Encoding");
        out.add("Style: " + DEFAULT_STYLE + STYLE_VALUES);
        for (String style : document.styles.keySet()) {
            if (!DEFAULT_STYLE.equals(style)) {
                out.add("Style: " + style + STYLE_VALUES);
            }
        }
        out.add("");
        out.add("[Events]");
        out.add("Format: Marked, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text");
        for (SubtitleCue cue : document.cues.values()) {
            String style = cue.style != null ? cue.style.name : DEFAULT_STYLE;
            out.add("Dialogue: Marked=0," + time(cue.start) + "," + time(cue.end) + "," + style
                    + ",,0000,0000,0000,," + text(cue.text));
        }
        return out.toArray(new String[0]);
    }

    /**
     * h:mm:ss.cc, in hundredths of a second.
     */
    private static String time(SubtitleTime time) {
        long ms = time.getMillis();
        return String.format(Locale.US, "%d:%02d:%02d.%02d",
                ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 / 10);
    }

    /**
     * Line breaks become \N, italic, bold and underline become override codes, other markup goes.
     */
    private static String text(String html) {
        return html.replace(SubtitleReading.LINE_BREAK, "\\N")
                .replaceAll("(?i)<i>", "{\\\\i1}").replaceAll("(?i)</i>", "{\\\\i0}")
                .replaceAll("(?i)<b>", "{\\\\b1}").replaceAll("(?i)</b>", "{\\\\b0}")
                .replaceAll("(?i)<u>", "{\\\\u1}").replaceAll("(?i)</u>", "{\\\\u0}")
                .replaceAll("<[^>]*>", "");
    }
}
