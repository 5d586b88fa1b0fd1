// Stand-in for the log service client's LogProducerConfig: where logs go (endpoint, project, log
// store), the topic and the tags added to every log, and the sending settings. This client does
// not send; the settings are only kept.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    final Context context;
    final String endpoint;
    final String project;
    final String logstore;
    String topic;
    final Map<String, String> tags = new LinkedHashMap<>();

    private String accessKeyId;
    private String accessKeySecret;
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;
    private int sendThreadCount;
    private int persistent;
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore) throws LogProducerException {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPacketLogBytes(int bytes) {
        this.packetLogBytes = bytes;
    }

    public void setPacketLogCount(int count) {
        this.packetLogCount = count;
    }

    public void setPacketTimeout(int timeoutMs) {
        this.packetTimeout = timeoutMs;
    }

    public void setMaxBufferLimit(int bytes) {
        this.maxBufferLimit = bytes;
    }

    public void setSendThreadCount(int count) {
        this.sendThreadCount = count;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentForceFlush(int forceFlush) {
        this.persistentForceFlush = forceFlush;
    }

    public void setPersistentMaxFileCount(int count) {
        this.persistentMaxFileCount = count;
    }

    public void setPersistentMaxFileSize(int bytes) {
        this.persistentMaxFileSize = bytes;
    }

    public void setPersistentMaxLogCount(int count) {
        this.persistentMaxLogCount = count;
    }
}
