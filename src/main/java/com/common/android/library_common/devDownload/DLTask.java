/*
 * Runnable queued by DLManager.start(): it creates the target folder and streams the HTTP body
 * into the file in 8 KB chunks. After each chunk that changes the whole-percent value, it sends
 * MSG_PROGRESS. It ends with MSG_DONE, or with MSG_FAILED on any exception. progress is volatile
 * because handlers on other threads read it.
 */
package com.common.android.library_common.devDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetches the URL into the file of its DLFileInfo and reports progress (percent),
 * completion or failure through DLManager.
 */
public class DLTask implements Runnable {

    private final String url;
    private final DLFileInfo fileInfo;
    private final OkHttpClient client;
    private final DLManager manager;
    private volatile long progress;

    DLTask(String url, DLFileInfo fileInfo, OkHttpClient client, DLManager manager) {
        this.url = url;
        this.fileInfo = fileInfo;
        this.client = client;
        this.manager = manager;
    }

    public DLFileInfo getFileInfo() {
        return fileInfo;
    }

    public long getProgress() {
        return progress;
    }

    @Override
    public void run() {
        File dir = new File(fileInfo.getDirPath());
        File file = new File(dir, fileInfo.getFileName());
        try {
            // The result of mkdirs is ignored; a folder that cannot be made fails at
            // FileOutputStream and ends in the catch.
            dir.mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status takes the same failure path as an I/O error.
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Sends only when the integer percent changes. For a 20000-byte body, the
                        // first 8192 bytes give 40, the next 8192 give 81 and the last 3616 give
                        // 100. An unknown length of -1 skips this test.
                        if (total > 0 && done * 100 / total != progress) {
                            progress = done * 100 / total;
                            manager.send(DLManager.MSG_PROGRESS, this);
                        }
                    }
                }
            }
            // A body of unknown length reports its progress once, when it is complete.
            if (progress != 100) {
                progress = 100;
                manager.send(DLManager.MSG_PROGRESS, this);
            }
            manager.send(DLManager.MSG_DONE, this);
        } catch (Exception e) {
            // Removes the partial or empty file so a failed download leaves nothing under its
            // name, then reports the failure.
            file.delete();
            manager.send(DLManager.MSG_FAILED, this);
        }
    }
}
