package com.quateno.utils.startup;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.AppInfoUtil;
import com.qb.adsdk.y;
import com.qb.report.DeviceUtils;
import com.qb.report.Properties;
import com.qb.report.QBReporter;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the outside SDKs in the app's main process: analytics, the ad SDK and the report component.
 */
public class StartupHelper {

    /**
     * channel: the install channel to report; empty takes the manifest's UMENG_CHANNEL.
     */
    public static void init(String channel) {
        Context context = BaseApplication.getContext();
        if (!DeviceUtils.isMainProcess(context, DeviceUtils.getProcessName(context))) {
            return;
        }
        if (TextUtils.isEmpty(channel)) {
            channel = AppInfoUtil.getMetaData(context, "UMENG_CHANNEL");
        }
        UMConfigure.init(context, AppInfoUtil.getMetaData(context, "UMENG_APPKEY"), channel,
                UMConfigure.DEVICE_TYPE_PHONE, null);
        y.w().init(context, channel);
        Properties.setProperty("$appId", AppInfoUtil.getMetaData(context, "com.qb.report.android.AppId"));
        Properties.setProperty("$channel", channel);
        QBReporter.init(context, false);
    }
}
