// Stand-in for the ad SDK's NativeAd: one loaded native ad. The stand-in ATNative never fills a
// request, so none is made here; the members the app calls do nothing.
package com.anythink.nativead.api;

import android.view.View;

public class NativeAd {
    NativeAd() {
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    /** A template ad: the SDK would render the whole creative into the ad view. */
    public boolean isNativeExpress() {
        return true;
    }

    /** No creative to render. */
    public void renderAdContainer(ATNativeAdView adView, View view) {
    }

    /** No creative to bind clicks and impressions to. */
    public void prepare(ATNativeAdView adView, View clickArea) {
    }

    public void destory() {
    }
}
