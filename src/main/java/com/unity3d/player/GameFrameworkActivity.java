/*
 * Hosts the Unity game view and bridges it to login, cloud-save, ad, analytics and in-app payment
 * managers. A subclass must call onCreateInit after onCreate, because onCreate only builds the
 * analytics initer and onCreateInit reads the ad config, creates every manager, inflates the
 * layout and attaches the Unity view. Unity messages enter through GetMsgFromU3d and are broadcast
 * on the shared event bus, where onEvt and the registered managers react. Results go back to Unity
 * as SendMsg2U3d calls aimed at the "_Ctrl" node.
 */
package com.unity3d.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.analytics.Initer;
import cn.cyrono.channel.ILoginMgr;
import cn.cyrono.channel.LoginMgr;
import cn.cyrono.channel.OnLoginEvt;
import cn.cyrono.channel.gameservice.IGiftChkCodeCallback;
import cn.cyrono.channel.pv.PrivacyPolicyActivity;
import cn.cyrono.channel.pv.TermsActivity;
import cn.cyrono.gameframework.ad.ADHelper;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.AdFreeSaver;
import cn.cyrono.iaa.ADSDKIniter;
import cn.cyrono.iaa.IAdSdkIniter;
import cn.cyrono.iap.IAPMgr;
import cn.cyrono.iap.IIAPMgr;
import cn.cyrono.iap.PayEvts;
import cn.cyrono.iap.vo.GameItemInfoVo;
import cn.cyrono.iap.vo.PayItemVo;
import cn.cyrono.iap.vo.PayOrderVo;
import cn.cyrono.util.DigUtil;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EvtBusMgr;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.UUID;

