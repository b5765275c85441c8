package com.quateno.utils;

import java.util.Date;

/**
 * Time formatting; DATE_PATTERN names one calendar day, so two times format alike on the same day.
 */
public class TimeUtil {
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return DateUtil.format(date, pattern);
    }
}
