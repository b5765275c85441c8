package com.common.android.library_imageloader;

import android.graphics.Bitmap;

/**
 * Told when a bitmap load of GlideImageLoader ends.
 */
public interface BitmapLoadListener {

    void onLoaded(Bitmap bitmap);

    void onError();
}
