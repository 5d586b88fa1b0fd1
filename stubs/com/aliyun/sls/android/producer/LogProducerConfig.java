// Stand-in for the log service client's LogProducerConfig: where logs go (endpoint, project, log
// store), the topic and the tags added to every log. This client does not send, so the sending
// settings have no effect.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    final Context context;
    final String logstore;
    String topic;
    final Map<String, String> tags = new LinkedHashMap<>();

    /**
     * The endpoint and project are not kept, so they have no effect here, unlike the real config,
     * which uses them as the target the logs are sent to.
     */
    public LogProducerConfig(Context context, String endpoint, String project, String logstore) throws LogProducerException {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
    }

    public void setAccessKeySecret(String accessKeySecret) {
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPacketLogBytes(int bytes) {
    }

    public void setPacketLogCount(int count) {
    }

    public void setPacketTimeout(int timeoutMs) {
    }

    public void setMaxBufferLimit(int bytes) {
    }

    public void setSendThreadCount(int count) {
    }

    public void setPersistent(int persistent) {
    }

    public void setPersistentForceFlush(int forceFlush) {
    }

    public void setPersistentMaxFileCount(int count) {
    }

    public void setPersistentMaxFileSize(int bytes) {
    }

    public void setPersistentMaxLogCount(int count) {
    }
}
