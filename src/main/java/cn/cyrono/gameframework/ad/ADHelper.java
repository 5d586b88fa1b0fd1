/*
 * Fetches an encrypted ad configuration, either from a preset string or by an HTTP GET. It
 * decrypts the configuration with AES-ECB, saves the plaintext to the "data" SharedPreferences and
 * parses it with fastjson into an AdCfgTo. That object becomes both mAdCfgTo and the shared
 * AdCfgTo.curr. init must run first, because it supplies the Activity used for the preferences and
 * for posting results to the UI thread, plus the optional OkHttp interceptor and event-listener
 * factory. loadCfg reports the outcome through IOnLoadCfg on the UI thread, and getBuffer later
 * re-reads the cached plaintext without any network access.
 */
package cn.cyrono.gameframework.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.cyrono.util.AesEcbUtil;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加载并缓存广告配置
 */
public class ADHelper implements EventHub.EventListener2 {
    static final String TAG = "ADHelper";

    /**
     * 加密用的密码
     */
    static final String PG = "9OXxYzPPeJtVM2HI";

    /**
     * Last config parsed by OnOK or getBuffer; the success lambdas in loadCfg read it after OnOK
     * returns true, so the callback receives the instance just parsed.
     */
    private AdCfgTo mAdCfgTo;
    private Activity activity;
    public EventListener.Factory mHttpEventListenerFactory = null;

    public Interceptor mOkHttpInterceptor=null;
    /**
     * Assigned only in init, so getBuffer, setBuffer and getSPEditor throw NullPointerException if
     * called before init.
     */
    protected SharedPreferences mSharedPreferences;

    protected SharedPreferences.Editor getSPEditor() {
        return mSharedPreferences.edit();
    }

    public void init(Activity activity, EventListener.Factory eventListenerFactory, Interceptor interceptor) {
        this.activity = activity;
        mSharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        this.mHttpEventListenerFactory = eventListenerFactory;
        mOkHttpInterceptor=interceptor;
    }

    /**
     * Parses the plaintext that setBuffer saved under "adCfgStr"; any parse exception is logged
     * and turned into a null result.
     */
    public AdCfgTo getBuffer(String name) {
        try {
            String adCfgStr = mSharedPreferences.getString("adCfgStr", null);
            mAdCfgTo = JSON.parseObject(adCfgStr, AdCfgTo.class);
            return mAdCfgTo;
        } catch (Exception err) {
            Log.e(TAG, "getBuffer", err);
            return null;
        }
    }

    public void setBuffer(String adCfgStr) {
        SharedPreferences.Editor e = getSPEditor();
        e.putString("adCfgStr", adCfgStr);
        // commit writes synchronously, and OnOK can reach this from OkHttp's background callback
        // thread as well as from the caller's thread.
        e.commit();
    }


    /**
     * 加载广告配置
     */
    public void loadCfg(String packagename, String adCfgUrl, String presetAdCfgStr, IOnLoadCfg loadCfg) {
        // A non-empty preset config wins outright, and no request is made in that case.
        if (!TextUtils.isEmpty(presetAdCfgStr)) {
            if (!OnOK(presetAdCfgStr, packagename)) {
                activity.runOnUiThread(() -> loadCfg.onFailure(new IOException("preset cfg unreadable")));
                return;
            }
            // Posted only after OnOK has set mAdCfgTo, so the lambda sees the freshly parsed
            // config.
            activity.runOnUiThread(() -> loadCfg.onSuccess(mAdCfgTo));
            Log.i(TAG, "有预设CFG直接进入");
            return;
        }

        LogUtil.logFormat(TAG, "adCfgUrl=%s",adCfgUrl);
        Request request = new Request.Builder().url(adCfgUrl).method("GET", null).build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors are moved to the UI thread, so IOnLoadCfg methods always run
                // there.
                activity.runOnUiThread(() -> loadCfg.onFailure(e));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check so that error bodies are logged
                // too; string() consumes the body, so it can be read only once.
                final String adCfgStr = response.body().string();
                LogUtil.logFormat(TAG, "cfg=%s",adCfgStr);
                // An error status or a body that does not decrypt to a config is a failed load.
                if (!response.isSuccessful() || !OnOK(adCfgStr, packagename)) {
                    // Routes both HTTP errors and undecryptable bodies through this callback's own
                    // onFailure, so IOnLoadCfg sees one path; for example, a 404 arrives as "cfg
                    // HTTP 404 unreadable".
                    onFailure(call, new IOException("cfg HTTP " + response.code() + " unreadable"));
                    return;
                }
                activity.runOnUiThread(() -> loadCfg.onSuccess(mAdCfgTo));
            }
        });
    }


    /**
     * A configured client is built only when both the interceptor and the factory are set; if just
     * one is set, a plain client is used and the other is not applied. A new client is created on
     * every call.
     */
    private OkHttpClient getClient() {
        OkHttpClient client ;
        if(mOkHttpInterceptor!=null
        && (mHttpEventListenerFactory!=null)) {
            client = new OkHttpClient.Builder().addInterceptor(mOkHttpInterceptor).eventListenerFactory(mHttpEventListenerFactory).build();
        }else{
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Returns false when encryptedCfg does not decrypt and parse to a config.
     */
    private boolean OnOK(String encryptedCfg, String packagename) {
        try {
            // PG is the key here; the order is decrypt, save the plaintext, then parse, so a
            // string that decrypts but does not parse still replaces the cached text.
            String adCfgStr = AesEcbUtil.decrypt(encryptedCfg, PG);
            setBuffer(adCfgStr);
            LogUtil.log(TAG, "CFG=\n" + adCfgStr);
            mAdCfgTo = JSON.parseObject(adCfgStr, AdCfgTo.class);
            // Published before the null check, so a parse that yields null also sets AdCfgTo.curr
            // to null.
            AdCfgTo.curr=mAdCfgTo;
            Log.i(TAG, "更新AdCfgTo...");
            return mAdCfgTo != null;
        } catch (Exception e) {
            Log.e(TAG, "loadCfg", e);
            return false;
        }
    }

    /**
     * Ignores every event and reports it as not consumed.
     */
    @Override
    public boolean onEvt(EventHub.Event evt) {
        return false;
    }

    /**
     * loadCfg invokes both methods through runOnUiThread, so implementations may touch views
     * directly.
     */
    public interface IOnLoadCfg {
        void onSuccess(AdCfgTo adCfgTo);

        void onFailure(IOException e);
    }


}
