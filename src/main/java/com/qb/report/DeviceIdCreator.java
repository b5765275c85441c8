/*
 * Supplies the device identifier to the inherited Creator save step. A non-empty value already in
 * valueCache is saved directly. Otherwise Main.getQueryID delivers an id to a listener, which
 * caches it and then saves it. Main.init runs first on both paths.
 */
package com.qb.report;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qb.report.base.DebugLog;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

public class DeviceIdCreator extends Creator {
    private Context context;
    private String channel;
    private PrefValue<String> valueCache;

    public DeviceIdCreator(Context context, String channel, PrefValue<String> valueCache) {
        this.context = context;
        this.channel = channel;
        this.valueCache = valueCache;
    }

    @Override
    public void create() {
        Main.init(context, "YOUR_SHUZILM_API_KEY");
        String cachedId = valueCache.get();
        if (!TextUtils.isEmpty(cachedId)) {
            save(cachedId);
            return;
        }
        Main.getQueryID(context, channel, "", 1, new Listener() {
            @Override
            public void handler(String did) {
                DebugLog.info("DIdCreator#create: did {}", did);
                valueCache.set(did);
                save(did);
            }
        });
        DebugLog.info("DIdCreator#create: end");
    }

    @Override
    public void save(String data) {
        // The main looper matches myLooper only on the main thread, where the id goes straight
        // into DeviceConfigure under "did". A background thread, including one without a looper
        // where myLooper is null, uses the inherited save.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DeviceConfigure.put(key(), data);
        } else {
            super.save(data);
        }
    }

    @Override
    public String key() {
        return "did";
    }
}
