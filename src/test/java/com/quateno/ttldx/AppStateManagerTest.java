/*
 * Checks that AppStateManager keeps its running-app and cache windows inside the given list and
 * carries the memory figures through refreshData.
 */
package com.quateno.ttldx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quateno.bean.clean.BN_AppInfo;
import com.quateno.bean.clean.RunningAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateManagerTest {

    /**
     * Every app gets cacheSize 10, so the expected cache total is simply 10 times the number of
     * cached apps.
     */
    private static List<BN_AppInfo> apps(int count) {
        List<BN_AppInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BN_AppInfo app = new BN_AppInfo();
            app.cacheSize = 10;
            list.add(app);
        }
        return list;
    }

    @Test
    public void runningAndCacheWindowsStayInsideTheListAndKeepTheMemoryFigures() {
        // The manager is a singleton reused across all three sizes, so each initRunningApps call
        // must fully replace the state left by the one before.
        AppStateManager manager = AppStateManager.getInstance();
        // Two is the smallest list for which "at least one running app and fewer than count" can
        // hold, and 20 checks a larger list.
        for (int count : new int[]{2, 3, 20}) {
            List<BN_AppInfo> list = apps(count);
            // Total 4000 and clean 1000, so used memory must come out as 4000 − 1000 = 3000.
            manager.initRunningApps(list, 4000, 1000);
            RunningAppData data = manager.getRunningAppData();
            assertTrue(data.mRunningAppSize >= 1 && data.mRunningAppSize < count);
            // The running window starts at mInstalledIndex and must end before the last index,
            // leaving room for at least one app outside it.
            assertTrue(data.mInstalledIndex + data.mRunningAppSize < count);
            assertEquals(data.mRunningAppSize, data.mAppList.size());
            assertEquals(3000, data.mUsedMemorySize);

            manager.refreshData();
            data = manager.getRunningAppData();
            assertEquals(4000, data.mTotalMemorySize);
            assertEquals(1000, data.mCleanMemorySize);
            assertEquals(3000, data.mUsedMemorySize);
            int cached = manager.getCacheAppData().mCacheList.size();
            assertTrue(cached >= 1 && cached < count);

            long memory = 0;
            for (BN_AppInfo app : data.mAppList) {
                memory += app.memorySize;
            }
            // The total is the running apps' memory plus the cache. For example, with 2 cached
            // apps it is memory + 20.
            assertEquals(memory + 10L * cached, manager.getTotalSize());
        }
    }
}
