package com.evbetor.iapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Times as the API writes them ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", local time).
 */
public final class TimeUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * Midnight (local time) that starts the day millis falls in.
     */
    public static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 0 when time is null or does not match pattern.
     */
    public static long parseToMillis(String time, String pattern) {
        if (time == null) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The day of millis as yyyy-MM-dd.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis);
    }

    /**
     * A count of seconds as shown by the countdown, e.g. 5 gives "5".
     */
    public static String format(long seconds) {
        return String.valueOf(seconds);
    }

    /**
     * See {@link #isWithin(String, String, long, TimeUnit)}; time is "yyyy-MM-dd HH:mm:ss".
     */
    public static boolean isWithin(String time, long duration, TimeUnit unit) {
        return isWithin(time, DATE_TIME, duration, unit);
    }

    /**
     * Whether the window of duration that starts at time is still open: true while time is less
     * than duration before now. The callers read true as "still fresh" and keep what they have.
     * A time that does not parse gives false.
     */
    public static boolean isWithin(String time, String pattern, long duration, TimeUnit unit) {
        long millis = parseToMillis(time, pattern);
        return millis > 0 && System.currentTimeMillis() - millis < unit.toMillis(duration);
    }

    /**
     * False when date does not parse.
     */
    public static boolean isToday(String date, String pattern) {
        long millis = parseToMillis(date, pattern);
        return millis > 0 && startOfDay(millis) == startOfDay(System.currentTimeMillis());
    }

    /**
     * False when either date does not parse.
     */
    public static boolean isSameDay(String date, String other, String pattern) {
        long millis = parseToMillis(date, pattern);
        long otherMillis = parseToMillis(other, pattern);
        return millis > 0 && otherMillis > 0 && startOfDay(millis) == startOfDay(otherMillis);
    }

    /**
     * For a membership's expiry day: true while date names today or a later day; false when it is
     * null, empty, not matching pattern, or before today, so the caller shows a plain membership.
     */
    public static boolean isValidDate(String date, String pattern) {
        long millis = parseToMillis(date, pattern);
        return millis > 0 && startOfDay(millis) >= startOfDay(System.currentTimeMillis());
    }
}
