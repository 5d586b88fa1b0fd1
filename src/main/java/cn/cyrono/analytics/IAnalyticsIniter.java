/*
 * Defines the analytics hook contract that activity code drives. init binds an activity and its
 * private preferences. Most lifecycle, payment, page and key hooks are empty or abstract, for
 * subclasses to fill in. A first-run flag is kept in those preferences, so isFirstRun and onAppRun
 * only work after init has run.
 */
package cn.cyrono.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import java.util.ArrayList;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.Interceptor;

public abstract class IAnalyticsIniter implements EventHub.EventListener2 {
    public static final String TAG = "IAnalyticsIniter";
    protected Activity activity;
    public abstract void SetUnityInfo(String info);

    public static String  deviceID;
    /**
     * Static, so one list is shared by every instance, and each init call empties it.
     */
    public static List<String> evtsOnNotInit = new ArrayList<>();

    SharedPreferences prefs = null;

    public void init(Activity activity) {
        LogUtil.log(TAG, "Initer.init()" + getAcivityName());
        this.activity = activity;
        // The preferences file is named after TAG and stays null until this line runs, so
        // isFirstRun and onAppRun must not be called before init.
        prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        evtsOnNotInit.clear();

    }

    public void pause() {
    }

    protected String getAcivityName() {
        return activity == null ? "NotInited" : activity.getClass().getSimpleName();
    }

    public abstract void Start();

    public boolean isFirstRun() {
        // Reads 0 until onAppRun stores 1, so the flag stays true across launches until onAppRun
        // has been called once.
        return prefs.getInt("onAppRuned", 0) == 0;
    }

    public void onAppRun() {
        prefs.edit().putInt("onAppRuned", 1).apply();
    }

    //注册时
    public void onRegUser() {

    }

    //登录时
    public void onLogin(String type, String userId) {

    }

    //activity onResume时
    public void onResume() {
    }

    //支付调用时
    public void startPay(String orderid, String productName, int price) {
    }


    //充值成功后
    public void onPaySuccess(String orderid, String tranid, int getMoney) {
    }

    public void onDestroy() {
    }

    public void onEvt(int evtName, Object[] evtData) {
    }

    public abstract void onPageStart(String pageName);

    public abstract void onPageEnd(String pageName);

    public void onKeyDown(int KeyCode) {
    }

    abstract public EventListener.Factory getOKHttpEventListenerFactory();     //http请求

    abstract public Interceptor getOkHttpWatchInterceptor();                      //http请求返回内容

}
