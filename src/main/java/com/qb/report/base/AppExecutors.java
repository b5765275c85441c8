package com.qb.report.base;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor of the report component. Tasks run one at a time, in order, on one thread
 * named "qr-io-thread"; blocking network calls go here.
 */
public class AppExecutors {

    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "qr-io-thread");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor get() {
        return IO;
    }
}
