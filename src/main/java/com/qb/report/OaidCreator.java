/*
 * Supplies the OAID to the inherited Creator save step. A non-empty value in oaidCache is saved
 * directly. Otherwise UMConfigure.getOaid hands the result to a listener that caches and saves it.
 */
package com.qb.report;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qb.report.base.DebugLog;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class OaidCreator extends Creator {
    private Context context;
    private PrefValue<String> oaidCache;

    public OaidCreator(Context context, PrefValue<String> oaidCache) {
        this.context = context;
        this.oaidCache = oaidCache;
    }

    @Override
    public void create() {
        String oaid = oaidCache.get();
        if (!TextUtils.isEmpty(oaid)) {
            save(oaid);
            return;
        }
        // Any Throwable raised while starting the lookup is swallowed, so create then saves
        // nothing.
        try {
            UMConfigure.getOaid(context, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    DebugLog.info("OaidCreator#create: oaid {}", oaid);
                    oaidCache.set(oaid);
                    save(oaid);
                }
            });
            DebugLog.info("OaidCreator#create: end");
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void save(String data) {
        // On the main thread the value goes straight into DeviceConfigure under "oaid". On any
        // other thread it goes through the inherited save.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DeviceConfigure.put(key(), data);
        } else {
            super.save(data);
        }
    }

    @Override
    public String key() {
        return "oaid";
    }
}
