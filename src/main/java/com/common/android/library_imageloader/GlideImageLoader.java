package com.common.android.library_imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads images into views with Glide.
 */
public class GlideImageLoader {

    /**
     * Shows the image of {@code url} in {@code imageView} and hands the bitmap to the listener.
     */
    public void loadBitmap(Context context, String url, ImageView imageView, final BitmapLoadListener listener) {
        Glide.with(context).load(url).asBitmap().into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                listener.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                listener.onError();
            }
        });
    }

    /**
     * Shows the image of {@code url} in {@code imageView}, with {@code placeholderRes} while it
     * loads and when it fails.
     */
    public void loadImage(Context context, String url, ImageView imageView, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
