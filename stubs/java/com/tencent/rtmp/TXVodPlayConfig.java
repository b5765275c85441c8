// Stand-in for the Tencent LiteAV player SDK's VOD player settings; the stand-in player keeps them.
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayConfig {
    private String cacheFolderPath;
    private String cacheMp4ExtName = "mp4";
    private int maxCacheItems;
    private int progressInterval;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;
    private Map<String, String> headers = new HashMap<>();

    public void setCacheFolderPath(String path) {
        this.cacheFolderPath = path;
    }

    public void setCacheMp4ExtName(String extName) {
        this.cacheMp4ExtName = extName;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }

    public void setProgressInterval(int intervalMs) {
        this.progressInterval = intervalMs;
    }

    public void setConnectRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        this.connectRetryInterval = interval;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
