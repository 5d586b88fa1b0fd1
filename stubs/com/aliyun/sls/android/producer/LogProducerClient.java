// Stand-in for the log service client's LogProducerClient. No network: each added log is appended
// as one JSON line (its contents, "__topic__" and one "__tag__:<name>" per tag of the config) to
// <files dir>/sls/<logstore>.log, and the callback hears the result and the bytes written.
// After destroyLogProducer, addLog writes nothing and returns LOG_PRODUCER_INVALID.
package com.aliyun.sls.android.producer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogProducerClient {
    /** One lock for every client, as two clients may write the same log store's file. */
    private static final Object FILE_LOCK = new Object();

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private volatile boolean destroyed;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    /** The file the logs of this client's log store are appended to. */
    private File getLogFile() {
        return new File(new File(config.context.getFilesDir(), "sls"), config.logstore + ".log");
    }

    /**
     * The flush argument is ignored here, since every log is written to the file at once; in the
     * real client a flush of 1 asks for the log to be sent without waiting for a full batch.
     */
    public LogProducerResult addLog(Log log, int flush) {
        byte[] line;
        try {
            line = (toJson(log).toString() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return report(LogProducerResult.LOG_PRODUCER_INVALID, e.getMessage(), 0);
        }
        synchronized (FILE_LOCK) {
            if (destroyed) {
                return LogProducerResult.LOG_PRODUCER_INVALID;
            }
            File file = getLogFile();
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return report(LogProducerResult.LOG_PRODUCER_WRITE_ERROR, "cannot create " + dir, 0);
            }
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(line);
            } catch (IOException e) {
                return report(LogProducerResult.LOG_PRODUCER_WRITE_ERROR, e.getMessage(), 0);
            }
        }
        return report(LogProducerResult.LOG_PRODUCER_OK, null, line.length);
    }

    public void destroyLogProducer() {
        synchronized (FILE_LOCK) {
            destroyed = true;
        }
    }

    private JSONObject toJson(Log log) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : log.getContent().entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        if (config.topic != null) {
            json.put("__topic__", config.topic);
        }
        for (Map.Entry<String, String> e : config.tags.entrySet()) {
            json.put("__tag__:" + e.getKey(), e.getValue());
        }
        return json;
    }

    /** Nothing is compressed, so the compressed size is the size written. */
    private LogProducerResult report(LogProducerResult result, String errorMessage, int bytes) {
        if (callback != null) {
            // reqId is always null in this stub, unlike the real client, which reports the id of
            // the send request.
            callback.onCall(result.ordinal(), null, errorMessage, bytes, bytes);
        }
        return result;
    }
}
