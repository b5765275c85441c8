package com.quateno.bean.clean;

/**
 * An installed app as the clean-up feature counts it.
 */
public class BN_AppInfo {
    public long memorySize;
    public long cacheSize;
}
