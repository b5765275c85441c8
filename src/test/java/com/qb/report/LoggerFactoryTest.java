/*
 * Checks Strings.format placeholder filling, and that a LoggerFactory logger writes to the Android
 * log with the thread id and the calling class and method before the message.
 */
package com.qb.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerFactoryTest {

    @Test
    public void formatFillsPlaceholdersInOrder() {
        // An array argument renders as [x, y] and a placeholder with no argument stays as {}. A
        // surplus argument such as the 2 in "only {}" is dropped.
        assertEquals("a 1 b [x, y] c {}", Strings.format("a {} b {} c {}", 1, new String[]{"x", "y"}));
        assertEquals("only 1", Strings.format("only {}", 1, 2));
        assertEquals("none {}", Strings.format("none {}"));
    }

    @Test
    public void loggerWritesCallerAndFormattedText() {
        // Makes the tag loggable at DEBUG before the logger is created, which isEnabled then
        // reports as true.
        ShadowLog.setLoggable("QBTest", Log.DEBUG);
        LoggerFactory.Logger logger = LoggerFactory.getLogger("QBTest", null);
        assertTrue(logger.isEnabled());

        logger.logInfo("sent {} of {}", 3, "batch");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QBTest");
        assertEquals(1, logs.size());
        // Expected shape is "[threadId] Class.method: formatted message", with the test method
        // itself as the caller.
        assertEquals("[" + Thread.currentThread().getId() + "] LoggerFactoryTest.loggerWritesCallerAndFormattedText: sent 3 of batch",
                logs.get(0).msg);
    }
}
