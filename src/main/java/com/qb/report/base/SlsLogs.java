package com.qb.report.base;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;

/**
 * Builds and sends records to the report component's log service client.
 */
public class SlsLogs {

    /**
     * A new record for the client; its contents are put by the caller.
     */
    public static Log newLog(LogProducerClient client) {
        return new Log();
    }

    public static void send(Context context, Log log) {
        LogProducerClient client = SlsClientProvider.getInstance().getClient(context);
        if (client != null) {
            client.addLog(log);
        }
    }
}
