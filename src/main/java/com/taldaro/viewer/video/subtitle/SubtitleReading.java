package com.taldaro.viewer.video.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the SubRip and WebVTT readers share: reading the lines, the timing line and filing cues.
 */
final class SubtitleReading {
    static final String LINE_BREAK = "<br />";

    private SubtitleReading() {
    }

    /**
     * All lines of a UTF-8 stream, without a leading byte order mark. Closes the stream.
     */
    static List<String> readLines(InputStream stream) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (lines.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                lines.add(line);
            }
        }
        return lines;
    }

    static boolean isBlank(String line) {
        return line.trim().isEmpty();
    }

    /**
     * Index of the first blank line at or after from, or the line count.
     */
    static int endOfBlock(List<String> lines, int from) {
        int i = from;
        while (i < lines.size() && !isBlank(lines.get(i))) {
            i++;
        }
        return i;
    }

    static boolean isTimingLine(String line) {
        return line.contains("-->");
    }

    /**
     * Builds a cue from a timing line ("start --> end [settings]") and its text lines, or returns
     * null when a time does not parse or the end is not after the start.
     */
    static SubtitleCue buildCue(String timingLine, List<String> textLines) {
        int arrow = timingLine.indexOf("-->");
        String[] after = timingLine.substring(arrow + 3).trim().split("\\s+");
        SubtitleTime start = SubtitleTime.parse(timingLine.substring(0, arrow));
        SubtitleTime end = after.length > 0 ? SubtitleTime.parse(after[0]) : null;
        if (start == null || end == null || end.getMillis() <= start.getMillis()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String line : textLines) {
            if (text.length() > 0) {
                text.append(LINE_BREAK);
            }
            text.append(line.trim());
        }
        return new SubtitleCue(start, end, text.toString());
    }

    /**
     * Files the cue under its start time; cues starting in the same millisecond keep their file
     * order on the following keys.
     */
    static void addCue(SubtitleDocument document, SubtitleCue cue) {
        int key = (int) cue.start.getMillis();
        while (document.cues.containsKey(key)) {
            key++;
        }
        document.cues.put(key, cue);
    }

    static void addError(SubtitleDocument document, String message) {
        document.errorCount++;
        document.hasErrors = true;
        document.nonFatalErrors += message + "\n";
    }

    /**
     * The cue's text lines with their markup removed.
     */
    static String[] plainLines(SubtitleCue cue) {
        String[] lines = cue.text.split(LINE_BREAK);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].replaceAll("<[^>]*>", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ")
                    .replace("&amp;", "&");
        }
        return lines;
    }
}
