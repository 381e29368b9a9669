/*
 * Holds one parsed subtitle: named regions and styles, cues sorted by integer key, metadata
 * strings and parse-error bookkeeping. A parser fills the public fields directly,
 * indexStylesByName can then rebuild the style table from the cues, and each to... method passes
 * the whole document to a newly created writer and returns what it produces.
 */
package com.taldaro.viewer.video.subtitle;

import java.util.Hashtable;
import java.util.TreeMap;

public class SubtitleDocument {

    public Hashtable<String, SubtitleRegion> regions;
    public Hashtable<String, SubtitleStyle> styles;
    /**
     * A TreeMap keeps cues ordered by ascending key, so iterating cues.values() visits them in
     * that order.
     */
    public TreeMap<Integer, SubtitleCue> cues;

    public int errorCount;
    public boolean hasErrors;
    public String title;
    public String author;
    public String description;
    public String language;
    public String version;
    public String source;
    public boolean valid;
    public String nonFatalErrors;

    protected SubtitleDocument() {
        title = "";
        description = "";
        author = "";
        language = "";
        version = "";
        source = "";
        valid = true;
        errorCount = 0;
        hasErrors = false;
        styles = new Hashtable<>();
        regions = new Hashtable<>();
        cues = new TreeMap<>();
        // The error report starts with this heading, so nonFatalErrors is not empty even while
        // hasErrors stays false.
        nonFatalErrors = "List of non fatal errors produced during parsing:\n\n";
    }

    /**
     * Create an index table of all styles that are currently
     * used by subtitle cues.
     */
    protected void indexStylesByName() {

        // Builds a fresh table and swaps it in at the end, so styles that no cue uses are dropped
        // and an empty cue map leaves an empty table. Cues without a style are skipped, and for a
        // repeated name the first cue in key order wins.
        Hashtable<String, SubtitleStyle> styles = new Hashtable<>();
        for (SubtitleCue subtitleCue : cues.values()) {
            SubtitleStyle style = subtitleCue.style;
            if (style != null) {
                String name = style.name;
                if (!styles.containsKey(name)) {
                    styles.put(name, subtitleCue.style);
                }
            }
        }
        this.styles = styles;
    }

    /**
     * Convert the subtitle to plain text.
     */
    public String[] toPlainText() {
        PlainTextWriter m = new PlainTextWriter();
        return m.write(this);
    }

    /**
     * Convert the subtitle to SRT.
     */
    public String[] toSrtLines() {
        SrtWriter m = new SrtWriter();
        return m.write(this);
    }

    /**
     * Convert the subtitle to SSA.
     */
    public String[] toSsaLines() {

        SsaWriter m = new SsaWriter();
        return m.write(this);
    }

    /**
     * Convert the subtitle to formatted bytes for export.
     */
    public byte[] toBytes() {
        BinaryWriter m = new BinaryWriter();
        return m.write(this);
    }

    /**
     * Convert the subtitle to VTT.
     */
    public String[] toVttLines() {
        VttWriter m = new VttWriter();
        return m.write(this);
    }
}
