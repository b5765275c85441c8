package com.quateno.bean.clean;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps holding cache, and the size to clean.
 */
public class CacheAppData {
    public List<BN_AppInfo> mCacheList = new ArrayList<>();
    public long mCleanSize;
}
