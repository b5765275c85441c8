package com.quateno.bean.clean;

import java.util.List;

/**
 * A window of running apps and the memory figures shown with it.
 */
public class RunningAppData {
    public List<BN_AppInfo> mAppList;
    public int mInstalledIndex;
    public int mRunningAppSize;
    public long mMemorySize;
    public long mTotalMemorySize;
    public long mUsedMemorySize;
    public long mCleanMemorySize;
    public float mMemoryPercent;
}
