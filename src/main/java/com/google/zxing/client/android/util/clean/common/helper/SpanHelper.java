package com.google.zxing.client.android.util.clean.common.helper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured parts of texts.
 */
public class SpanHelper {

    /**
     * Returns text with [start, end) drawn in colorHex (e.g. "#FFE853"); an empty range adds no
     * span.
     */
    public static SpannableStringBuilder highlight(String text, int start, int end, String colorHex) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (start < end) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
