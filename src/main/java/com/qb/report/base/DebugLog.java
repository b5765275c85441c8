package com.qb.report.base;

import com.qb.report.LoggerFactory;

/**
 * Log facade of the report component, written under the tag "QBReport" when that tag is loggable
 * at DEBUG. Messages take {} placeholders.
 */
public class DebugLog {

    private static final LoggerFactory.Logger LOGGER =
            LoggerFactory.getLogger("QBReport", DebugLog.class.getName());

    public static boolean isEnabled() {
        return LOGGER.isEnabled();
    }

    public static void d(String text, Object... args) {
        LOGGER.logInfo(text, args);
    }

    public static void info(String text, Object... args) {
        LOGGER.logInfo(text, args);
    }

    public static void w(String text, Object... args) {
        LOGGER.logError(text, args);
    }

    public static void error(Throwable throwable, String text) {
        LOGGER.logException(throwable, text);
    }
}
