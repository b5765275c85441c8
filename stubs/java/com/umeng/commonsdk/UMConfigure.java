// Stand-in for the Umeng common SDK's UMConfigure: init keeps and logs the app key and channel (nothing
// is sent); no OAID provider is present, so getOaid reports an empty OAID, as the SDK does on a device
// without one, on a background thread.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String appKey;
    private static volatile String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.i("UMConfigure", "init " + context.getPackageName() + " appKey " + appKey + " channel " + channel);
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("UMConfigure", "no OAID provider on this device");
                listener.onGetOaid("");
            }
        }, "um-oaid").start();
    }
}
