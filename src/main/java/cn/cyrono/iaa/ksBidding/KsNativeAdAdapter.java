/*
 * Adapts a native ad from the ad SDK into the mediation layer's custom native ad. The constructor
 * copies the bidding price, texts, icon, rating, interaction type and image material into the base
 * class setters and attaches a video listener to the wrapped ad. When the mediation layer calls
 * registerView, the ad is bound to the host container for clicks, its source logo is put into the
 * binder's logo view and its own video view fills the media view. The two listener fields forward
 * playback, click and exposure events from the wrapped ad to the base class's call* methods. The
 * context kept by the constructor is reused later to build the logo image view and the video view.
 */
package cn.cyrono.iaa.ksBidding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomNativeDislikeDialog;
import com.kwad.components.core.internal.api.KSAdVideoPlayConfigImpl;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KsNativeAdAdapter extends MediationCustomNativeAd {

    /**
     * Log tag shared by every log call here except the video error report.
     */
    private static final String TAG = "k";

    /**
     * Context from the constructor, used in registerView to create the logo ImageView and the
     * video view.
     */
    private Context context;
    /**
     * Wrapped ad that every getter, listener and registration in this class refers to.
     */
    private KsNativeAd ksNativeAd;


    public KsNativeAdAdapter(Context context, KsNativeAd ad) {
        // A price is reported only under client bidding, and a negative eCPM is clamped to zero,
        // so -5.0 is reported as 0.0.
        if (isClientBidding()) {
            double ecpm = ad.getECPM();
            if (ecpm < 0.0) {
                ecpm = 0.0;
            }
            Log.e(TAG, "ecpm:" + ecpm);
            setBiddingPrice(ecpm);
        }
        this.ksNativeAd = ad;
        this.context = context;
        setActionText(ad.getActionDescription());
        setDescription(ad.getAdDescription());
        setIconUrl(ad.getAppIconUrl());
        // The title falls back from app name to product name, and is left blank when neither is
        // present. The source is the ad source label.
        String title = "";
        // This check reads the field assigned above, so the assignment has to stay before it.
        if (!TextUtils.isEmpty(ksNativeAd.getAppName())) {
            title = ad.getAppName();
        } else if (!TextUtils.isEmpty(ad.getProductName())) {
            title = ad.getProductName();
        }
        setTitle(title);
        setSource(ad.getAdSource());
        setExpressAd(false);
        setStarRating(ad.getAppScore());


        // Map the KS interaction type onto the mediation interaction type
        if (ad.getInteractionType() == 1) {
            setInteractionType(4);
        } else if (ad.getInteractionType() == 2) {
            setInteractionType(3);
        } else {
            setInteractionType(-1);
        }
        if (ad.getMaterialType() == 1) {
            //视频
            setAdImageMode(5);
            // The video cover is preferred, then the first list image; if neither exists, only the
            // image mode is set, with no URL or size.
            KsImage image = null;
            if (ad.getVideoCoverImage() != null) {
                image = ad.getVideoCoverImage();
            } else if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                if (ad.getImageList().get(0) != null) {
                    image = (KsImage) ad.getImageList().get(0);
                }
            }
            if (image != null) {
                String imageUrl = image.getImageUrl();
                setImageUrl(imageUrl);
                setImageHeight(image.getHeight());
                setImageWidth(image.getWidth());
            }
        } else if (ad.getMaterialType() == 3) {
            // Group mode is set only for a non-empty list, so an empty or null list leaves the
            // image mode unset; URLs keep the list's order.
            if (ad.getImageList() != null && ad.getImageList().size() > 0) {
                //组图
                setAdImageMode(4);
                List<String> imageList = new ArrayList<>();
                for (KsImage image : ad.getImageList()) {
                    String imageUrl = image.getImageUrl();
                    imageList.add(imageUrl);
                }
                setImageList(imageList);
            }
        } else if (ad.getMaterialType() == 2) {
            //大图
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()
                    && ad.getImageList().get(0) != null) {
                // The mode is set only when a non-null first image exists; otherwise this material
                // type sets no mode at all.
                setAdImageMode(3);
                KsImage image = (KsImage) ad.getImageList().get(0);
                setImageUrl(image.getImageUrl());
                setImageHeight(image.getHeight());
                setImageWidth(image.getWidth());
            }

        } else {
            //其他
            setAdImageMode(-1);
        }

        // Field initializers run before the constructor body, so the listener is already built
        // here.
        ksNativeAd.setVideoPlayListener(videoPlayListener);
    }


    /**
     * Relays the wrapped ad's playback events to the base class video callbacks; the ready event
     * is not forwarded.
     */
    KsNativeAd.VideoPlayListener videoPlayListener = new KsNativeAd.VideoPlayListener() {
        @Override
        public void onVideoPlayStart() {
            Log.d(TAG, "onVideoStart");
            callVideoStart();
        }

        @Override
        public void onVideoPlayPause() {
            Log.d(TAG, "onVideoPause");
            callVideoPause();
        }

        @Override
        public void onVideoPlayResume() {
            Log.d(TAG, "onVideoResume");
            callVideoResume();
        }

        @Override
        public void onVideoPlayComplete() {
            Log.d(TAG, "onVideoCompleted");
            callVideoCompleted();
        }

        @Override
        public void onVideoPlayError(int i, int i1) {
            // Both integers are logged, but only the first is forwarded, with a null message.
            Log.i(TAG, "onVideoError errorCode = " + i + " errorMessage = " + i1);
            callVideoError(i, null);
        }

        @Override
        public void onVideoPlayReady() {

        }
    };


    /**
     * Passed to registerViewForInteraction in registerView; relays clicks and exposures to the
     * base class.
     */
    KsNativeAd.AdInteractionListener adInteractionListener = new KsNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, KsNativeAd ad) {
            //广告的点击事件回调
            Log.d(TAG, "onADClicked");
            callAdClick();
        }

        @Override
        public void onAdShow(KsNativeAd ad) {
            //广告的展示事件回调
            Log.d(TAG, "onADExposed");
            callAdShow();

            // A new dislike dialog provider is installed each time the show callback fires.
            setDislikeDialogCallBack(new MediationCustomNativeDislikeDialog() {
                @Override
                public MediationAdDislike getDislikeDialog(Activity activity, Map<String, Object> dislikeInfo) {
                    return new MediationAdDislike() {
                        @Override
                        public void setDislikeCallback(IMediationDislikeCallback callback) {
                        }

                        @Override
                        public void showDislikeDialog() {
                        }
                    };
                }

                @Override
                public void dislikeClick(String reason, Map<String, Object> dislikeInfo) {

                }
            });
        }

        @Override
        public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
            // Returns false for every download dialog request.
            return false;
        }

        @Override
        public void onDownloadTipsDialogShow() {

        }

        @Override
        public void onDownloadTipsDialogDismiss() {

        }
    };

    /**
     * Always reports that dislike is supported.
     */
    @Override
    public boolean hasDislike() {
        Log.i(TAG, "hasDislike");
        return true;
    }

    @Override
    public String getVideoUrl() {
        return "video url";
    }


    /**
     * Each report method only writes a log line, and the reporter's own video URL is null.
     */
    @Override
    public TTFeedAd.CustomizeVideo getNativeCustomVideoReporter() {
        return new TTFeedAd.CustomizeVideo() {
            @Override
            public void reportVideoStart() {
                Log.i(TAG, "reportVideoStart");
            }

            @Override
            public void reportVideoPause(long l) {
                Log.i(TAG, "reportVideoPause");
            }

            @Override
            public void reportVideoContinue(long l) {
                Log.i(TAG, "reportVideoContinue");
            }

            @Override
            public void reportVideoFinish() {
                Log.i(TAG, "reportVideoFinish");
            }

            @Override
            public void reportVideoAutoStart() {
                Log.i(TAG, "reportVideoAutoStart");
            }

            @Override
            public void reportVideoBreak(long l) {
                Log.i(TAG, "reportVideoBreak");
            }

            @Override
            public void reportVideoError(long l, int i, int i1) {
                Log.i("TAG", "reportVideoError");
            }

            @Override
            public void reportVideoStartError(int what, int extra) {
                Log.i(TAG, "reportVideoStartError");
            }

            @Override
            public String getVideoUrl() {
                return null;
            }
        };
    }

    /**
     * Each lifecycle hook logs, then delegates to the base class.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews, MediationViewBinder viewBinder) {
        // The base class registration runs first, before the views are bound to the wrapped ad.
        super.registerView(activity, container, clickViews, creativeViews, directDownloadViews, viewBinder);


        // Creative views are appended to the caller's click list, so they also receive clicks;
        // nothing is merged if either list is null.
        if (clickViews != null && creativeViews != null) {
            clickViews.addAll(creativeViews);
        }
        // All binding below happens only for FrameLayout containers; any other container gets only
        // the base class registration.
        if (container instanceof FrameLayout) {
            if (ksNativeAd != null) {
                ksNativeAd.registerViewForInteraction(container, clickViews, adInteractionListener);
            }
            // The logo is placed only when the ad has a source logo URL for argument 1 and the
            // binder's logo id resolves to a view.
            if (null != ksNativeAd && null != ksNativeAd.getAdSourceLogoUrl(1)) {
                View logoView = container.findViewById(
                        viewBinder.logoLayoutId);

                if (null != logoView) {
                    logoView.setVisibility(View.VISIBLE);
                    if (logoView instanceof ViewGroup) {
                        ViewGroup logoViewGroup = (ViewGroup) logoView;
                        // Children are cleared so that registering again does not stack a second
                        // logo image.
                        logoViewGroup.removeAllViews();
                        ImageView logoImg = new ImageView(context);
                        ImageLoadTask imageLoadTask = new ImageLoadTask(logoImg);
                        imageLoadTask.execute(ksNativeAd.getAdSourceLogoUrl(1));
                        logoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        logoViewGroup.addView(logoImg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else if (logoView instanceof ImageView) {
                        ImageView logoImg = (ImageView) logoView;
                        ImageLoadTask imageLoadTask = new ImageLoadTask(logoImg);
                        imageLoadTask.execute(ksNativeAd.getAdSourceLogoUrl(1));
                        logoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }

            }

            // With custom video on and a video URL present, the media view is left to the host and
            // the SDK video view is not attached.
            if (isUseCustomVideo() && ksNativeAd != null && !TextUtils.isEmpty(ksNativeAd.getVideoUrl())) {
                return;
            }
            // The binder's media view id must resolve to a FrameLayout or to nothing, because the
            // result is cast.
            FrameLayout mediaView = (FrameLayout)container.findViewById( viewBinder.mediaViewId);
            if (null != ksNativeAd && null != mediaView) {

                KSAdVideoPlayConfigImpl adVideoPlayConfig = new KSAdVideoPlayConfigImpl();
                // Sound is enabled on the video view created below.
                adVideoPlayConfig.setVideoSoundEnable(true);
                View videoView = ksNativeAd.getVideoView(context, adVideoPlayConfig);
                if (videoView == null) {
                    return;
                }
                // A view that still has a parent cannot be added to another ViewGroup, so it is
                // detached first; the media view is then cleared and filled edge to edge.
                removeFromParent(videoView);
                mediaView.removeAllViews();
                mediaView.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }

    /**
     * Detaches a view from its parent; a null view or a parent that is not a ViewGroup is left as
     * is, and any exception is printed rather than thrown.
     */
    public void removeFromParent(View view) {
        if (view != null) {
            try {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
