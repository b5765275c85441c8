/*
 * Keeps a persisted init status and runs a callback when that status becomes "1". A stored "1"
 * starts it at once in init. So does an empty status on Android 10 or higher. On older versions,
 * an empty status waits until updateDeviceInfo is called. init must run before updateDeviceInfo,
 * because gotoInit writes to the store that init supplies.
 */
package com.qb.report;

import android.content.Context;
import android.os.Build;

import com.qb.report.base.DebugLog;

public class InitManager {

    private PrefValue<String> statusStore;

    private String initStatus = "";
    private Runnable initCallback;

    public void init(Context context, boolean qaMode, PrefValue<String> store) {

        statusStore = store;
        initStatus = store.get();

        if (DebugLog.isEnabled()) {
            DebugLog.d("Initialization#init: 手机版本号：{} {}", Build.VERSION.SDK_INT
                    , "".equals(initStatus) ? "未初始化" : "已经初始化" );
        }

        // A stored value other than "1" or empty never triggers anything, either here or in
        // updateDeviceInfo.
        if ("1".equals(initStatus)) {
            gotoInit(context);
        } else if("".equals(initStatus)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){ // android 10
                gotoInit(context);
            }
        }
    }

    public void updateDeviceInfo(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.d("Initialization#updateDeviceInfo: 手机版本号：{} {}", Build.VERSION.SDK_INT
                    , "".equals(initStatus) ? "未初始化" : "已经初始化" );
        }
        if("".equals(initStatus)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){ // android 10
                gotoInit(context);
            }
        }
    }

    public boolean isInitialized() {
        return "1".equals(initStatus);
    }

    public void setInitCallback(Runnable initCallback) {
        this.initCallback = initCallback;
    }

    private void gotoInit(Context context){
        if (DebugLog.isEnabled()) {
            DebugLog.d("Initialization#gotoInit: 手机版本号：{} 去初始化完成",  Build.VERSION.SDK_INT);
        }
        initStatus = "1";
        statusStore.set(initStatus);

        // The callback has to be set before init for a stored "1" to reach it during that call.
        if (null != initCallback) {
            initCallback.run();
        }

    }

}
