// Stand-in for the log service client's LogProducerCallback: the result of each log sent.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    /** resultCode is the int of a LogProducerResult (see LogProducerResult.fromInt). */
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