public abstract class GameFrameworkActivity extends ComponentActivity implements IUnityPlayerLifecycleEvents, EvtBusMgr.IEvtHandler {
    private final static String TAG = "GameFrameworkActivity";
    protected FrameLayout mGameContainer;
    protected RelativeLayout mFeedContainer;
    protected FrameLayout mBannerContainer;
    protected FrameLayout mIdleAdsContainer;
    protected String channelName;
    protected ADHelper adHelper;
    /**
     * Set only in onCreateInit, so it is null until then; callbacks use it to get the activity
     * context.
     */
    GameFrameworkActivity thisActivity;
    protected FrameLayout mAdBg;
    protected String pName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not in onCreateInit, so the lifecycle hooks and onKeyDown have an initer
        // as soon as the activity exists; its init call comes later.
        analyticsIniter = new Initer(GameFrameworkActivity.this);//创建分析
    }

    protected void onCreateInit(Bundle savedInstanceState) {
        this.thisActivity = GameFrameworkActivity.this;
        // The channel name is read from manifest metadata and passed to the login manager and to
        // the ad user info after login.
        this.channelName = (String) Util.getManifestValue("channel", GameFrameworkActivity.this, String.class);
        this.pName = GameApplication.context.getPackageName();
        adHelper = new ADHelper();
        adHelper.init(this, null, null);
        // AdCfgTo.curr is static and only loaded while null, so a later activity instance keeps
        // the config that was cached first; initSDK and hasBanner both read it.
        if (null == AdCfgTo.curr) {
            AdCfgTo.curr = adHelper.getBuffer(this.pName);
        }
        analyticsIniter.init(thisActivity);//初始化分析
        // Read before onAppRun records this launch, so the flag reflects the state before the
        // current start.
        boolean firstRun = analyticsIniter.isFirstRun();//是否第一次启动
        analyticsIniter.onAppRun();//记录启动
        this.InitGame(firstRun);
    }

    /**
     * InitGame 初始化
     *
     * @param firstRun 是否新用户/第一次启动
     */
    private void InitGame(boolean firstRun) {
        // Order matters: the managers must exist before this activity registers on the bus, the
        // layout must be set before findViewById, and createUnityPlayer must run before
        // getUnityPlayerView is added to the game container.
        analyticsIniter.Start();
        initSDK(AdCfgTo.curr);
        initMgr();
        EvtBusMgr.getInstance().reg(this.thisActivity);
        setContentView(R.layout.game);
        mFeedContainer = findViewById(R.id.view_n_ad);
        mBannerContainer = findViewById(R.id.view_banner_ad);
        mGameContainer = findViewById(R.id.view_u3d);
        mIdleAdsContainer = findViewById(R.id.view_banner_idlaAds_ad);
        mAdBg = findViewById(R.id.view_feedAd_bg);
        createUnityPlayer();
        mGameContainer.addView(getUnityPlayerView());
        // New-user registration is reported only after the game view is in place, using the flag
        // captured before onAppRun.
        if (firstRun) analyticsIniter.onRegUser();
    }

    /**
     * The returned player is ignored here; implementations are expected to keep it so
     * getUnityPlayerView can return its view.
     */
    protected abstract UnityPlayer createUnityPlayer();

    protected abstract View getUnityPlayerView();


    @Override
    protected void onDestroy() {
        Log.i(TAG, "GameFrameworkActivity onDestroy");
        if (EvtBusMgr.getInstance() != null) {
            // Every handler on the bus gets this code before analytics and the ad manager shut
            // down, so they can react while the managers are still alive.
            EvtBusMgr.getInstance().broadcast(new EvtBusMgr.Evt(888888888));
        }
        if (null != analyticsIniter) analyticsIniter.onDestroy();
        if (null != iaaMgr) iaaMgr.OnExit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "GameFrameworkActivity onPause");
        if (null != loginMgr) loginMgr.onPause();
        if (null != analyticsIniter) analyticsIniter.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "GameFrameworkActivity onResume");
        if (null != loginMgr) loginMgr.onResume();
        if (null != analyticsIniter) analyticsIniter.onResume();
        super.onResume();
    }

    /**
     * These managers are built in initSDK; the null checks in the lifecycle hooks cover calls that
     * arrive before onCreateInit has run.
     */
    private ILoginMgr loginMgr;
    private IAdSdkIniter iaaMgr;
    private IAnalyticsIniter analyticsIniter;
    private IIAPMgr iapMgr;
    /**
     * Two login callbacks: evtLogin only reports the uid to Unity, while evtLoginLoadGameSave
     * first fetches the cloud save for that uid.
     */
    OnLoginEvt evtLogin;
    OnLoginEvt evtLoginLoadGameSave;

    void initMgr() {

    }

    void initSDK(AdCfgTo adCfgTo) {
        loginMgr = new LoginMgr(GameApplication.context, adCfgTo, GameFrameworkActivity.this);

        loginMgr.init(this.channelName, Util.getVersionStr(this));
        // Gives the login manager a way to reach Unity through SendMsg2U3d, so it can post its own
        // messages.
        loginMgr.InitIOnU3DMsg((target, method, msg) -> GameFrameworkActivity.this.SendMsg2U3d(target, method, msg));
        evtLogin = new OnLoginEvt() {
            @Override
            public void onOK(String u3dUid, String nick, Boolean isBind, Integer errCode, Object other) {
                LogUtil.d(TAG, "startLogin.....onOK:" + u3dUid);
                GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "LoginOK_AndroidFunc", u3dUid);
                OnLoginOK(u3dUid, nick, isBind, errCode, other);
            }

            @Override
            public void onErr(String msg) {
                // Empty or null error text shows no toast; cancel is ignored in both callbacks.
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(GameFrameworkActivity.this.thisActivity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCannel() {
            }
        };
        evtLoginLoadGameSave = new OnLoginEvt() {
            @Override
            public void onOK(String u3dUid, String nick, Boolean isBind, Integer errCode, Object other) {
                LogUtil.d(TAG, "startLoginLoadGameSave....Login,u3d存档ID(MD5)=" + u3dUid);
                // Unity gets LoginOK_AndroidFunc with just the uid when the save is empty, or
                // LoginOKWithGameSave_AndroidFunc with uid and save packed as a JSON array of two
                // strings.
                loginMgr.LoadGame(u3dUid, (String gameSave) -> {//没有存档时为空
                    LogUtil.d(TAG, "OnLoadGame....." + u3dUid);
                    if (TextUtils.isEmpty(gameSave)) {
                        LogUtil.d(TAG, "云上没有存档/存档为空");
                        GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "LoginOK_AndroidFunc", u3dUid);
                    } else {
                        GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "LoginOKWithGameSave_AndroidFunc", u3dUid, gameSave);
                    }
                });
                // OnLoginOK runs once the LoadGame request has been issued, so ad and analytics
                // setup does not hinge on which save message Unity gets.
                OnLoginOK(u3dUid, nick, isBind, errCode, other);
            }

            @Override
            public void onErr(String msg) {
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(GameFrameworkActivity.this.thisActivity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCannel() {
            }
        };
        iaaMgr = new ADSDKIniter(GameApplication.context, this, adCfgTo);
        ADSDKIniter jIaAMgr = (ADSDKIniter) iaaMgr;
        // Ad SDK messages are forwarded to Unity unchanged, except the "99218" one; the reward
        // confirmation for event 99210 reaches Unity through the show_R_AD callback in onEvt
        // instead.
        jIaAMgr.onU3DMsg = (target, method, msg) -> {
            if (msg.compareTo("99218") == 0) {//激励视频验证消息不在这里转发
                LogUtil.d(TAG, "忽略Show_R_AD_OnRewardVerify,在另外的地方处理");
            } else {//其他消息
                SendMsg2U3d(target, method, msg);
            }
        };
        iapMgr = new IAPMgr();
        iapMgr.init(this);
        iapMgr.setHandler(new PayEvts() {
            @Override
            public void onConsumeOrderFinish(PayOrderVo payOrder) {
                if (payOrder == null) {
                    Log.w("IAPMgr", String.format("onConsumeOrderFinish.payOrder is null"));
                    return;
                }
                LogUtil.d("IAPMgr", "iapMgr.onConsumeOrderFinish+" + JSON.toJSONString(payOrder));
            }

            @Override
            public void onGetPayedOrders(List<PayOrderVo> payOrders) {
                // A null or empty list ends here and Unity is not told anything.
                if (payOrders == null || payOrders.size() == 0) {
                    Log.w("IAPMgr", String.format("onGetPayedOrders.payOrder is null or empty"));
                    return;
                }
                // Orders lacking a token or id are only logged; every order, complete or not, is
                // still sent to Unity below.
                for (PayOrderVo payOrder : payOrders)
                    if (TextUtils.isEmpty(payOrder.token) || TextUtils.isEmpty(payOrder.id)) {
                        Log.e("IAPMgr", String.format("完成订单缺乏必要参数"));
                        LogUtil.d("IAPMgr", "iapMgr.onPayFinish+" + JSON.toJSONString(payOrder));
                    }
                // The list is copied into an array so Unity receives a single JSON array string,
                // for example two orders become one "[{...},{...}]" parameter.
                PayOrderVo[] orderss = new PayOrderVo[payOrders.size()];
                for (int i = 0; i < payOrders.size(); i++) {
                    orderss[i] = payOrders.get(i);
                }
                LogUtil.d("IAPMgr", "iapMgr.onQueryOrderFinish+" + JSON.toJSONString(orderss));
                GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "OnQueryOrderPayedlist_AndroidFunc", JSON.toJSONString(orderss));
            }

            @Override
            public void onPayFinish(PayOrderVo payOrder, String dataSignatureStr, String orderId) {
                if (payOrder == null) {
                    Log.w("IAPMgr", String.format("onPayFinish.payOrder is null"));
                    return;
                }
                if (TextUtils.isEmpty(payOrder.token) || TextUtils.isEmpty(payOrder.u3dOrderId) || TextUtils.isEmpty(payOrder.id)) {
                    Log.e("IAPMgr", String.format("完成订单缺乏必要参数"));
                    LogUtil.d("IAPMgr", "iapMgr.onPayFinish+" + JSON.toJSONString(payOrder) + " noStr=" + dataSignatureStr);
                }

                boolean TestBd = IAPMgr.BuDanTest;

                // Unity gets the order as JSON plus the signature string, packed together as a
                // two-element JSON array by SendMsg2U3d; the bus then gets code 600102 with the
                // order id.
                GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "OnQueryOrderFinish_AndroidFunc", JSON.toJSONString(payOrder), dataSignatureStr);
                EvtBusMgr.Evt evt=new EvtBusMgr.Evt(600102,orderId );
                EvtBusMgr.getInstance().broadcast(evt);
            }

            @Override
            public void onQueryProductFinish(List<PayItemVo> payItemVos) {
                if (payItemVos == null) {
                    Log.w("IAPMgr", String.format("onQueryProductFinish.payItemVos is null"));
                    return;
                }
            }

            @Override
            public void onErr(String msg, String someMsg) {
                LogUtil.d("IAPMgr", msg);
                // Errors are not sent to Unity directly; they are broadcast as code 600104
                // carrying someMsg and msg.
                EvtBusMgr.getInstance().broadcast(new EvtBusMgr.Evt(600104, someMsg,msg));
            }

            @Override
            public void onCannel(String someMsg) {
                Log.w("IAPMgr", String.format("Pay is canneled..."));
                GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "OnQueryOrderCannel_AndroidFunc");
                EvtBusMgr.getInstance().broadcast(new EvtBusMgr.Evt(600105,someMsg ));
            }
        });
        // The managers join the bus after they are built, so they see Unity messages broadcast
        // from GetMsgFromU3d as well as events such as 98001 and 600102.
        EvtBusMgr.getInstance().reg(loginMgr);
        EvtBusMgr.getInstance().reg(analyticsIniter);
        EvtBusMgr.getInstance().reg(iaaMgr);
    }

    public void StartPvActivity() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    public void StartUsrActivity() {
        Intent intent = new Intent(this, TermsActivity.class);
        startActivity(intent);
    }

    long lastPress = 0;

    /**
     * Exit needs two presses within one second. With lastPress 0 the first press never exits; a
     * press at 5000 ms shows the toast and stores 5000, a second at 5600 ms exits, one at 6200 ms
     * just restarts the window.
     */
    protected void try2Exit() {
        long now = System.currentTimeMillis();
        if ((now - lastPress) < 1000) {//一秒内再次按下才退出
            // The login manager gets the chance to finish its own exit flow before Exit runs, via
            // the callback.
            if (null != loginMgr) loginMgr.onExit(() -> Exit());
            else Exit();
        } else {
            lastPress = System.currentTimeMillis();
            Toast.makeText(this, R.string.Exit, Toast.LENGTH_SHORT).show();
        }
    }

    private void Exit() {
        // finishAffinity closes this task's activities, then the process is killed so no state
        // survives.
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Unity's arguments are packed into a fixed four-element array, so handlers can index data[0]
     * to data[3] even when Unity passed nulls.
     */
    public void GetMsgFromU3d(int what, String str1, String str2, String str3, String str4) {//接收U3D消息并广播
        Object[] data = new Object[4];
        data[0] = str1;
        data[1] = str2;
        data[2] = str3;
        data[3] = str4;
        printMsg(what, data);
        EvtBusMgr.getInstance().broadcast(new EvtBusMgr.Evt(what, data));
    }

    private void printMsg(int what, Object[] data) {
        try {
            // A failed serialization only changes the log line; the broadcast in GetMsgFromU3d
            // still happens.
            String datas = JSON.toJSONString(data);
            Log.d(TAG, String.format("GetMsgFromU3d(%s,%s)", String.valueOf(what), datas));
        } catch (Exception e) {
            Log.d(TAG, String.format("GetMsgFromU3d(%s) but some params can't to json", String.valueOf(what)));
        }
    }

    /**
     * One parameter is passed to Unity as is; any other count is sent as a JSON array, so
     * ("a","b") becomes ["a","b"] and no parameters become [].
     */
    public void SendMsg2U3d(String JSNodeName, String JSFuncName, String... params) {
        if (params.length == 1) {
            UnityPlayer.UnitySendMessage(JSNodeName, JSFuncName, params[0]);
        } else {
            final String params4U3D = JSON.toJSONString(params);
            UnityPlayer.UnitySendMessage(JSNodeName, JSFuncName, params4U3D);
        }

    }

    /**
     * 监听到U3D中任务事件
     *
     * @param evt U3D传回来的事件
     * @return false
     */
    @Override
    public boolean onEvt(EvtBusMgr.Evt evt) throws Exception {
        // Events from GetMsgFromU3d carry four strings; any cast, index or parse failure in a case
        // is caught below and logged, so no bus error escapes.
        Object[] data = evt.getData();
        try {
            switch (evt.getCode()) {
                case 600000://复制文字到剪贴板
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("Label", (String) data[0]);
                    myClipboard.setPrimaryClip(myClip);
                    break;
                case 10004001:
                    analyticsIniter.onPageEnd((String) data[0]);
                    break;
                case 10004000:
                    analyticsIniter.onPageStart((String) data[0]);
                    break;
                case 98000:
                    startLogin();
                    break;
                case 98002:
                    startLoginLoadGameSave();
                    break;
                // The reward id is captured in the lambda so Unity's confirmation names the same
                // reward that was requested.
                case 99210: {
                    String reward = (String) data[0];
                    iaaMgr.show_R_AD(reward, () -> GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "OnRewardVerify_AndroidFunc", reward));
                    break;
                }
                case 600101://u3d弹框 点击确定--发起支付
                    //data=List("goods_id"，"channel"，"sln_id"，"item_info")
                    String goods_id = (String) data[0];
                    String channel = (String) data[1];
                    String sln_id = (String) data[2];
                    // Item info is optional: null or empty JSON leaves the target item unset, and
                    // the payment flow starts anyway.
                    if (data[3] != null) {
                        LogUtil.d(TAG, "商品信息：" + data[3]);
                        String itemInfoJson = (String) data[3];
                        if (!TextUtils.isEmpty(itemInfoJson)) {
                            GameItemInfoVo gameItemInfoVo = JSON.parseObject(itemInfoJson, GameItemInfoVo.class);
                            iapMgr.setTargetItemInfo(gameItemInfoVo);
                        }
                    }
                    iapMgr.orderPayFlow(this, goods_id, channel, sln_id);
                    break;
                case 800100://查询已支付订单
                    if (null != iapMgr) {
                        iapMgr.queryPayedOrder(null);
                    }
                    break;
                case 77777777://保存免广告
                    // The first value is taken through toString, so a null entry throws and lands
                    // in the catch below.
                    AdFreeSaver.try2SaveAdFree(thisActivity, evt.getData()[0].toString());
                    break;
                case 8888888:
                    KillAllSave();
                    break;
                case 98003://保存到云上
                    LogUtil.d(TAG, "Try to Save2Cloud msg=" + JSON.toJSONString(data));
                    // Timestamp and byUser arrive as strings and are parsed here; a bad number
                    // throws NumberFormatException, which is logged and the save is skipped.
                    SaveGame((String) data[0], Long.parseLong(data[1].toString()), Integer.parseInt(data[2].toString()), (String) data[3]);
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "回传事件", e);
        }
        // Always false, whatever the code.
        return false;
    }

    private void startLogin() {
        LogUtil.d(TAG, "startLogin.....");
        loginMgr.login(evtLogin);
    }

    private void startLoginLoadGameSave() {
        LogUtil.d(TAG, "startLoginLoadGameSave.....");
        loginMgr.login(evtLoginLoadGameSave);
    }


    public String GetAdData() {
        return "{}";
    }

    /**
     * Runs on the UI thread because it hands view containers to the ad manager; the ad manager
     * gets user info and the idle-ads container before init, then analytics logs the user in and
     * code 98001 with the uid is broadcast.
     */
    void OnLoginOK(String u3dUid, String nick, Boolean isBind, Integer userState, Object other) {
        this.runOnUiThread(() -> {
            try {
                iaaMgr.setUserInfo(userState, u3dUid, isBind, channelName);
                iaaMgr.setOtherContainer("idleAds", mIdleAdsContainer);
                iaaMgr.init(mGameContainer, mFeedContainer, mBannerContainer);
                analyticsIniter.onLogin(u3dUid, nick);
                LogUtil.d(TAG, "OnLoginOK....." + u3dUid + " " + nick + " " + isBind + " " + userState + " " + other);
                EvtBusMgr.getInstance().broadcast(new EvtBusMgr.Evt(98001, u3dUid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both managers see every result; each is expected to ignore request codes that are not
        // its own.
        if (null != loginMgr) loginMgr.onActivityResult(requestCode, resultCode, data);
        if (null != iapMgr) iapMgr.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != iaaMgr) iaaMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != loginMgr) loginMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean hasIAP() {
        // False while the login manager is not yet built.
        return null != loginMgr && loginMgr.hasIAP();
    }

    public boolean hasMoreGames() {
        Object hasMoreGames = Util.getManifestValue("hasMoreGames", this, Boolean.class);
        if (null == hasMoreGames || TextUtils.isEmpty(hasMoreGames.toString())) return false;
        // Only the exact text "true" enables more-games; a missing or empty manifest value gives
        // false.
        return "true".equals(hasMoreGames.toString());
    }

    public boolean isCN() {
        if (null != loginMgr) {
            boolean cn = loginMgr.isCN();
            LogUtil.d(TAG, "isCN=" + cn);
            return cn;
        }
        return false;
    }

    /**
     * Confirming the dialog wipes all saves and data and closes the app; cancelling does nothing.
     */
    public void StartDelAccount() {
        DigUtil.showConfirmationDialog(this,
                this.getString(R.string.dig_clear_title), this.getString(R.string.dig_clear_desc), () -> {
                    KillAllSave();
                }, () -> {
                }
        );
    }

    private void KillAllSave() {
        // The steps run in order inside the delete callback: cloud saves go first, then logout,
        // then local app data is cleared, then the process exits. Nothing happens if the login
        // manager is null.
        this.runOnUiThread(() -> {
            if (null != loginMgr) {
                loginMgr.DelAllGameSave(() -> {
                    loginMgr.logout();
                    Util.ClearAppAllData(thisActivity);
                    Exit();
                });
            }
        });
    }

    public void ChkGiftCodeAsyn(String giftCode) {
        if (null != loginMgr)
            loginMgr.ChkGiftCodeAsyn(giftCode, new IGiftChkCodeCallback() {
                @Override
                public void onGiftChkCodeResult(boolean v, int result, int useTimes) {
                    // Both values go to Unity as strings, so the pair arrives as a JSON array like
                    // ["true","3"]; the result code is not forwarded.
                    GameFrameworkActivity.this.SendMsg2U3d("_Ctrl", "OnGiftChkCodeResult_AndroidFunc"
                            , v ? "true" : "false"
                            , "" + useTimes);
                }
            });
    }

    public void AchievementTry2Reach(String achievementId) {
        if (null != loginMgr) loginMgr.AchievementTry2Reach(achievementId);
    }

    public void openGameInfoPage() {
        if (null != loginMgr) loginMgr.openGameInfoPage(false);
    }

    public void openGameInfoPageImm() {
        if (null != loginMgr) loginMgr.openGameInfoPage(true);
    }

    public boolean isAutoLogin() {
        Object aLogin = Util.getManifestValue("autoLogin", this, Boolean.class);
        return (boolean) aLogin;
    }

    public void ShowOtherLoginMenu() {
        if (null != loginMgr) loginMgr.ShowOtherLoginMenu(evtLoginLoadGameSave);
    }

    public String getLanguageUriRoot() {
        return "";
    }

    public boolean isDebug() {
        return false;
    }

    public void StartMoreGames() {
        if (null != loginMgr) loginMgr.StartMoreGames();
    }

    public String GetAgeLimitNo() {
        Object limitNo = Util.getManifestValue("ageLimitNo", this, String.class);
        String s = limitNo.toString();
        // Strips every "age" substring from the manifest value, so a value "age12" returns "12".
        s = s.replace("age", "");
        return s;
    }

    long lastSaveTime = 0;//上次保存的时间戳

    /**
     * Saves are throttled to one per two seconds. A save at 10000 ms sets lastSaveTime; one at
     * 11500 ms is dropped without resetting it, so one at 12100 ms goes through.
     */
    public void SaveGame(String wxSavedID, long timeStampMS, int byUser, String saveJson) {
        if (System.currentTimeMillis() - lastSaveTime < 2000) {
            LogUtil.d("GameFrameworkActivity", "SaveGame:频繁存档");
            return;
        }
        // The timestamp is updated before the null check, so an attempt with no login manager
        // still starts the two-second window.
        lastSaveTime = System.currentTimeMillis();

        if (null != loginMgr) {
            // Each accepted save gets a fresh random UUID as its save id, alongside Unity's own
            // wxSavedID.
            String saveid = UUID.randomUUID().toString();
            loginMgr.SaveGame(saveid, wxSavedID, timeStampMS, byUser, saveJson);
        }
    }

    public boolean hasCloudSave() {
        return null != loginMgr && loginMgr.hasCloudSave();
    }

    public boolean hasBanner() {
        // Depends on AdCfgTo.curr, which is loaded in onCreateInit.
        return !TextUtils.isEmpty(AdCfgTo.curr.getAdBId());
    }

    public String getRegion() {
        // Reads the manifest through UnityPlayerActivity.currentActivity instead of this instance.
        return Util.getManifestValue("region", UnityPlayerActivity.currentActivity, String.class).toString();
    }

    public void consumeOrder(String[] datas) {
        // datas must hold at least two entries; the first and second are handed to consumeOrder in
        // that order.
        if (null != iapMgr) iapMgr.consumeOrder(datas[0], datas[1]);
    }

    public void SetUnityInfo(String[] datas) {
        analyticsIniter.SetUnityInfo(datas[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system result is returned unchanged; analytics only observes the key code, whether
        // or not the key was handled.
        boolean handled = super.onKeyDown(keyCode, event);
        if (null != analyticsIniter) analyticsIniter.onKeyDown(keyCode);
        return handled;
    }
}
