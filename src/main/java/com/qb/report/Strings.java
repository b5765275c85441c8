/*
 * Provides string helpers for logging. The formatter replaces {} placeholders with arguments from
 * left to right and writes null as "null". Primitive arrays are written element by element, and
 * object arrays recursively, with a guard that prints "..." for an array nested inside itself.
 */
package com.qb.report;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Strings {
    public static <T> boolean isEmptyArray(T[] array) {
        if (array == null || array.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyString(String value) {
        if (value == null || value.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * {}：括号替代占位符
     */
    public static String format(String messagePattern, Object... arguments) {
        if (Strings.isEmptyArray(arguments)) {
            return messagePattern;
        }

        final int patternLength = messagePattern.length();
        // The extra 50 characters of capacity leave room for inserted values before the builder
        // must grow.
        final StringBuilder sb = new StringBuilder(patternLength + 50);

        int patternIndex = 0;
        for (Object argument : arguments) {
            int placeholderIndex = messagePattern.indexOf("{}", patternIndex);
            if (placeholderIndex == -1) {
                if (patternIndex == 0) {
                    return messagePattern;
                } else {
                    sb.append(messagePattern, patternIndex, patternLength);
                    return sb.toString();
                }
            } else {
                sb.append(messagePattern, patternIndex, placeholderIndex);
                // A new map per argument limits cycle detection to the arrays nested inside one
                // argument.
                Map<Object[], Object> seenObjects = new HashMap();
                appendValue(sb, argument, seenObjects);
                patternIndex = placeholderIndex + 2;
            }
        }

        sb.append(messagePattern, patternIndex, patternLength);
        return sb.toString();
    }

    /**
     * Plain objects use toString. Each primitive array type has its own writer, and any other
     * array must be a reference array, so the final cast to Object[] holds.
     */
    private static void appendValue(StringBuilder sb, Object o, Map<Object[], Object> seenObjects) {
        if (o == null) {
            sb.append("null");
            return;
        }

        if (!o.getClass().isArray()) {
            appendObject(sb, o);
        } else if (o instanceof boolean[]) {
            appendBooleans(sb, (boolean[]) o);
        } else if (o instanceof byte[]) {
            appendBytes(sb, (byte[]) o);
        } else if (o instanceof char[]) {
            appendChars(sb, (char[]) o);
        } else if (o instanceof short[]) {
            appendShorts(sb, (short[]) o);
        } else if (o instanceof int[]) {
            appendInts(sb, (int[]) o);
        } else if (o instanceof long[]) {
            appendLongs(sb, (long[]) o);
        } else if (o instanceof float[]) {
            appendFloats(sb, (float[]) o);
        } else if (o instanceof double[]) {
            appendDoubles(sb, (double[]) o);
        } else {
            appendObjectArray(sb, (Object[]) o, seenObjects);
        }
    }

    /**
     * A throwing toString is logged with an empty tag, and a marker text takes the object's place,
     * so formatting never fails on it.
     */
    private static void appendObject(StringBuilder sb, Object o) {
        try {
            String oAsString = o.toString();
            sb.append(oAsString);
        } catch (Throwable t) {
            Log.e("", "SLF4J: Failed toString() invocation on an object of type [" + o.getClass().getName() + ']', t);
            sb.append("[FAILED toString()]");
        }

    }

    /**
     * Writes elements separated by ", " inside brackets, e.g. {true, false} gives "[true, false]"
     * and an empty array gives "[]". The writers below use the same layout.
     */
    private static void appendBooleans(StringBuilder sb,
                                       boolean[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendBytes(StringBuilder sb,
                                    byte[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendChars(StringBuilder sb,
                                    char[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendShorts(StringBuilder sb,
                                     short[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendInts(StringBuilder sb,
                                   int[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendLongs(StringBuilder sb,
                                    long[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendFloats(StringBuilder sb,
                                     float[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    private static void appendDoubles(StringBuilder sb,
                                      double[] a) {
        sb.append('[');
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(a[i]);
            if (i != len - 1)
                sb.append(", ");
        }
        sb.append(']');
    }

    /**
     * Arrays do not override equals, so the map matches by identity. An array a whose element is a
     * itself prints as "[[...]]": the inner call finds a already in the map and writes "..." in
     * place of its contents.
     */
    private static void appendObjectArray(StringBuilder sb,
                                          Object[] a,
                                          Map<Object[], Object> seen) {
        sb.append('[');
        if (!seen.containsKey(a)) {
            seen.put(a, null);
            final int len = a.length;
            for (int i = 0; i < len; i++) {
                appendValue(sb, a[i], seen);
                if (i != len - 1)
                    sb.append(", ");
            }
            // allow repeats in siblings
            seen.remove(a);
        } else {
            sb.append("...");
        }
        sb.append(']');
    }
}
