// Stand-in for the Aliyun SLS Android producer SDK's client: the log service is not reached; records are
// kept in memory (the latest 200) and written to the Android log.
package com.aliyun.sls.android.producer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class LogProducerClient {
    private static final int KEPT = 200;
    private final LogProducerConfig config;
    private final Deque<Log> logs = new ArrayDeque<>();

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is required");
        }
        this.config = config;
    }

    public synchronized LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        if (logs.size() == KEPT) {
            logs.removeFirst();
        }
        logs.addLast(log);
        android.util.Log.i("sls", config.getProject() + "/" + config.getLogstore() + " " + log.getContent());
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /** The records kept so far, oldest first. */
    public synchronized List<Log> getLogs() {
        return new ArrayList<>(logs);
    }
}
