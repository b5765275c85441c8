/*
 * Runs the battery flow from scan to clean with Robolectric, moving time frame by frame while the
 * Choreographer is paused. The test installs packages, two without and one with the system flag,
 * and counts the user apps the package manager lists. The scan screen must count to 100%, finish
 * and start the clean screen. Driven by the started intent, the clean screen must step through
 * every user app, show the total and finish.
 */
package com.google.zxing.client.android.activity.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.activity.clean.battery.BatteryCleanActivity;
import com.google.zxing.client.android.activity.clean.battery.BatteryScanActivity;
import com.library_zxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryFlowTest {

    /**
     * Registers a package whose application info has the given flags, so the system flag decides
     * whether it counts as a user app.
     */
    static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Moves the clock frame by frame, so each animation frame runs. */
    private static void advance(long millis) {
        // Each step is 16 ms, the last one may go past the target: 1100 ms takes 69 steps, or 1104
        // ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void scanCountsToFullThenCleanHibernatesAppsAndCloses() {
        install("org.example.one", 0);
        install("org.example.two", 0);
        install("org.example.system", ApplicationInfo.FLAG_SYSTEM);
        int userApps = 0;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The count comes from the package manager instead of the three installs, because other
        // packages may also be listed.
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userApps++;
            }
        }

        // frames run only as the test moves the clock (the clean screen's spin never ends by itself)
        ShadowChoreographer.setPaused(true);
        BatteryScanActivity scan = Robolectric.buildActivity(BatteryScanActivity.class,
                BatteryScanActivity.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        assertFalse(scan.isFinishing());
        // 1100 ms of frames is enough for the scan to count up to 100%.
        advance(1100);
        assertEquals("100%", ((TextView) scan.findViewById(R.id.percent_text)).getText().toString());
        // The scan screen finishes itself and starts the clean screen.
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(BatteryCleanActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<BatteryCleanActivity> controller =
                Robolectric.buildActivity(BatteryCleanActivity.class, next).setup();
        BatteryCleanActivity clean = controller.get();
        TextView tip = clean.findViewById(R.id.tip_text);
        // Before any frame the tip shows 0 of the user-app total.
        assertEquals("正在休眠应用减少耗电 0/" + userApps, tip.getText().toString());
        // Allows 400 ms per user app plus one more step, for example 1200 ms for two apps.
        advance(400 * (userApps + 1));
        assertTrue(clean.isFinishing());
        // The tip ends with every user app counted.
        assertEquals("正在休眠应用减少耗电 " + userApps + "/" + userApps, tip.getText().toString());
        // The count text shows the number of user apps.
        assertEquals(String.valueOf(userApps),
                ((TextView) clean.findViewById(R.id.count_text)).getText().toString());
    }
}
