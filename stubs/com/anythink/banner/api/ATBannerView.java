// Stand-in for the ad SDK's ATBannerView: a FrameLayout that would hold a banner. There are no
// banner ads here, so every load ends, on the main looper, in onBannerFailed with "no fill".
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerListener listener;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** Sizes for the request; with no ads to request they have no effect. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String requested = placementId;
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onBannerFailed(new AdError(AdError.NO_FILL, "no banner ad for placement " + requested, ""));
        });
    }

    /** After this the view delivers no more callbacks. */
    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
