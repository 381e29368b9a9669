/*
 * Protects and restores downloaded video files in place by replacing their first 160 bytes.
 * protect saves the original header as hex in private SharedPreferences, keyed by file path, then
 * overwrites the header with AES output and a ten-byte marker. restore checks for the marker and
 * writes the saved header back. The marker at offset 0 stops a second protect and gates restore,
 * so the two calls alternate on a path.
 */
package com.taldaro.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoDrmFiles {

    private static final String PREFS_NAME = "video_drms";
    private static final int HEADER_LENGTH = 160;
    /**
     * These are the same ten bytes FileCrypto.marker() returns. They are written over the start of
     * the scrambled header.
     */
    private static final byte[] MARKER = new byte[] { 0, 3, 1, 3, 4, 0, 8, 2, 8, 8 };

    /**
     * restore the original header of a protected video file from the stored copy
     *
     * @param filePath the absolute path to the video file
     */
    public static void restore(Context context, String filePath) {
        RandomAccessFile csvd = null;
        try {
            csvd = new RandomAccessFile(filePath, "rw");
            // A file without the marker is left as it is. If no header was saved, fromHex(null)
            // gives null and nothing is written.
            if (hasMarker(csvd)) {
                byte[] restored = HeaderStore.loadHeader(context, filePath);
                if (restored != null) {
                    csvd.seek(0);
                    // Writing all 160 saved bytes also replaces the marker, so hasMarker is false
                    // afterwards and protect can run again.
                    csvd.write(restored);
                }
            }
        } catch (IOException e) {
            // On failure the file is closed quietly and the method returns. On success the file is
            // closed separately below.
            e.printStackTrace();
            closeQuietly(csvd);
            return;
        }
        try {
            csvd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * store the original header of a video file, then overwrite it with AES128 output and the marker
     *
     * @param filePath the absolute path to the video file
     */
    public static void protect(Context context, String filePath) {
        RandomAccessFile csvd = null;
        try {
            csvd = new RandomAccessFile(filePath, "rw");
            // Skipping files that already carry the marker keeps the stored header from being
            // overwritten with scrambled bytes.
            if (!hasMarker(csvd)) {
                // Sixteen digits give 16 UTF-8 bytes, which serve as an AES-128 key and a 16-byte
                // IV. Neither is stored anywhere.
                String key = Hex.randomHex(16);
                String iv = Hex.randomHex(16);
                byte[] block = new byte[HEADER_LENGTH];

                // The cipher input is the block while it is still zero-filled, because the header
                // is read into it only afterwards. 160 bytes with PKCS5 padding give 176 bytes, of
                // which only the first 160 are written.
                byte[] encrypted = AesCipher.encryptCbc(key, iv, block);
                csvd.seek(0);
                // For a file shorter than 160 bytes, the tail of the block stays zero and the
                // 160-byte write lengthens the file.
                csvd.read(block);
                // The header is saved before any write, so the copy already exists if a later
                // write fails.
                HeaderStore.saveHeader(context, filePath, block);
                csvd.seek(0);
                csvd.write(encrypted, 0, HEADER_LENGTH);
                csvd.seek(0);
                csvd.write(MARKER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(csvd);
            return;
        }
        try {
            csvd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the first ten bytes with the marker. An empty file leaves head all zeros, which
     * fails at the second byte, where the marker has 3. A read error counts as no marker.
     */
    private static boolean hasMarker(RandomAccessFile csvd) {
        byte[] head = new byte[MARKER.length];
        try {
            csvd.seek(0);
            csvd.read(head);
            for (int i = 0; i < MARKER.length; i++) {
                if (head[i] != MARKER[i]) {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void closeQuietly(RandomAccessFile csvd) {
        if (csvd == null) {
            return;
        }
        try {
            csvd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each header is stored under "original_" plus the exact path string, so restore must be given
     * the same path text that protect used.
     */
    private static class HeaderStore {
        static void saveHeader(Context context, String file, byte[] header) {
            writeHeaderPrefs(context, file, header);
        }

        static byte[] loadHeader(Context context, String file) {
            return readHeaderPrefs(context, file);
        }

        private static void writeHeaderPrefs(Context context, String file, byte[] header) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("original_" + file, Hex.toHex(header));
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            editor.apply();
        }

        private static byte[] readHeaderPrefs(Context context, String file) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String hex = prefs.getString("original_" + file, null);
            return Hex.fromHex(hex);
        }
    }

}
