// Stand-in for the ad SDK's AdError: why a load or a show failed. The codes are the stand-in's own.
package com.anythink.core.api;

public class AdError {
    public static final String SDK_NOT_INITED = "SDK_NOT_INITED";
    public static final String NO_FILL = "NO_FILL";
    public static final String NOT_READY = "NOT_READY";

    private final String code;
    private final String desc;
    private final String platformCode;

    public AdError(String code, String desc, String platformCode) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getFullErrorInfo() {
        return "code=" + code + ", desc=" + desc + ", platformCode=" + platformCode;
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
