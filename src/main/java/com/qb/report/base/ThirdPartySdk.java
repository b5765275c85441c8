package com.qb.report.base;

import android.content.Context;

/**
 * A third-party attribution SDK that the report component starts with itself.
 */
public interface ThirdPartySdk {

    void init(Context context, boolean qaMode);

    void updateDeviceInfo(Context context);
}
