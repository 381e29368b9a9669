package com.taldaro.viewer.video.subtitle;

import java.io.IOException;

/**
 * The stream is not a subtitle file of the expected format. An IOException, so callers that read
 * subtitles treat it like any other read failure.
 */
public class SubtitleParseException extends IOException {
    public SubtitleParseException(String message) {
        super(message);
    }
}
