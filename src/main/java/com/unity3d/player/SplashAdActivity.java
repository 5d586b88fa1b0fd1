/*
 * Shows a splash ad before the Unity game starts, or goes straight to the game when no ad can be
 * shown. onCreate makes the window fullscreen and creates an analytics helper. The overridden
 * initSDK starts the ad SDK only when the current ad config has a splash ad id and its switch is
 * on; otherwise, or on any exception, it opens UnityPlayerActivity and finishes. Lifecycle
 * callbacks are forwarded to the analytics helper, and permission results to a new ADSDKIniter.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.analytics.Initer;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.iaa.ADSDKIniter;
import cn.cyrono.iaa.AdSdkIniterBase;
import cn.cyrono.iaa.MediationSplashActivity;
import cn.cyrono.util.Util;

public class SplashAdActivity extends MediationSplashActivity {
    private final static String TAG = "SplashAdActivity";
    private IAnalyticsIniter analyticsIniter;
    String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "SplashAdActivity onCreate");
        analyticsIniter=new Initer(this);
        // Window features and flags are set before super.onCreate because requestWindowFeature
        // must run before any content view is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏导航栏
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initSDK() {
        try {
            //开屏广告ID已配置且开关打开
            if (!TextUtils.isEmpty(AdCfgTo.curr.getAdSId()) && AdCfgTo.curr.isAdSOnOff()) {
                //初始化
                channelName = (String) Util.getManifestValue("channel", this,String.class);
                ADSDKIniter.initSDK(AdCfgTo.curr.getAdAppId(), this, channelName, AdSdkIniterBase.onInited);
            }
            else {
                // Finishing after the launch keeps Back from returning to this splash screen.
                toGamePlayerActivity(this);
                this.finish();
            }

        }catch (Exception e){
            e.printStackTrace();
            toGamePlayerActivity(this);
            this.finish();
        }

    }

    @Override
    protected void toGamePlayerActivity(MediationSplashActivity mediationSplashActivity) {
        // The parameter is ignored; the game is always started from this activity.
        startActivity(new Intent(this, UnityPlayerActivity.class));
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "SplashAdActivity onDestroy");
        if(analyticsIniter!=null) {
            analyticsIniter.onDestroy();
        }
        super.onDestroy();

    }
    @Override
    public void onResume() {
        Log.i(TAG, "SplashAdActivity onResume");
        if(analyticsIniter!=null) {
            analyticsIniter.onResume();
            // The page name is the runtime class's simple name, so a subclass reports its own
            // name.
            analyticsIniter.onPageStart(this.getClass().getSimpleName());
        }
        super.onResume();
    }
    @Override
    public void onPause(){
        Log.i(TAG, "SplashAdActivity onPause");
        if(analyticsIniter!=null){
            analyticsIniter.pause();
            analyticsIniter.onPageEnd(this.getClass().getSimpleName());
        }
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A new ADSDKIniter is built for each permission result from the application context and
        // the current ad config.
        ADSDKIniter ads=new ADSDKIniter(this.getApplicationContext(),this,AdCfgTo.curr);
        ads.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
