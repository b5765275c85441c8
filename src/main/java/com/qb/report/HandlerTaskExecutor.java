/*
 * Runs submitted work one task at a time, in submission order, by posting each Runnable to a
 * Handler bound to the Looper of one dedicated background thread.
 */
package com.qb.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class HandlerTaskExecutor implements TaskExecutor {

    Handler workHandler;
    HandlerThread workThread;

    public HandlerTaskExecutor(Context context){
        workThread = new HandlerThread("qr-task-thread");
        // The thread must be started before getLooper() is called, because its Looper only exists
        // once the thread runs.
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void execute(Runnable runnable) {
        workHandler.post(runnable);
    }
}
