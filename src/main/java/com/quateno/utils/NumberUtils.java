package com.quateno.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number text for display.
 */
public class NumberUtils {
    /**
     * The number with exactly scale decimals, rounded half up: ("9.9", 2) gives "9.90",
     * ("19.995", 2) gives "20.00".
     */
    public static String formatDecimal(String number, int scale) {
        return new BigDecimal(number).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
