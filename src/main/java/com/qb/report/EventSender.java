/*
 * Runs all of this class's queue work on one dedicated HandlerThread, so the add, peek and remove
 * calls and the scheduled flag are touched only from that thread. onEvent queues the record, then
 * flushes at once for a realtime record or a full batch, and otherwise arms one delayed flush.
 * flush sends batches until the queue is empty or a send fails; a failure rearms the timer and
 * leaves the rest queued.
 */
package com.qb.report;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qb.report.base.DebugLog;

import common.net.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues each record and posts the queue to the tracking URL, batch by batch, as
 * {"common": common properties, "data": [records]}. A record flagged realtime (the third argument
 * of onEvent, named "cached" in EventCallback) or a full batch is sent at once; otherwise the
 * queue is sent after the remote interval. The server answers {"code":200,"data":{remote config}},
 * which ReportCore.setRemoteConfig applies. Records the server did not take stay queued.
 */
public class EventSender implements EventCallback {

    private final EventQueue queue;
    private final Handler handler;
    private final HttpClient httpClient = new HttpClient();
    /**
     * True while a delayed flushTask is pending, so repeated events do not stack timers.
     */
    private boolean scheduled;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before flushing, so a failed send inside flush can arm a new timer.
            scheduled = false;
            flush();
        }
    };

    public EventSender(Context context, ContentResolver resolver, EventQueue queue) {
        this.queue = queue;
        HandlerThread thread = new HandlerThread("qr-send-thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onEvent(String eventType, final JSONObject event, final boolean realtime) {
        handler.post(() -> {
            try {
                queue.add(event);
                // size is read after add, so with a batch size of 3 the third queued record
                // triggers a send.
                if (realtime || queue.size() >= batchSize()) {
                    flush();
                } else {
                    schedule();
                }
            } catch (Exception e) {
                DebugLog.error(e, "EventSender#onEvent");
            }
        });
    }

    private int batchSize() {
        // At least 1, so a zero or negative remote batch size still sends one record at a time.
        return Math.max(1, ReportCore.getInstance().getBatchSize());
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            // Never less than one second, so a remote interval of 0 becomes 1000 ms.
            handler.postDelayed(flushTask, Math.max(1000L, ReportCore.getInstance().getInternalIntervalMillis()));
        }
    }

    private void flush() {
        while (true) {
            List<Long> ids = new ArrayList<>();
            List<JSONObject> records = queue.peek(batchSize(), ids);
            if (records.isEmpty()) {
                return;
            }
            if (!send(records)) {
                schedule();
                return;
            }
            // Rows are removed only after the server has accepted them, using the first and last
            // id of the batch just sent.
            queue.remove(ids.get(0), ids.get(ids.size() - 1));
        }
    }

    private boolean send(List<JSONObject> records) {
        try {
            JSONObject common = ReportCore.getInstance().getCommonProperties();
            JSONObject body = new JSONObject();
            // Locks the shared common object while copying it, so other threads that change it
            // under the same lock cannot alter it mid-copy.
            synchronized (common) {
                body.put("common", new JSONObject(common.toString()));
            }
            body.put("data", new JSONArray(records));

            HttpClient.HttpRequest request = new HttpClient.HttpRequestImpl();
            request.setUrl(ReportCore.getInstance().getTrackUrl());
            request.setMethod(1);
            request.setBody(body.toString().getBytes(StandardCharsets.UTF_8));
            HttpClient.HttpResponse response = httpClient.execute(request);
            String text = response.body().string();
            DebugLog.d("EventSender#send: {} records, code {} response {}", records.size(), response.code, text);
            // Both the HTTP status and the JSON code must be 200; anything else keeps the batch
            // queued for a retry.
            if (response.code != 200) {
                return false;
            }
            JSONObject answer = new JSONObject(text);
            if (answer.optInt("code", -1) != 200) {
                return false;
            }
            JSONObject data = answer.optJSONObject("data");
            // A missing data object leaves the current remote config unchanged.
            if (data != null) {
                RemoteConfig config = new RemoteConfig();
                config.parseJson(data.toString());
                ReportCore.getInstance().setRemoteConfig(config.isOpen(), config.getInternal(), config.getBatch(),
                        config.getRealtimeEvents());
            }
            return true;
        } catch (Exception e) {
            DebugLog.error(e, "EventSender#send");
            return false;
        }
    }
}
