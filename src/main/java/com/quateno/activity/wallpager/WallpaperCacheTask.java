/*
 * Fetches a wallpaper over HTTP on whichever thread runs it, then, unless it only prefetches for
 * an unlock, hands the cached file to the detail screen on the main thread. run has download write
 * into a temp file next to cacheFile and then renames it onto cacheFile. Any failure deletes the
 * temp file and, for a user-started download, posts closing the loading dialog and an error toast.
 * All UI work goes through mainHandler.
 */
package com.quateno.activity.wallpager;

import android.os.Handler;
import android.os.Looper;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.LoadingDialog;
import com.common.android.library_common.util_common.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a wallpaper file into the detail screen's cache file (through a temporary file, so a
 * half-written file is never taken for a cached one). Unless it only prefetches for an unlock in
 * progress, it then applies the file as the wallpaper on the main thread.
 */
public class WallpaperCacheTask implements Runnable {

    private static final int BUFFER_SIZE = 4096;

    private final FG_Wallpager_Detail_Recycle owner;
    private final String url;
    private final boolean fromUnlock;
    private final File cacheFile;
    private final boolean isVideo;
    /**
     * Bound to the main looper when the task is built, so posts from the worker thread run on the
     * UI thread whatever thread created the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WallpaperCacheTask(FG_Wallpager_Detail_Recycle owner, String url, boolean fromUnlock, File cacheFile, boolean isVideo) {
        this.owner = owner;
        this.url = url;
        this.fromUnlock = fromUnlock;
        this.cacheFile = cacheFile;
        this.isVideo = isVideo;
    }

    @Override
    public void run() {
        // Same directory with a .tmp suffix, so wall.jpg becomes wall.jpg.tmp and the rename stays
        // within one directory.
        File temp = new File(cacheFile.getAbsolutePath() + ".tmp");
        try {
            download(temp);
            // A false return from renameTo becomes an IOException so it takes the same cleanup
            // path as a failed download.
            if (!temp.renameTo(cacheFile)) {
                throw new IOException("cannot move " + temp + " to " + cacheFile);
            }
        } catch (IOException e) {
            temp.delete();
            if (!fromUnlock) {
                mainHandler.post(() -> {
                    LoadingDialog.dismiss();
                    ToastUtil.show(BaseApplication.getContext(), "壁纸下载失败，请稍后再试");
                });
            }
            return;
        }
        if (!fromUnlock) {
            mainHandler.post(() -> owner.applyWallpaper(isVideo, cacheFile.getAbsolutePath()));
        }
    }

    private void download(File target) throws IOException {
        File dir = target.getParentFile();
        // Missing parent directories are created first, because FileOutputStream cannot create
        // them and would fail.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            // Integer division accepts any 2xx code: 200/100 and 206/100 give 2, while 304 or 404
            // give 3 or 4 and stop before anything is written.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // Both streams close when the copy ends or fails, before the finally block
            // disconnects.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
