/*
 * Glide module that points view tags at a dedicated id and caps the internal disk cache at 300 MB
 * (314,572,800 bytes) in image_cache. It also routes GlideUrl loads through an OkHttp client with
 * 30-second timeouts and RequestInterceptor.
 */
package com.quateno.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.common.android.library_common.fragment.customview.loader.OkHttpModelLoader;
import com.quateno.utils.network.RequestInterceptor;
import com.zigan.ttdtbz.R;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * desc   : Glide 自定义配置
 */
public class GlideConfiguration implements GlideModule {

    /**
     * Built on the first registerComponents call and reused if that method runs again on this
     * instance.
     */
    private OkHttpClient okHttpClient;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide then stores its request on the view with setTag(id, object), leaving the plain
        // view tag free for the app.
        ViewTarget.setTagId(R.id.glide_tag_id);
        // 内部存储空间：磁盘缓存目录，缓存的大小，300M
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_cache", 300 * 1024 * 1024));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide) {
        // 使用 OkHttp 处理 Glide 的网络请求
        if (okHttpClient == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            // Keeps up to 32 idle connections, each evicted after 5 idle minutes.
            ConnectionPool pool = new ConnectionPool(32, 5, TimeUnit.MINUTES);
            builder.connectionPool(pool);
            builder.addInterceptor(new RequestInterceptor());
            okHttpClient = builder.build();
        }

        // Every GlideUrl-to-InputStream load now goes through this client and its interceptor.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpModelLoader.Factory(okHttpClient));
    }
}
