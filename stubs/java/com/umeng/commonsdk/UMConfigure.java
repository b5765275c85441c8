// Stand-in for the Umeng common SDK's UMConfigure: no OAID provider is present, so getOaid reports an
// empty OAID, as the SDK does on a device without one, on a background thread.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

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
