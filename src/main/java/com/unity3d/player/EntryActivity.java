/*
 * Launch screen that gates the app on environment checks, privacy consent and a config download
 * before it moves on to the player activity. onCreate exits through a dialog on an emulator (only
 * when the language isn't zh) or when Util.isLowMemory reports true, and finishes a duplicate
 * launcher instance. Otherwise it calls start to build the full-screen layout. Consent is either
 * shown as a panel or marked automatically, according to the privacyPolicy manifest flag; both
 * paths reach onPvOK, which loads the config one request at a time. Failure shows a retry panel,
 * while success starts analytics and opens the next activity.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.analytics.Initer;
import cn.cyrono.channel.pv.PrivacyPolicyActivity;
import cn.cyrono.channel.pv.PrivacyStore;
import cn.cyrono.channel.pv.TermsActivity;
import cn.cyrono.gameframework.ad.ADHelper;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.Md5Checker;
import cn.cyrono.util.DigUtil;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.MemoryUtil;
import cn.cyrono.util.Util;

import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.IOException;

public class EntryActivity extends AppCompatActivity {

    AppCompatButton btnOK;
    AppCompatButton btnExit;
    AppCompatButton btnNetErrRetry;
    LinearLayoutCompat ll_net_err;
    LinearLayoutCompat ll_pv;

    AppCompatTextView tv_privacy_tips;

    PrivacyStore privacyStore;

    /**
     * Set while a config request is in flight so that repeated retry or OK taps do not start a
     * second load; both callbacks clear it.
     */
    private boolean loading = false;

    private static final String TAG = "EntryActivity";
    private IAnalyticsIniter analyticsIniter;

    private String adCfg;
    String channelName;
    String pName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "EntryActivity onCreate");
        super.onCreate(savedInstanceState);
        analyticsIniter=new Initer(this);

        // Each early return skips start, so no layout is set; the dialog's only button calls Exit.
        if(!isCNLang() && EmulatorDetectUtil.isEmulator(getApplicationContext()))
        {
            DigUtil.showConfirmationDialogOnlyOK(this, getString(R.string.dig_emulator_title), getString(R.string.dig_emulator_desc), () -> Exit());
            return;
        }
        if (Util.isLowMemory(this, 2))
        {
            ShowLowMemoryDialogAndExit();
            return;
        }
        // A MAIN/LAUNCHER intent arriving while this activity is not the task root means the app's
        // task already exists, so this extra copy closes instead of running the entry flow again.
        if (!isTaskRoot())
        {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        start();
    }

    private void ShowLowMemoryDialogAndExit()
    {
        DigUtil.showConfirmationDialogOnlyOK(this, getString(R.string.dig_low_memory_title), getString(R.string.dig_low_memory_desc), () -> Exit());
    }
    private boolean isCNLang()
    {
        return Util.getLang(this).equals("zh");
    }
    /**
     * finishAffinity closes every activity in the task affinity first, then the process is killed
     * so that no state stays in memory.
     */
    private void Exit()
    {
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void start()
    {
        // initWebview runs first because the WebView data directory suffix must be set before any
        // WebView is created, and requestWindowFeature must come before setContentView or Android
        // throws.
        initWebview();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_entry);

        // Only a warning toast; the exiting low-memory check happened earlier in onCreate.
        if(MemoryUtil.isMemoryLow(this)){
            Toast.makeText(this, "内存不足，游戏可能受到影响..", Toast.LENGTH_SHORT).show();
        }
        setNetErrDig();

        // The manifest value is unboxed to boolean, so a missing privacyPolicy entry would throw
        // NullPointerException here.
        boolean onPrivacyPolicy = (Boolean) Util.getManifestValue("privacyPolicy", this, Boolean.class);

        privacyStore = new PrivacyStore(this);
        if (onPrivacyPolicy) {
           onPrivacyPolicyOn();
        } else {
           onPrivacyPolicyOff();
        }
    }

    private void setNetErrDig()
    {
        ll_net_err = findViewById(R.id.ll_neterr);
        btnNetErrRetry = findViewById(R.id.btn_neterr_retry);
        // Retry works only after consent is stored; when policy display is off, onPrivacyPolicyOff
        // marks consent first so that retry still works.
        btnNetErrRetry.setOnClickListener(view -> {if(privacyStore.isAgreed())onPvOK();});
    }

    private void onPrivacyPolicyOff()
    {
        privacyStore.markAgreed();
        onPvOK();
    }
    private void onPrivacyPolicyOn()
    {
        ll_pv = findViewById(R.id.ll_pv);
        tv_privacy_tips = findViewById(R.id.tv_privacy_tips);
        btnOK = findViewById(R.id.btn_enter);
        btnExit = findViewById(R.id.btn_exit);
        setTextLine(tv_privacy_tips);
        // Consent given in an earlier launch skips the panel and goes straight to loading.
        if (privacyStore.isAgreed()) {
           onPvOK();
        } else {
            ll_pv.setVisibility(View.VISIBLE);
            ll_net_err.setVisibility(View.INVISIBLE);
            btnOK.setOnClickListener(view -> {
                // Event names are added to analyticsIniter.evtsOnNotInit here, before
                // analyticsIniter.init runs in the success callback.
                analyticsIniter.evtsOnNotInit.add("EntryActivityOnPvOK");
                privacyStore.markAgreed();
                onPvOK();
            });

            btnExit.setOnClickListener(view -> Util.ExitApp(this));

            Log.i(TAG, "显示隐私");
            analyticsIniter.evtsOnNotInit.add("EntryActivityStart");
            Log.i(TAG, "onCreate: currentFocus=" + getCurrentFocus());
            btnOK.requestFocus();
            Log.i(TAG, "onCreate: currentFocus=" + getCurrentFocus());

        }

    }
    /**
     * Secondary processes of the app get their own WebView data directory suffix, since processes
     * may not share one; the main process keeps the default, and exceptions are printed and
     * ignored.
     */
    protected void initWebview() {
        try {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Colours key1 and key2 blue at 14dp inside the tip text and makes them open the terms and
     * privacy screens. Example: tip "Read Terms and Privacy" with key1 "Terms" gives span 5 to 10.
     * A key missing from the tip gives indexOf -1, and setSpan then throws.
     */
    private void setTextLine(final AppCompatTextView tv) {
        String tipStr = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        int startPosition1 = tipStr.indexOf(key1);
        int endPosition1 = startPosition1 + key1.length();
        int startPosition2 = tipStr.indexOf(key2);
        int endPosition2 = startPosition2 + key2.length();

        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), startPosition1, endPosition1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), startPosition2, endPosition2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), startPosition1, endPosition1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), startPosition2, endPosition2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(EntryActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startPosition1, endPosition1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(EntryActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startPosition2, endPosition2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight hides the tap flash, and LinkMovementMethod is required for the
        // ClickableSpans to receive clicks.
        tv.setHighlightColor(0);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
    }

    private void onPvOK()
    {
        LogUtil.log(TAG,"onPvOK......");

        // The device id is registered on every call, even when an active load makes the method
        // return just below.
        Util.RegDeviceId(getApplication());


        if (loading)
        {
            return;
        }
        Md5Checker chker=new Md5Checker((String) Util.getManifestValue("adChk", this, String.class));
        ADHelper adHelper=new ADHelper();
        // The OkHttp event listener factory and interceptor from analytics are passed in, so
        // config and ad traffic go through them.
        adHelper.init(this,analyticsIniter.getOKHttpEventListenerFactory(),analyticsIniter.getOkHttpWatchInterceptor());
        int vCode = Util.getVersionCode(this);
        channelName = (String) Util.getManifestValue("channel", this, String.class);
        pName = getApplicationContext().getPackageName();
        String adCfgUrl = getAdUrl(vCode, channelName);

        loading = true;
        Toast.makeText(this, "Connecting...", Toast.LENGTH_SHORT).show();
        adCfg=null;
        // A formatted value that does not start with http is also passed as adCfg; for http and
        // https URLs adCfg stays null.
        if(!adCfgUrl.startsWith("http")){
            adCfg=adCfgUrl;
        }
        adHelper.loadCfg(chker.padName(pName),adCfgUrl,adCfg,new ADHelper.IOnLoadCfg(){

               @Override
               public void onFailure(IOException e)
               {
                   // ll_pv is null when the policy flag is off, because only onPrivacyPolicyOn
                   // looks it up.
                   if (ll_pv != null)
                   {
                       ll_pv.setVisibility(View.INVISIBLE);
                   }

                   ll_net_err.setVisibility(View.VISIBLE);
                   analyticsIniter.evtsOnNotInit.add("EntryActivityCfgErr");
                   loading = false;
                   e.printStackTrace();
               }

               @Override
               public void onSuccess(AdCfgTo s)
               {
                   loading = false;
                   // The config is stored in the static AdCfgTo.curr before verify and analytics
                   // init use it.
                   AdCfgTo.curr = s;

                   chker.verify(s.getAdAppId(),pName,EntryActivity.this);

                   analyticsIniter.init(EntryActivity.this);
                   analyticsIniter.onPageStart(EntryActivity.this.getClass().getSimpleName());
                   analyticsIniter.evtsOnNotInit.add("EntryActivityFinish");
                   // A 1000 ms window rejects a second launch that follows too soon; finish
                   // removes this screen so Back does not return to it.
                   toUnityPlayerActivity(1000);
               }

           });


    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "EntryActivity onDestroy");
        if (analyticsIniter != null) {
            analyticsIniter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "EntryActivity onResume");
        if (analyticsIniter != null) {
            analyticsIniter.onResume();
            analyticsIniter.onPageStart(getClass().getSimpleName());
        }
        super.onResume();
    }

    /**
     * Starts at 0, so the first launch always passes the time check.
     */
    private long lastClickToUnityPlayerActivity = 0L;

    @Override
    protected void onPause() {
        Log.i(TAG, "EntryActivity onPause");
        if (analyticsIniter != null) {
            analyticsIniter.pause();
            analyticsIniter.onPageEnd(getClass().getSimpleName());
        }
        super.onPause();
    }
    private void toUnityPlayerActivity(int timeInterval) {
         // Example: a launch at time T sets the field to T; a call at T+400 gives T+1000 >= T+400,
         // so it only shows a toast and returns.
         if ((lastClickToUnityPlayerActivity + timeInterval) >= System.currentTimeMillis()) {
             Toast.makeText(this, "将军，慢慢来嘛...", Toast.LENGTH_SHORT).show();
             return;
         }
         lastClickToUnityPlayerActivity = System.currentTimeMillis();
        Intent intent = new Intent(this, UnityPlayerActivity.class);

        startActivity(intent);
        finish();
    }
    private String getAdUrl(int vCode, String channel) {
        String fstr = (String) Util.getManifestValue("adUrl", this, String.class);
        // The manifest template is filled with the version code and the channel, in that order; a
        // format specifier that does not fit its argument throws IllegalFormatException.
        String result = String.format(fstr, vCode, channel);

        Log.i(TAG, result);
        return result;
    }
}
