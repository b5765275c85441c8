// Stand-in for the Aliyun SLS Android producer SDK's result of addLog.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_INVALID;

    public boolean isLogProducerResultOk() {
        return this == LOG_PRODUCER_OK;
    }
}
