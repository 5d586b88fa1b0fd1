// Stand-in for the log service client's LogProducerResult: the outcome of adding a log. The int
// of a result, as given to LogProducerCallback.onCall, is its ordinal.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    /** The producer was destroyed, or the log was null. */
    LOG_PRODUCER_INVALID,
    /** The log could not be written to its local file. */
    LOG_PRODUCER_WRITE_ERROR;

    public static LogProducerResult fromInt(int code) {
        LogProducerResult[] all = values();
        if (code < 0 || code >= all.length) {
            throw new IllegalArgumentException("no LogProducerResult for " + code);
        }
        return all[code];
    }
}
