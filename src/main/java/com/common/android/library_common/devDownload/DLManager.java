/*
 * Process-wide download runner: start() wraps a URL and a DLFileInfo in a DLTask and queues it on
 * a two-thread pool, so at most two downloads run at once and the rest wait. Each task reports
 * through send(), which posts one message to each registered handler on that handler's own looper
 * thread. The message's obj is the live task, so getProgress() read there returns the newest
 * value.
 */
package com.common.android.library_common.devDownload;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Runs downloads in the background and tells every registered handler about every task:
 * what = MSG_PROGRESS, MSG_DONE or MSG_FAILED, obj = the DLTask.
 */
public class DLManager {

    public static final int MSG_PROGRESS = 0x9000;
    public static final int MSG_DONE = 0x9001;
    public static final int MSG_FAILED = 0x9008;

    private static DLManager sInstance;

    /**
     * Copy-on-write, so send() can iterate on download threads while pages add or remove handlers
     * on the main thread.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private DLManager() {
    }

    /**
     * The context is not used; the first call creates the single instance that later calls return.
     */
    public static synchronized DLManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLManager();
        }
        return sInstance;
    }

    /**
     * A handler added twice still gets each message once.
     */
    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    DLTask start(String url, DLFileInfo fileInfo) {
        DLTask task = new DLTask(url, fileInfo, client, this);
        executor.execute(task);
        return task;
    }

    void send(int what, DLTask task) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, task).sendToTarget();
        }
    }
}
