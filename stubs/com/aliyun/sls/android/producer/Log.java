// Stand-in for the log service client's Log: one log entry, a set of key/value contents.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> contents = new LinkedHashMap<>();

    public void putContents(Map<String, String> map) {
        if (map != null) {
            contents.putAll(map);
        }
    }

    /** A copy of the contents, in the order they were put. */
    public Map<String, String> getContent() {
        return new LinkedHashMap<>(contents);
    }
}
