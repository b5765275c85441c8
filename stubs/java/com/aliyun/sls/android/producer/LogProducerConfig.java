// Stand-in for the Aliyun SLS Android producer SDK's client settings: where the logs would go.
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private String topic;

    /**
     * The access key id and secret are ignored in this stub; the SDK signs its uploads with them.
     */
    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret)
            throws LogProducerException {
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(project) || TextUtils.isEmpty(logstore)) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }
}
