/*
 * Writes a ten-character text marker at the start of a stream or random-access file and shifts
 * offsets to account for it. isImagePath tells whether a path lies under an image folder.
 */
package com.taldaro.crypto;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HeaderMarker {

    private static final String MARKER = "iportfolio";
    private static final String[] IMAGE_DIRS = { "/img/", "/image/" };

    /**
     * @return the offset, reduced by the marker length when {@code header} is set
     */
    public static long seekPastMarker(RandomAccessFile csvd, long offset, boolean header) throws IOException {
        if (csvd == null) {
            return offset;
        }

        // With header set, an offset of 100 seeks to 100 and returns 90. An offset of 10 becomes
        // 0, so the marker is then written at position 0, which leaves the file pointer at 10.
        if (offset != 0) {
            csvd.seek(offset);
            if (header) {
                offset -= MARKER.getBytes().length;
            }
        }
        if (offset == 0 && header) {
            writeMarkerAt(csvd);
        }

        return offset;
    }

    public static void writeMarker(BufferedOutputStream os) {
        try {
            os.write(MARKER.getBytes(), 0, MARKER.getBytes().length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeMarkerAt(RandomAccessFile csvd) {
        try {
            csvd.seek(0);
            csvd.write(MARKER.getBytes(), 0, MARKER.getBytes().length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * whether path includes list of image path keywords {@link #IMAGE_DIRS}
     */
    public static boolean isImagePath(String path) {
        // This is a plain substring match, so /img/ anywhere in the path counts, not only in the
        // last folder.
        for (String dir : IMAGE_DIRS) {
            if (path.contains(dir)) {
                return true;
            }
        }
        return false;
    }
}
