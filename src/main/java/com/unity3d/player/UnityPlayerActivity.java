/*
 * Hosts the Unity player view and connects it to the login, cloud save, ad, payment, analytics and
 * log helpers. onCreate builds the helpers in a fixed order: ad config, analytics, the two log
 * helpers, then the login, ad and payment managers. It then registers this activity on the
 * EventHub and adds the Unity view to the game container. The game calls GetMsgFromU3d, which
 * posts an EventHub event; onEvt handles it by code and then forwards every code to analytics and
 * login. Results go back to the "_Ctrl" game object through SendMsg2U3d.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.analytics.Initer;
import cn.cyrono.channel.ILoginMgr;
import cn.cyrono.channel.LoginCallback;
import cn.cyrono.channel.LoginMgr;
import cn.cyrono.channel.pv.PrivacyPolicyActivity;
import cn.cyrono.channel.pv.TermsActivity;
import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.AdFreeStore;
import cn.cyrono.gameframework.ad.ADHelper;
import cn.cyrono.gameframework.sls.SLSHelper;
import cn.cyrono.gameframework.sls.UserActionLogger;
import cn.cyrono.iaa.ADSDKIniter;
import cn.cyrono.iaa.AdSdkIniterApi;
import cn.cyrono.iap.AbstractIapManager;
import cn.cyrono.iap.DefaultIapManager;
import cn.cyrono.iap.IapListener;
import cn.cyrono.iap.vo.PayItemVo;
import cn.cyrono.iap.vo.PayOrderVo;
import cn.cyrono.util.DigUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import java.util.List;
import java.util.UUID;

public class UnityPlayerActivity extends Activity implements
        IUnityPlayerLifecycleEvents, EventHub.EventListener2 {

    private static final String TAG = "UnityPlayerActivity";
    /**
     * Set in onCreate only after the managers are built. GetVersionName, getRegion and the ad-free
     * store call read it, so a call made earlier sees null or an earlier instance.
     */
    public static UnityPlayerActivity currentActivity;
    /**
     * Read from the manifest "channel" entry in onCreate, before initSLS and initSDK pass it on.
     */
    String channelName;
    String pName;

    ADHelper adHelper;
    private AdSdkIniterApi iaaMgr;
    private AbstractIapManager iapMgr;
    private IAnalyticsIniter analyticsIniter;
    private ILoginMgr loginMgr;

    /**
     * Also acts as the "already set up" flag. onCreate runs its setup only while this is null, and
     * the input handlers consume events while it is null.
     */
    protected UnityPlayer mUnityPlayer;

    private RelativeLayout mFeedContainer;
    private FrameLayout mGameContainer;
    private FrameLayout mAdBg;

    /**
     * Subclasses can rewrite the "unity" intent extra before the player is created. The default
     * returns the value unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    //退出
    private void Exit() {
        // finishAffinity closes this task's activities. killProcess then ends the process, which
        // also drops static state such as AdCfgTo.curr and currentActivity.
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid()); //获取PID
    }

    public static String GetVersionName() {
        return Util.getVersionStr(currentActivity);
    }

    public String GetAdData() {
        return "{}";
    }

    public String GetAgeLimitNo() {
        // Strips every "age" from the manifest value; for example, "age12" becomes "12".
        return Util.getManifestValue("ageLimitNo", UnityPlayerActivity.this, String.class).toString().replace("age","");
    }

    public String getRegion() {
        return Util.getManifestValue("region", UnityPlayerActivity.currentActivity, String.class).toString();
    }

    //是否为国服
    public boolean isCN() {
        // Returns false until initSDK has created loginMgr. Otherwise it returns the manager's
        // answer and logs it on each call.
        if (this.loginMgr != null) {
            boolean q = this.loginMgr.isCN();
            LogUtil.log(TAG, "isCN=" + q);
            return q;
        } else {
            return false;
        }
    }

    public boolean hasIAP() {
        if (this.loginMgr != null) {
            // Reports loginMgr.hasIAP as is, and false before initSDK has run.
            return this.loginMgr.hasIAP();
        } else {
            return false;
        }
    }

    public boolean hasCloudSave() {
        if (this.loginMgr != null) {
            // Reports loginMgr.hasCloudSave as is, and false before initSDK has run.
            return this.loginMgr.hasCloudSave();
        } else {
            return false;
        }
    }

    public boolean hasMoreGames() {
        // Only the exact text "true" gives true. Null, empty or any other text, including "True",
        // gives false because equals is case-sensitive.
        Object obj = Util.getManifestValue("hasMoreGames", UnityPlayerActivity.this, Boolean.class);
        if (obj == null || TextUtils.isEmpty(obj.toString())) {
            return false;
        } else {
            return obj.toString().equals("true");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "UnityPlayerActivity onCreate");
        // Setup runs once per instance. A later call with a player present only requests focus
        // again.
        if (mUnityPlayer == null) {
            this.analyticsIniter = new Initer(this);
            // The title-less, fullscreen window is requested here because requestWindowFeature
            // must come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            super.onCreate(savedInstanceState);

            // The hook's result is written back into the intent's "unity" extra. This happens
            // before the UnityPlayer is constructed further down in this method.
            String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
            getIntent().putExtra("unity", cmdLine);

            adHelper = new ADHelper();
            adHelper.init(this, null, null);
            // The ad config is filled only when no value is set yet, so a config left by an
            // earlier instance in the same process is reused. initSDK receives whatever is here.
            if (AdCfgTo.curr == null) {
                AdCfgTo.curr = adHelper.getBuffer(pName);
            }

            //初始化数据统计
            this.analyticsIniter.init(this);
            channelName = (String) Util.getManifestValue("channel", this, String.class);
            pName = GameApplication.context.getPackageName();

            // The log helpers are created and registered on the EventHub before initSDK registers
            // the login manager and analytics. This activity registers last.
            initSLS();
            initSDK(AdCfgTo.curr);

            // Runs after every manager exists, so a subclass override can use loginMgr, iaaMgr and
            // iapMgr.
            initMgr();


            // This activity registers only after initSDK. Events that reach onEvt therefore find
            // the managers already set, unless initSDK threw.
            currentActivity = this;
            EventHub.getInstance().register(this);

            // The layout supplies the feed ad container, the Unity container and the feed ad
            // background. The first two are later passed to initAds.
            setContentView(R.layout.game);
            mFeedContainer =  findViewById(R.id.view_n_ad);
            mGameContainer =  findViewById(R.id.view_u3d);
            mAdBg =  findViewById(R.id.view_feedAd_bg);

            // Passing this as the lifecycle listener routes Unity's quit and unload to
            // onUnityPlayerQuitted and onUnityPlayerUnloaded.
            mUnityPlayer = new UnityPlayer(this, this);
            mGameContainer.addView(mUnityPlayer.getView());
        }

        mUnityPlayer.requestFocus();
    }

    void initMgr(){

    }

    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest intent before it is forwarded to
        // Unity.
        setIntent(intent);
        if (mUnityPlayer != null) {
            mUnityPlayer.newIntent(intent);
        }
    }

    protected void onDestroy() {
        Log.i(TAG, "UnityPlayerActivity onDestroy");
        // The fixed-code event reaches all registered listeners while the player and helpers still
        // exist. Teardown follows: Unity player, analytics, ad manager, both log helpers, then
        // super.
        if (EventHub.getInstance() != null)
            EventHub.getInstance().post(new EventHub.Event(888888888));

        if (mUnityPlayer != null)
            mUnityPlayer.destroy();
        if (analyticsIniter != null) {
            analyticsIniter.onDestroy();
        }
        if (iaaMgr != null) {
            iaaMgr.onPause();
        }

        if (slsHelper != null) {
            slsHelper.exitGame();
        }
        if (slsHelper_User != null) {
            slsHelper_User.exitGame();
        }


        super.onDestroy();
    }

    protected void onPause() {
        Log.i(TAG, "UnityPlayerActivity onPause");
        // Analytics pauses before super.onPause. The Unity player pauses after it, and only when
        // resizable windows are off; otherwise onStop pauses it.
        if (this.analyticsIniter != null) {
            this.analyticsIniter.pause();
        }
        super.onPause();

        // With resizable windows on, pause and resume move to onStop and onStart, so the player
        // keeps running while visible but unfocused.
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        if (mUnityPlayer != null)
            mUnityPlayer.pause();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * 初始化SLS日志
     */
    SLSHelper slsHelper;
    UserActionLogger slsHelper_User;
    /**
     * Builds two log helpers with the same endpoint and project arguments, differing only in the
     * store name ("evt" vs "useracts"), and registers both. Any exception is logged and swallowed.
     * A field whose construction failed stays null, which onDestroy checks.
     */
    private void initSLS() {
        try {
            //在进行应用功能数据统计时使用本Helper
            slsHelper = new SLSHelper(this, channelName, pName, Util.getVersionCode(this),
                    Util.getVersionStr(this), Initer.startGameTime,"https://cn-shenzhen.log.aliyuncs.com",
                    "swl",
                    "evt",
                    "YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET");
            EventHub.getInstance().register(slsHelper);


            //在进行用户行为数据统计时使用本Helper
            slsHelper_User = new UserActionLogger(this, channelName, pName, Util.getVersionCode(this),
                    Util.getVersionStr(this), Initer.startGameTime,"https://cn-shenzhen.log.aliyuncs.com",
                    "swl",
                    "useracts",
                    "YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET");
            EventHub.getInstance().register(slsHelper_User);

        } catch (Exception e1) {
            Log.e(TAG, "SLSHelper", e1);
        }
    }

    /**
     * Order matters here. loginMgr is created and given the channel and version before any login.
     * The ad manager then gets a hook that relays its messages to Unity. The payment manager is
     * initialized before its listener is set. Finally loginMgr and analytics join the EventHub.
     */
    void initSDK(AdCfgTo currentCfg){
        //初始化登录管理类
        this.loginMgr = new LoginMgr(GameApplication.context, currentCfg, this);

        //在登录之前提供渠道信息给loginMgr
        loginMgr.init(channelName, Util.getVersionStr(this));

        this.iaaMgr = new ADSDKIniter(GameApplication.context, this, currentCfg);
        ((ADSDKIniter)iaaMgr).onU3DMsg=(gameObj,funcName,msg)->{
            // Reward confirmation reaches Unity only through the showRewardVideo callback in onEvt
            // case Show_R_AD_Start, which sends OnRewardVerify_AndroidFunc.
            if(msg.compareTo("99218")==0){
                //忽略Show_R_AD_OnRewardVerify,在另外的地方处理
                LogUtil.log(TAG, "忽略Show_R_AD_OnRewardVerify,在另外的地方处理");
            }else {
                // Every other ad message is forwarded unchanged.
                SendMsg2U3d(gameObj, funcName, msg);
            }
        };

        //初始化支付管理类
        this.iapMgr = new DefaultIapManager();
        iapMgr.initialize(this);
        iapMgr.setListener(new IapListener() {
            @Override
            public void onErr(String errmsg) {
                // Failures are only logged and posted as IAP_PayFail; no direct message goes to
                // Unity.
                LogUtil.log("IAPMgr", errmsg);
                EventHub.getInstance().post(new EventHub.Event(U3D_Evts.IAP_PayFail));
            }

            @Override
            public void onPayFinish(PayOrderVo payOrder, String noStr) {
                if (payOrder == null) {
                    Log.w("IAPMgr", String.format("onPayFinish.payOrder is null"));
                } else {
                    // Orders missing token, u3dOrderId or id are only logged. They are still
                    // forwarded to Unity and still post IAP_PaySuccess.
                    if (TextUtils.isEmpty(payOrder.token) || TextUtils.isEmpty(payOrder.u3dOrderId) || TextUtils.isEmpty(payOrder.id)) {
                        Log.e("IAPMgr", String.format("完成订单缺乏必要参数"));
                        LogUtil.log("IAPMgr", "iapMgr.onPayFinish+" + JSON.toJSONString(payOrder) + " noStr=" + noStr);
                    }
                    if (AbstractIapManager.available) {
                    }
                    // Two params are sent, so SendMsg2U3d wraps them as a JSON array, for example
                    // ["{order json}","noStr value"].
                    SendMsg2U3d("_Ctrl", "OnQueryOrderFinish_AndroidFunc", JSON.toJSONString(payOrder), noStr);

                    EventHub.getInstance().post(new EventHub.Event(U3D_Evts.IAP_PaySuccess));
                }
            }

            @Override
            public void onQueryProductFinish(List<PayItemVo> payItemVos) {
                // Only a null list is logged. The product list itself is not forwarded.
                if (payItemVos == null) {
                    Log.w("IAPMgr", String.format("onQueryProductFinish.payItemVos is null"));
                }
            }

            @Override
            public void onGetPayedOrders(List<PayOrderVo> payedOrders) {
                // A null or empty list is only logged. Otherwise, orders missing token or id are
                // logged, and all orders are still sent.
                if (payedOrders == null || payedOrders.size() == 0) {
                    Log.w("IAPMgr", String.format("onGetPayedOrders.payOrder is null or empty"));
                } else {
                    for (PayOrderVo payOrderVo : payedOrders) {
                        if (TextUtils.isEmpty(payOrderVo.token) || TextUtils.isEmpty(payOrderVo.id)) {
                            Log.e("IAPMgr", String.format("完成订单缺乏必要参数"));
                            LogUtil.log("IAPMgr", "iapMgr.onPayFinish+" + JSON.toJSONString(payOrderVo));
                        }
                    }
                    // The orders are copied into an array so that they serialize as one JSON array
                    // of order objects.
                    PayOrderVo[] payedOrderArr = new PayOrderVo[payedOrders.size()];
                    for (int i = 0; i < payedOrders.size(); i++) {
                        payedOrderArr[i] = payedOrders.get(i);
                    }
                    LogUtil.log("IAPMgr", "iapMgr.onQueryOrderFinish+" + JSON.toJSONString(payedOrderArr));
                    // One param, so the JSON array text reaches Unity as is, without extra
                    // wrapping.
                    SendMsg2U3d("_Ctrl", "OnQueryOrderPayedlist_AndroidFunc", JSON.toJSONString(payedOrderArr));
                }
            }

            @Override
            public void onConsumeOrderFinish(PayOrderVo payOrder) {
                // Consumption results are only logged.
                if (payOrder == null) {
                    Log.w("IAPMgr", String.format("onConsumeOrderFinish.payOrder is null"));
                } else {
                    LogUtil.log("IAPMgr", "iapMgr.onConsumeOrderFinish+" + JSON.toJSONString(payOrder));
                }
            }

            @Override
            public void onCannel() {
                Log.w("IAPMgr", String.format("Pay is canneled..."));
                // No params are passed, so SendMsg2U3d takes its multi-param branch and Unity
                // receives "[]".
                SendMsg2U3d("_Ctrl", "OnQueryOrderCannel_AndroidFunc");
                EventHub.getInstance().post(new EventHub.Event(U3D_Evts.IAP_PayCannel));
            }
        });

        EventHub.getInstance().register(this.loginMgr);
        EventHub.getInstance().register(analyticsIniter);
    }

    //登录并获取存档
    private void startLoginLoadGameSave() {
        // On success, loads the save for usrId. An empty save sends LoginOK_AndroidFunc with usrId
        // only. A non-empty save sends both values as the JSON array [usrId, jsonData]. A
        // non-empty error message is shown as a toast, and cancel is ignored.
        LogUtil.log(TAG, "startLoginLoadGameSave.....");
        this.loginMgr.login(new LoginCallback() {
            @Override
            public void onErr(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onOK(String usrId, String nick, Boolean isMale, Integer age, Object obj) {
                LogUtil.log(TAG, "startLoginLoadGameSave....Login,u3d存档ID(MD5)=" + usrId);
                loginMgr.LoadGame(usrId, (jsonData) -> {
                    LogUtil.log(TAG, "OnLoadGame....." + usrId);
                    if (TextUtils.isEmpty(jsonData)) {
                        LogUtil.log(TAG, "没有存档");
                        SendMsg2U3d("_Ctrl", "LoginOK_AndroidFunc", usrId);
                    } else {
                        SendMsg2U3d("_Ctrl", "LoginOKWithGameSave_AndroidFunc", usrId, jsonData);
                    }
                });

                // OnLoginOK runs right after the save load is started and does not wait for its
                // callback. Unity may therefore receive the login message and LoginOK in either
                // order.
                OnLoginOK(usrId, nick, isMale, age, obj);
            }

            @Override
            public void onCannel() {

            }
        });
    }
    /**
     * Sends LoginOK_AndroidFunc before OnLoginOK runs. No save is loaded.
     */
    private void startLogin() {
        LogUtil.log(TAG, "startLogin.....");
        this.loginMgr.login(new LoginCallback() {
            @Override
            public void onErr(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onOK(String usrId, String nick, Boolean isMale, Integer age, Object obj) {
                LogUtil.log(TAG, "startLogin.....onOK:" + usrId);
                SendMsg2U3d("_Ctrl", "LoginOK_AndroidFunc", usrId);

                OnLoginOK(usrId, nick, isMale, age, obj);
            }

            @Override
            public void onCannel() {

            }
        });
    }

    /**
     * 存储游戏数据
     */
    long lastSaveTime = 0;
    /**
     * A call within 2000 ms of the last accepted call is dropped and not queued. For example, with
     * the last save at 10000, a call at 11500 is dropped and one at 12000 is accepted. The
     * timestamp updates even when loginMgr is null, and each accepted save gets a new UUID request
     * id.
     */
    public void SaveGame(String u3dUsrId, long playedTime, int progressNo, String saveData) {
        if (System.currentTimeMillis() - lastSaveTime < 2000) {
            LogUtil.log(TAG, "SaveGame:频繁存档");
            return;
        }
        lastSaveTime = System.currentTimeMillis();
        if (loginMgr != null) {
            String reqId = UUID.randomUUID().toString();
            loginMgr.SaveGame(reqId, u3dUsrId, playedTime, progressNo, saveData);
        }
    }

    /**
     * One param is sent raw. Any other count is sent as a JSON array: zero gives "[]" and two give
     * ["a","b"].
     */
    public void SendMsg2U3d(String gameObjName, String interfaceFuncName, String... params) {
        if (params.length == 1) {
            UnityPlayer.UnitySendMessage(gameObjName, interfaceFuncName, params[0]);
        } else {
            UnityPlayer.UnitySendMessage(gameObjName, interfaceFuncName, JSON.toJSONString(params));
        }
    }

    /**
     * The four args keep their order in the event data, and onEvt reads them by index. For
     * example, Save2Cloud uses indices 0 to 3.
     */
    public void GetMsgFromU3d(int evtId, String arg1, String arg2, String arg3, String arg4) {
        Object[] args = {arg1, arg2, arg3, arg4};
        EventHub.getInstance().post(new EventHub.Event(evtId, args));
    }

    /**
     * arr needs at least two elements; the first two are passed to consumeOrder.
     */
    public void consumeOrder(String[] arr) {
        if (iapMgr != null) {
            iapMgr.consumeOrder(arr[0], arr[1]);
        }
    }

    /**
     * Runs on the UI thread because ad setup touches the view containers passed to initAds.
     */
    void OnLoginOK(String usrId, String nick, Boolean isMale, Integer age, Object obj) {
        // Ad user info is set before initAds. If any step throws, the rest, including event LoginOK,
        // is skipped and the exception is only printed.
        runOnUiThread(() -> {
            try {
                iaaMgr.setUserInfo(age, usrId, isMale, channelName);

                this.iaaMgr.initAds(mGameContainer, mFeedContainer, null);
                analyticsIniter.onRegUser();
                analyticsIniter.onLogin(usrId, nick);

                LogUtil.log(TAG, "OnLoginOK....." + usrId + " " + nick + " " + isMale + " " + age + " " + obj);
                EventHub.getInstance().post(new EventHub.Event(U3D_Evts.LoginOK));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });
    }

    long lastPress = 0;

    /**
     * A second back press within 1000 ms exits. For example, a press at 5000 shows the toast, and
     * one at 5800 exits. A press at 6200 would instead show the toast again and reset lastPress.
     * With a login manager, exit waits for its onExit callback.
     */
    private void try2Exit() {
        if ((System.currentTimeMillis() - lastPress) < 1000) {
            if (this.loginMgr != null) {
                this.loginMgr.onExit(() -> {
                    Exit();
                });
            } else {
                Exit();
            }
        } else {
            lastPress = System.currentTimeMillis();
            Toast.makeText(this, "再次点击关闭游戏", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Confirming runs KillAllSave; cancelling does nothing.
     */
    public void StartDelAccount() {
        DigUtil.showConfirmationDialog(this,
                UnityPlayerActivity.this.getString(R.string.dig_clear_title),
                UnityPlayerActivity.this.getString(R.string.dig_clear_desc),
                () -> {
                    KillAllSave();
                },
                () -> {
                }
        );
    }

    public void StartPvActivity() {
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    public void StartUsrActivity() {
        Intent i = new Intent(this, TermsActivity.class);
        startActivity(i);
    }

    /**
     * On the UI thread, deletes all cloud saves. Only in that callback are the login manager
     * paused, app data cleared and the process ended. Without loginMgr, nothing happens, including
     * no local clearing.
     */
    private void KillAllSave() {
        runOnUiThread(() -> {
            if (loginMgr != null) {
                loginMgr.DelAllGameSave(() -> {
                    loginMgr.onPause();
                    Util.ClearAppAllData(this);
                    Exit();
                });
            }
        });
    }

    public void StartMoreGames() {
        if (loginMgr != null) {
            loginMgr.StartMoreGames();
        }
    }

    public void openGameInfoPage() {
        if (loginMgr != null) {
            // Differs from openGameInfoPageImm only in the false flag.
            loginMgr.openGameInfoPage(false);
        }
    }

    public void openGameInfoPageImm() {
        if (loginMgr != null) {
            loginMgr.openGameInfoPage(true);
        }
    }

    public String getLanguageUriRoot() {
        return "";
    }
    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        // params is the array posted with the event, for example the four strings from
        // GetMsgFromU3d. A bad cast, parse or index throws. The catch below logs it, and analytics
        // and loginMgr then do not receive that event.
        Object[] params = evt.getData();
        try {
            switch (evt.getCode()) {
                case U3D_Evts.ClearAndDelAcc:
                    KillAllSave();
                    break;
                case U3D_Evts.UI_MainMenu: {
                    if (iapMgr != null)
                        iapMgr.queryPayedOrders(null);
                    break;
                }
                case U3D_Evts.LoginStart:
                    startLogin();
                    break;
                case U3D_Evts.LoginStartWithGameSave:
                    startLoginLoadGameSave();
                    break;
                case U3D_Evts.Save2Cloud: {
                    LogUtil.log(TAG, "Try to Save2Cloud msg=" + JSON.toJSONString(params));
                    // Played time and progress are parsed from text, for example "3600" becomes
                    // 3600L. Non-numeric text throws NumberFormatException, which the catch logs.
                    SaveGame((String) params[0], Long.parseLong(params[1].toString()), Integer.parseInt(params[2].toString()), (String) params[3]);
                    break;
                }
                case U3D_Evts.IAP_PayStart:
                    String productId = (String) params[0];
                    String u3dOrderId = (String) params[1];
                    String developerPayLoad = (String) params[2];
                    // Uses params 0 to 2 as product id, game order id and payload. The outcome
                    // comes back through the IapListener callbacks.
                    iapMgr.pay(this, productId, u3dOrderId, developerPayLoad);
                    break;
                case U3D_Evts.Show_R_AD_Start: {
                    String adid = (String) params[0];

                    // The reward callback sends OnRewardVerify_AndroidFunc with the ad id, which
                    // the hook in initSDK does not relay.
                    iaaMgr.showRewardVideo(adid, () -> {
                        SendMsg2U3d("_Ctrl", "OnRewardVerify_AndroidFunc", adid);
                    });

                    break;
                }
                case U3D_Evts.MsgStr_StatusChangeIn:
                    // The page name for analytics is in the first param.
                    this.analyticsIniter.onPageStart((String) params[0]);
                    break;
                case U3D_Evts.MsgStr_StatusChangeOut:
                    this.analyticsIniter.onPageEnd((String) params[0]);
                    break;
                case U3D_Evts.Txt2Clipboard:
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the text that the game sent as its first argument.
                    ClipData myClip = ClipData.newPlainText("Label", (String) params[0]);
                    myClipboard.setPrimaryClip(myClip);
                    break;
                case U3D_Evts.MsgStr_PlayerDataSaved: {
                    // Passes the first event param, as text, to the ad-free store.
                    AdFreeStore.setAdFree(UnityPlayerActivity.currentActivity, evt.getData()[0].toString());
                    break;
                }
                default:
                    break;
            }

            // Every code is forwarded, handled or not: first analytics, then the login manager.
            // Every event returns false.
            if (analyticsIniter != null)
                analyticsIniter.onEvt(evt.getCode(), params);
            if (this.loginMgr != null) {
                this.loginMgr.onEvt(evt.getCode(), params);
            }
        } catch (Exception e1) {
            Log.e(TAG, "回传事件", e1);
        }

        return false;
    }

    protected void onStart() {
        Log.i(TAG, "UnityPlayerActivity onStart");
        super.onStart();
        // Resumes here only in resizable-window mode; otherwise onResume resumes.
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        if (mUnityPlayer != null)
            mUnityPlayer.resume();
    }

    protected void onStop() {
        Log.i(TAG, "UnityPlayerActivity onStop");
        super.onStop();

        // Pauses here only in resizable-window mode; otherwise onPause pauses.
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        if (mUnityPlayer != null)
            mUnityPlayer.pause();
    }

    protected void onResume() {
        Log.i(TAG, "UnityPlayerActivity onResume");
        // Analytics resumes before super.onResume, and the player after it.
        if (this.analyticsIniter != null) {
            this.analyticsIniter.onResume();
        }

        super.onResume();

        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        if (mUnityPlayer != null)
            mUnityPlayer.resume();
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (mUnityPlayer != null)
            mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level counts as low memory for Unity; other levels only reach
        // super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if (mUnityPlayer != null)
                mUnityPlayer.lowMemory();
        }
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE goes straight to Unity. Other key events take the normal dispatch
        // path into onKeyDown and onKeyUp.
        if (mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mUnityPlayer != null) {
            // Back is handled on key up by try2Exit and never reaches Unity. With no player, every
            // key is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try2Exit();
                return true;
            }
            return mUnityPlayer.injectEvent(event);
        } else {
            return true;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards key presses to Unity and consumes them when no player exists.
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        // Forwards generic motion to Unity and consumes it when no player exists.
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Forwards touches to Unity and consumes them when no player exists.
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the login manager first, then to the payment manager, each only if it was
        // created.
        if (this.loginMgr != null) {
            this.loginMgr.onActivityResult(requestCode, resultCode, data);
        }
        if (this.iapMgr != null) {
            this.iapMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //需要传到可能需要权限的二个实例：广告、登录
        if (this.iaaMgr != null) {
            // Results go to the ad manager first, then to the login manager.
            this.iaaMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (this.loginMgr != null) {
            this.loginMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ends the process directly, without the finishAffinity step that Exit uses.
     */
    @Override
    public void onUnityPlayerQuitted() {
        //退出
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * On unload, the task moves to the background instead of closing.
     */
    @Override
    public void onUnityPlayerUnloaded() {
        //隐藏退出
        this.moveTaskToBack(true);
    }
}
