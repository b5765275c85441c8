package com.google.zxing.client.android;

import com.google.zxing.Result;

/**
 * Stand-in for the scan library's result listener (its obfuscated name kept): receives each code
 * that ZXingFragment decodes.
 */
public interface m {
    void a(Result result);
}
