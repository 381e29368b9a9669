/*
 * Loads subtitle cues from a file and holds static subtitle state shared across screens. That
 * state is the active cue collection, a map of cue collections by key, and the label of the chosen
 * source. setSubtitles replaces all three together and recomputes hasSubtitles from the map. The
 * getters return whatever was last set, or null before any call. findSubtitleAt scans a collection
 * in order for the cue that covers a playback time.
 */
package com.taldaro.viewer.video;

import com.taldaro.viewer.video.subtitle.SsaWriter;
import com.taldaro.viewer.video.subtitle.SubtitleCue;
import com.taldaro.viewer.video.subtitle.VttParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class SubtitleStore {
    private static String subtitleSource;
    private static Collection<SubtitleCue> subtitles;
    private static Map<String, Collection<SubtitleCue>> subtitleMap;
    /**
     * True only when the last setSubtitles call passed a non-empty map; the cue collection itself
     * is not checked.
     */
    private static boolean hasSubtitles;

    /**
     * Picks the parser by content, since a downloaded book's subtitle files are all renamed ".ipf":
     * a file that opens with "WEBVTT" goes to VttParser, anything else (SubRip) to SsaWriter.
     * Returns null when the file is missing or reading fails.
     */
    public static Collection<SubtitleCue> loadSubtitles(String subtitleFilePath) {
        Collection<SubtitleCue> result = null;
        try {
            File file = new File(subtitleFilePath);
            // A missing file leaves result null without reading anything.
            if (file.exists()) {
                if (!isWebVtt(file)) {
                    result = new SsaWriter().parse(subtitleFilePath,
                            new FileInputStream(file)).cues.values();
                } else {
                    result = new VttParser().parse(
                            subtitleFilePath,
                            new FileInputStream(file)).cues.values();
                }

                // find sample subtitle at 1 sec
                findSubtitleAt(result, 1000);
            }
        } catch (IOException e) {
            // FileNotFoundException is an IOException too, so any open or read failure is printed
            // here and the method returns null.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads only the first line. A leading byte-order mark U+FEFF is stripped before matching, and
     * an empty file counts as not WebVTT.
     */
    private static boolean isWebVtt(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String first = reader.readLine();
            return first != null && first.replace("\uFEFF", "").startsWith("WEBVTT");
        }
    }

    public static Map<String, Collection<SubtitleCue>> getSubtitleMap() {
        return subtitleMap;
    }

    public static Collection<SubtitleCue> getSubtitles() {
        return subtitles;
    }

    public static String getSubtitleSource() {
        return subtitleSource;
    }

    /**
     * Returns the first cue in iteration order whose half-open range from start to end contains
     * the position. For example, a cue from 1000 to 3000 ms matches 1000 and 2999 but not 3000. A
     * null collection or no match gives null.
     */
    public static SubtitleCue findSubtitleAt(Collection<SubtitleCue> subtitles,
                                             long currentPosition) {
        if (subtitles != null) {
            for (SubtitleCue cue : subtitles) {
                if (currentPosition >= cue.start.getMillis() &&
                        currentPosition < cue.end.getMillis()) {
                    return cue;
                }
            }
        }

        return null;
    }

    public static boolean hasSubtitlesSet() {
        return hasSubtitles;
    }

    public static void setSubtitles(Collection<SubtitleCue> subtitles,
                                    Map<String, Collection<SubtitleCue>> subtitleMap,
                                    String name) {
        SubtitleStore.subtitles = subtitles;
        SubtitleStore.subtitleMap = subtitleMap;
        SubtitleStore.subtitleSource = name;
        // A map with entries turns hasSubtitles on even when the subtitles argument is null, for
        // instance after the language is switched off.
        SubtitleStore.hasSubtitles = subtitleMap != null && subtitleMap.size() > 0;
    }
}
