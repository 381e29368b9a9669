/*
 * Converts bytes to and from lower-case hex text and builds random strings of decimal digits.
 */
package com.taldaro.crypto;

import java.security.SecureRandom;
import java.util.Random;

public class Hex {

    public static String randomHex(int length) {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // nextInt(10) always yields a single character, so the result has exactly length
        // characters. A length of zero or less gives an empty string.
        while (builder.length() < length) {
            // only the digits 0 to 9 are produced
            builder.append(Integer.toHexString(random.nextInt(10)));
        }
        return builder.toString();
    }

    public static String toHex(byte[] bytes) {
        final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, which becomes "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v / 16];
            hexChars[j * 2 + 1] = hexArray[v % 16];
        }

        return new String(hexChars);
    }

    public static byte[] fromHex(String hex) {
        byte[] bytes = null;
        if (hex != null) {
            // Each byte takes two characters, so "0a1f" gives {10, 31}. An odd trailing character
            // is ignored, non-hex text makes parseInt throw, and null input returns null.
            bytes = new byte[hex.length() / 2];
            for (int j = 0; j < bytes.length; j++) {
                int start = j * 2;
                String part = hex.substring(start, start + 2);
                bytes[j] = (byte) Integer.parseInt(part, 16);
            }
        }
        return bytes;
    }

}
