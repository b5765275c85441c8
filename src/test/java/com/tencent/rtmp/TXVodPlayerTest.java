/*
 * Checks that starting playback with autoplay on returns 0, reports events 2013, 2004 and 2003 to
 * the listener in that order, and leaves the player playing. The main looper is idled before the
 * check, so events posted to the main thread are counted too.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXVodPlayerTest {

    @Test
    public void startPlayReportsBeginAndFirstFrame() {
        TXVodPlayer player = new TXVodPlayer(RuntimeEnvironment.getApplication());
        final List<Integer> events = new ArrayList<>();
        player.setAutoPlay(true);
        player.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer p, int event, Bundle param) {
                events.add(event);
            }

            @Override
            public void onNetStatus(TXVodPlayer p, Bundle status) {
            }
        });

        assertEquals(0, player.startPlay("http://127.0.0.1/v.mp4"));
        shadowOf(Looper.getMainLooper()).idle();

        // The list records events in arrival order, so this string checks both which events came
        // and their order.
        assertEquals("[2013, 2004, 2003]", events.toString());
        assertTrue(player.isPlaying());
    }
}
