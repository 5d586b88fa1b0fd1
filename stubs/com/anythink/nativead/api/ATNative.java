// Stand-in for the ad SDK's ATNative: requests native ads for a placement. There are no native ads
// here, so every request ends, on the main looper, in onNativeAdLoadFail with "no fill", the
// status is never ready and getNativeAd() gives null.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    /** What checkAdStatus() reports. */
    public static class AdStatus {
        private final boolean ready;

        AdStatus(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Sizes for the request; with no ads to request they have no effect. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onNativeAdLoadFail(new AdError(AdError.NO_FILL, "no native ad for placement " + placementId, ""));
            }
        });
    }

    /** No request is ever filled, so no ad is ready. */
    public AdStatus checkAdStatus() {
        return new AdStatus(false);
    }

    /** The loaded ad; null, as no request is ever filled. */
    public NativeAd getNativeAd() {
        return null;
    }
}
