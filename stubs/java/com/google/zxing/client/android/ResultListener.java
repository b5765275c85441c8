package com.google.zxing.client.android;

import com.google.zxing.Result;

/**
 * Stand-in for the scan library's result listener: receives each code that ZXingFragment decodes.
 */
public interface ResultListener {
    void onResult(Result result);
}
