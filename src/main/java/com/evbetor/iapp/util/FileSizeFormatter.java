package com.evbetor.iapp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;

/**
 * Text helpers: file sizes, chapter text and phone numbers.
 */
public final class FileSizeFormatter {

    /** Two ideographic spaces, the usual indent of a Chinese paragraph. */
    private static final String INDENT = "\u3000\u3000";

    private FileSizeFormatter() {
    }

    /**
     * Bytes with the largest unit that keeps the number at 1 or more, e.g. 1536 gives "1.5KB"
     * and 0 gives "0B".
     */
    public static String format(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + units[unit];
    }

    /**
     * Lays out downloaded chapter text for the reader: each line is a paragraph, trimmed of
     * spaces (ideographic ones too) at both ends and indented with two ideographic spaces; blank
     * lines are dropped, and paragraphs are joined by "\n". Null stays null.
     */
    public static String formatChapterText(String content) throws IOException {
        if (content == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new StringReader(content));
        for (String line; (line = reader.readLine()) != null; ) {
            String paragraph = line.replaceAll("^[\\s\u3000\u00a0]+|[\\s\u3000\u00a0]+$", "");
            if (paragraph.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(INDENT).append(paragraph);
        }
        return text.toString();
    }

    /**
     * The phone number as typed, without the spaces the input field puts in, e.g.
     * "138 1234 5678" gives "13812345678".
     */
    public static String normalizePhone(String phone) {
        return phone.replaceAll("\\s", "");
    }

    /**
     * An 11-digit number grouped 3-4-4, e.g. "13812345678" gives "138 1234 5678"; other
     * lengths stay as they are.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * An 11-digit number with its middle four digits hidden, e.g. "13812345678" gives
     * "138****5678"; other lengths stay as they are.
     */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
