/*
 * Shows the privacy policy in a full-screen WebView. onCreate inflates the layout, builds a fresh
 * WebView inside the container, loads a URL taken from a manifest value chosen by the current
 * language, and makes the title text close the screen when tapped. The WebView and its container
 * are kept in fields so onDestroy can detach and destroy them.
 */
package cn.cyrono.channel.pv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cyrono.gameframework.LanguageHelper;
import cn.cyrono.util.Util;

import com.cyrono.channel.R;

public class PrivacyPolicyActivity extends Activity {
    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    private final String lang = "zh-CN";
    private WebView webView;
    private FrameLayout contentContainer;

    private void loadPolicyPage() throws PackageManager.NameNotFoundException {
        contentContainer = findViewById(R.id.web_view_container);
        // Built on the application context and sized to fill the container.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(vl);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());

        // Clears any earlier child, so the container holds only this one WebView.
        contentContainer.removeAllViews();
        contentContainer.addView(webView);

        String currentLang = LanguageHelper.getLanguage(this);
        Log.i( TAG,"当前语言：" + currentLang);

        // 展示隐私政策
        if ("zh-CN".equals(currentLang)) {
            webView.loadUrl(Util.getManifestValue("pv_user_url_cn", this, String.class).toString());
        } else {
            webView.loadUrl(Util.getManifestValue("pv_user_url_other", this, String.class).toString());
        }
    }

    private void closeActivity(View source) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        try {
            loadPolicyPage();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView title_tv = findViewById(R.id.text_privacy_title);
        title_tv.setOnClickListener((source) -> {
            // 页面关闭
            closeActivity(source);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView before destroying it; both fields are assigned in loadPolicyPage
        // during onCreate.
        contentContainer.removeAllViews();
        webView.destroy();
    }
}
