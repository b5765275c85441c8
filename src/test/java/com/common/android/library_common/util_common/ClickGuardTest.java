package com.common.android.library_common.util_common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quateno.utils.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void secondTapWithinASecondIsRefusedAndAllowedAfter() throws InterruptedException {
        // the guards are static and outlive a test: step past earlier tests' taps (ClickUtils
        // reads the wall clock, ClickUtil the test clock)
        Thread.sleep(1001);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        // the VIP float's guard lets a tap through, and startPurchase's own check passes in the
        // same tap: the two guards keep separate clocks
        assertTrue(ClickUtil.canClick());
        assertFalse(ClickUtils.isRapidClick());
        // an immediate second tap is refused by both
        assertFalse(ClickUtil.canClick());
        assertTrue(ClickUtils.isRapidClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        assertTrue(ClickUtil.canClick());
    }
}
