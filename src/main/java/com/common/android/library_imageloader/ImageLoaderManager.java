/*
 * Holds one eagerly created process-wide instance, which owns a single GlideImageLoader that every
 * getLoader call returns.
 */
package com.common.android.library_imageloader;

/**
 * Gives the app's image loader.
 */
public class ImageLoaderManager {

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private final GlideImageLoader mLoader = new GlideImageLoader();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public GlideImageLoader getLoader() {
        return mLoader;
    }
}
