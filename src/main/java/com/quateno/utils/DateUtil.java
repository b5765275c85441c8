package com.quateno.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text in and out, by SimpleDateFormat pattern.
 */
public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Reads text from its start by the pattern (trailing text is ignored); null if it does not
     * match.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Calendar days from the date of start to the date of end ("yyyy-MM-dd", any time after it is
     * ignored); negative when end comes first, null when either is not a date.
     */
    public static Long daysBetween(String start, String end) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Whole days only: in UTC no day is shortened or lengthened by a clock change.
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long from = dayFormat.parse(start).getTime();
            long to = dayFormat.parse(end).getTime();
            return (to - from) / DAY_MILLIS;
        } catch (ParseException e) {
            return null;
        }
    }
}
