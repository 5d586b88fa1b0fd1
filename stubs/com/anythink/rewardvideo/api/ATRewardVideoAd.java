// Stand-in for the ad SDK's ATRewardVideoAd: one rewarded video slot. load() finishes on the main
// looper and makes the ad ready (it fails while ATSDK is not initialised); show() of a ready ad
// plays it through on the main looper: play start, play end, reward, close. Each shown ad is used
// up. The ad source id is the placement id; the eCPM is the public static ecpm, which a test may set.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    /** The eCPM every filled ad reports. */
    public static double ecpm = 0;

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean loading;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** A load while one is pending is merged into it; the listener hears once. */
    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            if (!ATSDK.inited) {
                ready = false;
                if (listener != null) {
                    listener.onRewardedVideoAdFailed(new AdError(AdError.SDK_NOT_INITED, "ATSDK.init has not been called with an app id", ""));
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final ATAdInfo adInfo = new ATAdInfo(placementId, ecpm);
        final boolean playable = ready && activity != null;
        if (playable) {
            ready = false;
        }
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!playable) {
                listener.onRewardedVideoAdPlayFailed(new AdError(AdError.NOT_READY, "no loaded ad to show", ""), adInfo);
                return;
            }
            listener.onRewardedVideoAdPlayStart(adInfo);
            listener.onRewardedVideoAdPlayEnd(adInfo);
            listener.onReward(adInfo);
            listener.onRewardedVideoAdClosed(adInfo);
        });
    }
}
