package com.qb.report.base;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

/**
 * Holds the report component's client of the Aliyun log service (SLS), where the hybrid requests'
 * outcomes are logged. The client is made on init, or on the first getClient.
 */
public class SlsClientProvider {

    private static final String ENDPOINT = "https://sls.report.example";
    private static final String PROJECT = "qb-report";
    private static final String LOGSTORE = "hybrid";

    private static final SlsClientProvider INSTANCE = new SlsClientProvider();

    private LogProducerClient client;

    public static SlsClientProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (client != null) {
            return;
        }
        try {
            LogProducerConfig config = new LogProducerConfig(ENDPOINT, PROJECT, LOGSTORE, "", "");
            config.setTopic(context.getPackageName());
            client = new LogProducerClient(config);
        } catch (LogProducerException e) {
            DebugLog.error(e, "SlsClientProvider#init");
        }
    }

    /**
     * The client, or null when it could not be made.
     */
    public synchronized LogProducerClient getClient(Context context) {
        init(context);
        return client;
    }
}
