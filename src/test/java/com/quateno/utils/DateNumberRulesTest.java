/*
 * Pins the date and number rules the app relies on: whole calendar days between two timestamps, a
 * yyyy-MM-dd daily key that changes only at midnight, lenient parsing that returns null on bad
 * input, and decimal formatting that pads and rounds half up.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateNumberRulesTest {

    @Test
    public void daysBetweenCountsCalendarDays() {
        // 2024 is a leap year; the time of day does not count.
        assertEquals(Long.valueOf(366), DateUtil.daysBetween("2024-01-01 23:00:00", "2025-01-01 01:00:00"));
        // Same time of day, 1 March to 31 March, gives 30.
        assertEquals(Long.valueOf(30), DateUtil.daysBetween("2024-03-01 08:00:00", "2024-03-31 08:00:00"));
        // A reversed order gives a negative count instead of an absolute value.
        assertEquals(Long.valueOf(-1), DateUtil.daysBetween("2024-03-02 00:00:00", "2024-03-01 00:00:00"));
        // An empty date yields null rather than throwing.
        assertNull(DateUtil.daysBetween("", "2024-03-01 00:00:00"));
    }

    @Test
    public void dailyKeyChangesOnlyWithTheDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 0, 1, 0);
        String morning = TimeUtil.format(calendar.getTime(), TimeUtil.DATE_PATTERN);
        calendar.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        String night = TimeUtil.format(calendar.getTime(), TimeUtil.DATE_PATTERN);
        // 23:59 plus two minutes is 00:01 on 6 March, so the key moves to the next day.
        calendar.add(Calendar.MINUTE, 2);
        String nextDay = TimeUtil.format(calendar.getTime(), TimeUtil.DATE_PATTERN);

        assertEquals("2024-03-05", morning);
        assertEquals(morning, night);
        assertNotEquals(night, nextDay);
        // The popup date is normalised the same way before it is compared with the stored one.
        Date popup = DateUtil.parse("2024-3-5", "yyyy-MM-dd");
        // "2024-3-5" without zero padding parses to the same day and formats back to "2024-03-05".
        assertEquals(morning, DateUtil.format(popup, "yyyy-MM-dd"));
        // Text that is not a date yields null instead of an exception.
        assertNull(DateUtil.parse("soon", "yyyy-MM-dd"));
    }

    @Test
    public void formatDecimalPadsAndRoundsHalfUp() {
        // A whole number is padded to the requested places: 30.0 becomes "30.00".
        assertEquals("30.00", NumberUtils.formatDecimal(String.valueOf(30.0), 2));
        assertEquals("9.90", NumberUtils.formatDecimal("9.9", 2));
        // Rounding half up carries across the decimal point: 19.995 becomes 20.00.
        assertEquals("20.00", NumberUtils.formatDecimal("19.995", 2));
        // 0.05 at one place rounds up to 0.1, and no extra zero is padded.
        assertEquals("0.1", NumberUtils.formatDecimal("0.05", 1));
    }
}
