/*
 * Concrete analytics hook that forwards lifecycle, key and event-bus calls to two log helpers: one
 * that sends each event and one that keeps per-user action counters. The constructor reads
 * manifest values and the package name, init binds the activity and builds both helpers, and Start
 * turns on sending. Start, isFirstRun, SetUnityInfo, onKeyDown and onRegUser call the helpers
 * without a null check, so the helpers must exist before those are used. onDestroy flushes the
 * helpers and drops them.
 */
package cn.cyrono.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.cyrono.analytics.sls.SLSHelper;
import cn.cyrono.analytics.sls.SLSHelperUserAction;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import okhttp3.EventListener;
import okhttp3.Interceptor;

public class Initer extends IAnalyticsIniter implements EventHub.EventListener2 {
	public final static String TAG = "IAnalyticsIniter";

	protected SLSHelper           slsHelper;
	protected SLSHelperUserAction slsHelper_User;

	String appid, channelName;

	protected String pName;
	public static long startGameTime;
	/**
	 * Only records the launch time in startGameTime, which both helpers later measure elapsed time
	 * from. If this never runs, startGameTime stays 0 and every elapsed value equals the current
	 * epoch time in milliseconds.
	 */
	public static void InitOnApp(Application app, String appid, String channelName) {
		LogUtil.log(TAG, "Initer.InitOnApp");
		startGameTime = System.currentTimeMillis();
	}

	/**
	 * Does not set activity; that happens in init through super.init.
	 */
	public Initer(Activity activity) {
		appid     = (String) Util.getManifestValue("appId", activity, String.class);
		channelName = (String) Util.getManifestValue("channel", activity, String.class);
		pName     = activity.getApplicationContext().getPackageName();
	}

	@Override public void init(Activity activity) {
		// Must come first, because super.init sets the activity field that initSLS passes to both
		// helper constructors.
		super.init(activity);

		// Builds the helpers only once, so repeated init calls keep the existing ones.
		if (slsHelper == null && slsHelper_User == null) {
			int verCode  = Util.getVersionCode(activity);
			String verStr = Util.getVersionStr(activity);
			initSLS("swl", "https://cn-shenzhen.log.aliyuncs.com", appid, "YOUR_ACCESS_KEY_SECRET", verCode, verStr);
		}
	}

	private SLSHelperUserAction initSLS(String project, String endpoint, String accessKeyId, String accessKeySecret, int verCode, String verStr) {
		// Constructor failures are logged, not rethrown. These include the RuntimeException that
		// SLSHelper throws when its client config fails. A failure leaves the fields as they were
		// at that point, so slsHelper may be set while slsHelper_User stays null.
		try {
			slsHelper = new SLSHelper(activity,channelName, pName, verCode,verStr,startGameTime, endpoint,project,"evt", accessKeyId, accessKeySecret);
			slsHelper_User = new SLSHelperUserAction(activity,channelName, pName, verCode,verStr,startGameTime, endpoint,project,"useracts", accessKeyId, accessKeySecret);
			return slsHelper_User;
		} catch (Exception e) {
			Log.e(TAG,"SLSHelper", e);
			return null;
		}
	}

	@Override public void Start() {
		LogUtil.log(TAG, "Initer.Start()" + getAcivityName());
		slsHelper.play();
		slsHelper_User.play();
	}

	@Override
	public boolean isFirstRun() {
		LogUtil.log(TAG, "Initer.isFirstRun()" + getAcivityName());
		return slsHelper_User.isNewUser();
	}

	@Override public void SetUnityInfo(String info) {
		LogUtil.log(TAG, "Initer.SetUnityInfo()" + getAcivityName());
		slsHelper_User.SetUnityInfo(info);
	}

	@Override public void onDestroy() {
		LogUtil.log(TAG, "Initer.onDestroy()" + getAcivityName());
		super.onDestroy();
		if (slsHelper != null) {
			slsHelper.onDestory();
			slsHelper = null;
		}
		if (slsHelper_User != null) {
			slsHelper_User.onDestory();
			slsHelper_User = null;
		}
	}

	@Override public EventListener.Factory getOKHttpEventListenerFactory() {
		return null;
	}

	@Override public Interceptor getOkHttpWatchInterceptor() {
		return null;
	}

	@Override public void onPageStart(String pageName) {
	}

	@Override public void onPageEnd(String pageName) {
	}

	/**
	 * Resume is reported as pause code 0 and pause as code 1. Before Start both are dropped,
	 * because the helper is not yet playing.
	 */
	@Override public void onResume() {
		super.onResume();
		if (slsHelper == null) return;
		slsHelper.pause(0);
	}

	@Override public void pause() {
		super.pause();
		if (slsHelper == null) return;
		slsHelper.pause(1);
	}

	@Override public void onRegUser() {
		slsHelper.SendNewUserEvt();
	}

	@Override public boolean  onEvt(EventHub.Event evt) throws Exception {
		// After onDestroy both fields are null, so bus events are ignored from then on. The result
		// is false whether or not the event was forwarded.
		if (slsHelper == null || slsHelper_User == null) return false;
		LogUtil.log(TAG, String.format("Initer.onEvt(%s)", evt.getCode()));
		slsHelper.onEvt(evt);
		slsHelper_User.onEvt(evt);
		return false;
	}

	@Override public void onEvt(int code, Object[] data) {
	}

	@Override public void onKeyDown(int keyCode) {
		super.onKeyDown(keyCode);
		slsHelper.onKeyDown(keyCode);
	}
}
