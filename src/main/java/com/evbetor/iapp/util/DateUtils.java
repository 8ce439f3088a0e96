/*
 * Parsing delegates to TimeUtil.parseToMillis. Formatting builds a new SimpleDateFormat with the
 * China locale on each call, so pattern must be a valid SimpleDateFormat pattern.
 */
package com.evbetor.iapp.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 0 when date is null or does not match pattern.
     */
    public static long parse(String date, String pattern) {
        return TimeUtil.parseToMillis(date, pattern);
    }

    public static String formatDatetime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }
}
