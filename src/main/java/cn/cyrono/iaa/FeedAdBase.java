/*
 * Shared base for feed ads that shows them when the game reaches its main menu, unless the player
 * is ad-free or the shared AdCounter cooldown is still running. init must run first: it stores the
 * config, activity and container, sets a tap handler on the container's parent that hides and
 * reloads the ad, and records the container's size. Hub events are moved to the UI thread and
 * filtered to main-menu codes, and only then is the subclass's showAd called. Clearing the ad
 * restarts the cooldown.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.AdFreeStore;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

public abstract class FeedAdBase implements FeedAd<AdCfgTo> {
    static String TAG = "FeedAdBase";
    protected AdCfgTo adCfgTo;
    protected Activity mActivity;
    protected RelativeLayout mFeedContainer;
    protected FrameLayout mFeedContainerRoot;
    /**
     * Container size in pixels and dp, read once in init; Android views report 0 width and height
     * before layout has run.
     */
    protected int wPx, hPx, wDP, hDP;
    public Runnable onLoaded;

    /**
     * Hides both containers, removes the ad views and restarts the cooldown, so the next feed ad
     * waits a full cooldown.
     */
    protected void ClearAdContainer() {
        LogUtil.log(TAG, "ClearAdContainer....");
        showFeedContainer(false);
        if (mFeedContainer != null) {
            mFeedContainer.removeAllViews();
            AdCounter.resetCooldown(1);
        }
    }

    public boolean hasFeedAD(AdCfgTo adCfg) {
        return adCfg != null && !TextUtils.isEmpty(adCfg.getAdIFId());
    }

    static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    private void showFeedContainer(boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        mFeedContainer.setVisibility(visibility);
        if (mFeedContainerRoot != null)
            mFeedContainerRoot.setVisibility(visibility);
        LogUtil.log(TAG, "showFeedContainer=" + show);
        // Earliest time a tap may close the ad: now plus the config's close delay in seconds.
        // Example: a 3 s delay ignores taps for 3000 ms. Hiding resets it as well as showing.
        lastShowTime = System.currentTimeMillis() + adCfgTo.getCloseADDelay() * 1000L;
    }

    private long lastShowTime = 0;

    protected boolean isAdFree() {
        return AdFreeStore.isAdFree(mActivity);
    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        // Only acts when the config names a feed ad id; handling is posted to the UI thread and
        // false is returned at once.
        if (hasFeedAD(adCfgTo) && evt != null)
            mActivity.runOnUiThread(() -> try2ShowFeedAD(evt));
        return false;
    }

    private void try2ShowFeedAD(EventHub.Event evt) {
        switch (evt.getCode()) {
            case U3D_Evts.UI_Click2MainMenu:
                Log.d(TAG, "try2ShowFeedAD.UI_Click2MainMenu...");
                try2ShowFeedAD();
                break;
            case U3D_Evts.MsgStr_StatusChangeIn:
                // The first data element is the name of the status being entered; only the
                // main-menu status leads to an ad.
                String statusName = (String) evt.getData()[0];
                Log.d(TAG, "try2ShowFeedAD.MsgStr_StatusChangeIn.name=" + statusName);
                if (statusName != null) {
                    switch (statusName) {
                        case "T_Statues_MainMenu":
                            try2ShowFeedAD();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Ad-free players never see a feed ad; for everyone else the shared cooldown must have passed.
     */
    private void try2ShowFeedAD() {
        if (isAdFree()) {
            LogUtil.log(TAG, "isAdFree,不显示广告");
            return;
        }
        if (AdCounter.isCooldownOver()) {
            // 显示
            Log.d(TAG, "CD完毕，显示广告");
            showAd();
        } else {
            // 不显示
            Log.d(TAG, "广告CD中，不显示广告");
        }
    }

    protected void showADContainer() {
        showFeedContainer(true);
    }

    @Override
    public void init(AdCfgTo adCfgTo, Activity activity, RelativeLayout adContainer) {
        this.adCfgTo = adCfgTo;
        this.mActivity = activity;
        this.mFeedContainer = adContainer;
        try {
            // The parent is cast to FrameLayout; if the cast fails the exception is caught, the
            // root is not assigned and no tap handler is set.
            this.mFeedContainerRoot = ((FrameLayout) adContainer.getParent());
            if (mFeedContainerRoot != null)
                mFeedContainerRoot.setOnClickListener(v -> {
                    // Taps before lastShowTime are ignored; a later tap hides the ad and loads a
                    // new one without showing it.
                    if (System.currentTimeMillis() < lastShowTime) return;
                    ClearAdContainer();
                    loadAdWithCallback(false);
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The assignment inside the call also stores the pixel size; dp is truncated to int.
        // Example: 1080 px at density 3 gives 360 dp.
        wDP = (int) pxToDp(activity, wPx = mFeedContainer.getWidth());
        hDP = (int) pxToDp(activity, hPx = mFeedContainer.getHeight());
    }

    public abstract void showAd();
}
