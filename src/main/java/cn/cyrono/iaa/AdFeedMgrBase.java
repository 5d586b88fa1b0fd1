/*
 * Shared container handling for feed ads. init stores the config, activity and container, and it
 * treats the container's FrameLayout parent as a root whose click clears the ad and asks the
 * subclass to reload. It also records the container's size in px and dp. Showing or hiding sets
 * both views and starts a window of getCloseADDelay seconds during which root clicks are ignored.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.AdFreeStore;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

/**
 * 信息流广告基类
 */
public abstract class AdFeedMgrBase implements FeedAd<AdCfgTo> {
    static String TAG = AdFeedMgrBase.class.getSimpleName();
    /**
     * 直接取自容器
     */
    protected int wPx;
    /**
     * Read once in init; these are 0 if the container has not been laid out yet.
     */
    protected int hPx;
    /**
     * 计算结果
     */
    protected int wDP;
    protected int hDP;

    protected Activity mActivity;

    protected RelativeLayout mFeedContainer;
    protected FrameLayout mFeedContainerRoot;
    protected AdCfgTo adCfgTo;

    public Runnable onLoaded;

    /**
     * Holds a deadline rather than a past time: the moment of the last show or hide plus the close
     * delay.
     */
    private long lastShowTime = 0;


    @Override
    public void init(AdCfgTo adCfgTo, Activity activity, RelativeLayout feedContainer) {
        this.adCfgTo = adCfgTo;
        this.mActivity = activity;
        this.mFeedContainer = feedContainer;
        try {
            // If the parent is not a FrameLayout, the cast throws, the exception is printed and no
            // root click handler is installed.
            mFeedContainerRoot = (FrameLayout) mFeedContainer.getParent();
            if (mFeedContainerRoot != null) {
                mFeedContainerRoot.setOnClickListener(view -> {
                    // For example, with a close delay of 3, clicks within 3000 ms of the last show
                    // or hide are ignored.
                    if (System.currentTimeMillis() < lastShowTime) {
                        return;
                    }
                    ClearAdContainer();
                    loadAdWithCallback(false);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        wPx = mFeedContainer.getWidth();
        // Divides by the display density and truncates, so 1080 px at density 3.0 gives 360 dp.
        wDP = (int) pxToDp(activity, wPx);

        hPx = mFeedContainer.getHeight();
        hDP = (int) pxToDp(activity, hPx);
    }


    private void showFeedContainer(boolean show) {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        int v = show ? View.VISIBLE : View.INVISIBLE;
        mFeedContainer.setVisibility(v);
        if (mFeedContainerRoot != null) {
            mFeedContainerRoot.setVisibility(v);
        }
        Log.d(TAG, "showFeedContainer=" + show);
        // The deadline restarts on every hide as well as on every show.
        lastShowTime = System.currentTimeMillis() + adCfgTo.getCloseADDelay() * 1000L;

    }

    /**
     * 显示最新加载的信息流广告
     */
    protected void showADContainer() {

        showFeedContainer(true);
    }

    protected void ClearAdContainer() {
        LogUtil.log(TAG, "ClearAdContainer....");
        showFeedContainer(false);
        if (mFeedContainer != null) {
            mFeedContainer.removeAllViews();
        }
    }

    /**
     * True only for a non-null config with a non-empty getAdIFId value.
     */
    public boolean hasAD(AdCfgTo adCfgTo) {
        return (adCfgTo != null) && !TextUtils.isEmpty(adCfgTo.getAdIFId());
    }

    static float pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    protected boolean isAdFree() {
        return AdFreeStore.isAdFree(mActivity);
    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        return false;
    }

    public abstract void showAd();

}
