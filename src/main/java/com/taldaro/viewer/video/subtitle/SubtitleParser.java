/*
 * Parses a named input stream into a SubtitleDocument and converts documents into another object.
 */
package com.taldaro.viewer.video.subtitle;

import java.io.IOException;
import java.io.InputStream;

public interface SubtitleParser {
    Object convert(SubtitleDocument document);
    SubtitleDocument parse(String name, InputStream stream) throws IOException, SubtitleParseException;
}
