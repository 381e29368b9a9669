package com.taldaro.viewer.video.subtitle;

import java.nio.charset.StandardCharsets;

/**
 * Writes the document as the bytes of a SubRip file: UTF-8, lines ended by CR LF.
 */
public class BinaryWriter {

    public byte[] write(SubtitleDocument document) {
        StringBuilder text = new StringBuilder();
        for (String line : new SrtWriter().write(document)) {
            text.append(line).append("\r\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
