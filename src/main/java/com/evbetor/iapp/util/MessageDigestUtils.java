/*
 * Computes a digest of a whole stream, read in 8 KB chunks, and returns it as lowercase hex.
 * ALGORITHM maps each enum constant to the standard name passed to MessageDigest.getInstance.
 */
package com.evbetor.iapp.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigestUtils {

    public enum ALGORITHM {
        SHA_1("SHA-1");

        final String name;

        ALGORITHM(String name) {
            this.name = name;
        }
    }

    private MessageDigestUtils() {
    }

    /**
     * Reads the stream to its end and closes it. Returns the digest as lowercase hex, or null when
     * the stream is null or cannot be read.
     */
    public static String digest(InputStream in, ALGORITHM algorithm) {
        if (in == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.name);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so each byte gives exactly two characters. For
                // example, 0x0a gives "0a" and a negative byte such as -1 gives "ff", so SHA-1's
                // 20 bytes give 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked, unlike a read failure, which returns
            // null.
            throw new IllegalStateException(e);
        } finally {
            // The stream is closed on every path, the rethrow included. A failure to close is
            // ignored, so it cannot replace the result.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
