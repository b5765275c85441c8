/*
 * Builds loggers that write to Android logcat only when Log.isLoggable is true for their tag at
 * DEBUG level. Each message is formatted through Strings.format's {} placeholders. It is prefixed
 * with the thread id and the Class.method found by walking the stack past frames of the configured
 * class name.
 */
package com.qb.report;

import android.util.Log;

public class LoggerFactory {
    private static final String loggerClassName = AndroidLogger.class.getName();

    /**
     * An empty loggerName keeps AndroidLogger's own class name as the frame class to skip.
     */
    public static Logger getLogger(String prefix, String loggerName) {
        AndroidLogger logger = new AndroidLogger();
        logger.setTag(prefix);
        logger.setClassName(loggerName);
        return logger;
    }

    public interface Logger {
        boolean isEnabled();

        void logInfo(String text, Object... args);

        void logError(String text, Object... args);

        void logException(Throwable throwable, String text, Object... args);

    }

    public static final class AndroidLogger implements Logger {
        private String tag;
        /**
         * Captured when the tag is set; isLoggable is not checked again on each call.
         */
        private boolean enabled;
        private String callerClass;

        public AndroidLogger() {
            this.callerClass = loggerClassName;
            this.tag = "Logs";
            this.enabled = Log.isLoggable(tag, Log.DEBUG);
        }

        private String formatMessage(String text, Object... args) {
            if (!Strings.isEmptyArray(args)) {
                text = Strings.format(text, args);
            }
            // Index 2 skips this method and the log method that called it. The first later frame
            // whose class differs from callerClass names the caller. Package and outer-class parts
            // are cut, so "com.qb.report.Foo$Bar" becomes "Bar", and the output reads like "[12]
            // Bar.run: text".
            StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();

            String caller = "<unknown>";
            for (int i = 2; i < stackTrace.length; i++) {
                if (!stackTrace[i].getClassName().equals(callerClass)) {
                    String cls = stackTrace[i].getClassName();
                    int pos = cls.lastIndexOf('.');
                    cls = cls.substring(pos + 1);
                    pos = cls.lastIndexOf('$');
                    cls = cls.substring(pos + 1);
                    caller = cls + "." + stackTrace[i].getMethodName();
                    break;
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[")
                    .append(Thread.currentThread().getId())
                    .append("] ")
                    .append(caller)
                    .append(": ")
                    .append(text);
            return sb.toString();
        }

        /**
         * Frames from this class are treated as logger internals, so a wrapper that forwards to
         * the logger should pass its own class name here.
         */
        public void setClassName(String loggerName) {
            if (!Strings.isEmptyString(loggerName))
                callerClass = loggerName;
        }

        public void setTag(String tag) {
            this.tag = tag;
            enabled = Log.isLoggable(tag, Log.DEBUG);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void logError(String text, Object... args) {
            if (enabled) {
                Log.e(tag, formatMessage(text, args));
            }
        }

        @Override
        public void logInfo(String text, Object... args) {
            if (enabled) {
                Log.i(tag, formatMessage(text, args));
            }
        }

        @Override
        public void logException(Throwable t, String text, Object... args) {
            if (enabled) {
                Log.e(tag, formatMessage(text, args), t);
            }
        }
    }
}
