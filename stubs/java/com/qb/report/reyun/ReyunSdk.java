package com.qb.report.reyun;

import android.content.Context;
import android.util.Log;

import com.qb.report.base.ThirdPartySdk;

/**
 * Stand-in for the report component's wrapper around the Reyun attribution SDK, which can't be had
 * here. It keeps what it is given (started, QA mode) and logs it.
 */
public class ReyunSdk implements ThirdPartySdk {

    private static final String TAG = "ReyunSdk";

    private boolean started;
    private boolean qaMode;

    public static ThirdPartySdk create() {
        return new ReyunSdk();
    }

    @Override
    public void init(Context context, boolean qaMode) {
        this.started = true;
        this.qaMode = qaMode;
        Log.i(TAG, "init qaMode=" + qaMode);
    }

    @Override
    public void updateDeviceInfo(Context context) {
        Log.i(TAG, "updateDeviceInfo started=" + started + " qaMode=" + qaMode);
    }
}
