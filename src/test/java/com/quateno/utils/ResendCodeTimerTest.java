/*
 * Checks that ResendCodeTimer turns the view into a locked, colored countdown on a tick and back
 * into a clickable retry label on finish. The callbacks are called directly, so no real timer
 * runs.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResendCodeTimerTest {

    @Test
    public void tickLocksAndCountsFinishUnlocks() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ResendCodeTimer timer = new ResendCodeTimer(view, 60000, 1000);

        // 59500 ms left must show as "59s", so the seconds are rounded down.
        timer.onTick(59500);
        assertEquals("59s", view.getText().toString());
        assertFalse(view.isClickable());
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single color span must end at 2, covering the digits "59" but not the "s".
        assertEquals(2, text.getSpanEnd(spans[0]));

        timer.onFinish();
        assertEquals("重新获取", view.getText().toString());
        assertTrue(view.isClickable());
    }
}
