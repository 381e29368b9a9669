package com.taldaro.viewer.video.subtitle;

/**
 * A cue time in milliseconds from the start of the video.
 */
public class SubtitleTime {
    private final long millis;

    public SubtitleTime(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    /**
     * Formats as hours:minutes:seconds plus the millisecond part, e.g. 3723004 ms with ',' gives
     * "01:02:03,004" (SubRip) and with '.' "01:02:03.004" (WebVTT).
     */
    String format(char millisSeparator) {
        return String.format(java.util.Locale.US, "%02d:%02d:%02d%c%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millisSeparator, millis % 1000);
    }

    /**
     * Reads "[hh:]mm:ss,ttt" or "[hh:]mm:ss.ttt" (hours optional, fewer than three millisecond
     * digits allowed). Returns null when the text is not a time.
     */
    static SubtitleTime parse(String text) {
        String[] parts = text.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            return null;
        }
        try {
            long hours = parts.length == 3 ? Long.parseLong(parts[0]) : 0;
            long minutes = Long.parseLong(parts[parts.length - 2]);
            String[] seconds = parts[parts.length - 1].split("[,.]");
            if (seconds.length > 2) {
                return null;
            }
            long whole = Long.parseLong(seconds[0]);
            long millis = 0;
            if (seconds.length == 2) {
                String fraction = (seconds[1] + "000").substring(0, 3);
                millis = Long.parseLong(fraction);
            }
            if (hours < 0 || minutes < 0 || minutes > 59 || whole < 0 || whole > 59 || millis < 0) {
                return null;
            }
            return new SubtitleTime(((hours * 60 + minutes) * 60 + whole) * 1000 + millis);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
