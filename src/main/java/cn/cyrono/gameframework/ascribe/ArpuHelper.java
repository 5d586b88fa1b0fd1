/*
 * Accumulates ad-view value, qualifying ad count and view count from code-200000000 events into a
 * SaveData kept as JSON in the "AscHelp" preferences, then posts internal EventHub events, each at
 * most once, when the thresholds in AdCfgTo.curr are reached. onEvt drives the flow: recordView
 * folds the event's eCPM string and any queued pendingInfos into the totals and saves them, then
 * checkTargets compares the totals with the targets. The activation event fires when all three
 * targets pass and records the day. The next-day retention event fires only after activation, on
 * the first check made on a second recorded day. The constructor must run before events arrive,
 * because it loads the data and sets the static instance.
 */
package cn.cyrono.gameframework.ascribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;
import cn.cyrono.util.evt.EvtCode;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能：检查ARPU、广告次数、IPU是否达标，达标后发送激活、次留等内部事件
 */
public class ArpuHelper implements EventHub.EventListener2 {
	/**
	 * Extra "ritId,eCPM" strings waiting to be added into the next recorded view; sumEcpm adds
	 * them and clears the list. The list is static, so every instance shares it.
	 */
	public static List<String> pendingInfos = new ArrayList<>();

	final String TAG = "ArpuHelper";
	public static ArpuHelper instance = null;
	String channel;
	String gameName;
	int verNumber;

	Activity activity;
	SaveData data;

	protected SharedPreferences prefs;

	public ArpuHelper(Activity activity, String channel, String gameName, int verNumber) {
		this.activity = activity;
		initPrefs(activity);
		this.data = loadData();
		this.channel = channel;
		this.gameName = gameName;
		this.verNumber = verNumber;
		instance = this;
	}

	/**
	 * Expects "ritId,eCPM". A string with no comma throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric second part throws NumberFormatException. For example, "123,8.5" gives 8.5 and
	 * "123,-2" gives 0.
	 */
	private float parseEcpm(String info) {
		String[] params = info.split(",");
		String ritId = params[0];
		float eCPM = Float.parseFloat(params[1]);
		LogUtil.logFormat(TAG, "原始字符串=%s,RitID = %s,eCPM = %s", info, ritId, eCPM);
		if (eCPM < 0) {
			//负值按0计
			eCPM = 0;
		}
		return eCPM;
	}

	private float sumEcpm(String info) {
		// Adds the current view to every queued one, so info "a,20" with pending "b,10" gives 30.
		// The queue is then emptied so each queued string is counted once.
		float sum = parseEcpm(info);
		for (int i = 0; i < pendingInfos.size(); i++) {
			sum += parseEcpm(pendingInfos.get(i));
		}
		pendingInfos.clear();
		return sum;
	}

	private SaveData loadData() {
		initPrefs(activity);
		// A missing key falls back to "{}", which parses to a SaveData with zero counters and
		// empty lists.
		String str = prefs.getString("saveData", "{}");
		return JSON.parseObject(str, SaveData.class);
	}

	/**
	 * 作用：记录一次广告浏览
	 * 1、累计浏览价值
	 * 2、eCPM达到最小值时，累计广告次数
	 * 3、累计浏览次数
	 */
	private void recordView(String info) {
		if (info == null || info.length() < 1) {
			return;
		}
		float ecpmSum = sumEcpm(info);
		// eCPM is the value per thousand views, so one view is worth ecpmSum/1000; a sum of 30
		// adds 0.03 to arpu.
		float viewValue = ecpmSum / 1000;
		if (viewValue > 0) {
			data.setArpu(data.getArpu() + viewValue);
			LogUtil.logFormat(TAG, "单次浏览价值=%s,累计=%s", viewValue, data.getArpu());
		}
		// The combined sum is compared with the minimum, not each view on its own. The view count
		// below grows on every non-empty call, whatever the value.
		if (ecpmSum >= AdCfgTo.curr.getMinCpm4AdCount()) {
			data.setAdCount(data.getAdCount() + 1);
		}
		data.setIpu(data.getIpu() + 1);

		saveData(data);
	}

	private void saveData(SaveData data) {
		String str = JSON.toJSONString(data);
		SharedPreferences.Editor editor = openEditor();
		editor.putString("saveData", str);
		// commit writes synchronously on the calling thread.
		editor.commit();
		LogUtil.logFormat(TAG, "save = %s", str);
	}

	//每个内部事件只发送一次
	private void sendInternalEvent(int evt,Object...params) {
		// The sent list is persisted, so an event fires once even across app restarts.
		if (data.isSended(evt)) {
			return;
		}
		LogUtil.logFormat(TAG, "发送内部事件= %s ", evt);
		//附加参数不随事件发送
		EventHub.getInstance().post(new EventHub.Event(evt));
		data.addSended(evt);
		saveData(data);
	}

	/**
	 * 检查各项达标情况并发送对应内部事件
	 */
	private void checkTargets() {
		LogUtil.log(TAG, String.format("data.getArpu()=%s,targetActiveArpu=%s", data.getArpu(), AdCfgTo.curr.getTargetArpu()));

		Date today = Calendar.getInstance().getTime();
		// A target of zero or below counts as met, so an unset target never blocks activation.
		boolean arpuMet = !(AdCfgTo.curr.getTargetArpu() > 0) || (data.getArpu() >= AdCfgTo.curr.getTargetArpu());
		if (arpuMet) {
			sendInternalEvent(100000009,data.getArpu(),AdCfgTo.curr.getTargetArpu());
			LogUtil.logFormat(TAG, "ARPU=%s/%s,达标...", data.getArpu(), AdCfgTo.curr.getTargetArpu());
		}

		boolean adCountMet = !(AdCfgTo.curr.getTargetAdCount() > 0) || (data.getAdCount() >= AdCfgTo.curr.getTargetAdCount());
		if (adCountMet) {
			sendInternalEvent(100000008,data.getAdCount(),AdCfgTo.curr.getTargetAdCount());
			LogUtil.logFormat(TAG, "cpm>%s的广告次数=%s/%s,达标...", AdCfgTo.curr.getMinCpm4AdCount(), data.getAdCount(), AdCfgTo.curr.getTargetAdCount());
		}

		boolean ipuMet = !(AdCfgTo.curr.getTargetIPU() > 0) || (data.getIpu() >= AdCfgTo.curr.getTargetIPU());
		if (ipuMet) {
			sendInternalEvent(EvtCode.IPU_REACHED,data.getIpu(),AdCfgTo.curr.getTargetIPU());
			LogUtil.logFormat(TAG, "IPU=%s/%s,达标", data.getIpu(), AdCfgTo.curr.getTargetIPU());
		}

		// Checked before today is added below, so the first check on the day after the activation
		// day sees one recorded day.
		if (data.isSended(100000007)) {
			//已激活
			if (data.isDay(today, 2)) {
				LogUtil.log(TAG, "发送【次留】内部事件...");
				sendInternalEvent(100000006);
			}
		}
		boolean allMet = arpuMet && adCountMet && ipuMet;
		if (allMet) {
			LogUtil.log(TAG, "全部达标，发送【激活】内部事件...");
			sendInternalEvent(100000007);
			// Today is added after the retention check, so the activation day becomes day one.
			// Later days are added only on checks where all targets pass.
			data.addDay(today);
		}
		saveData(data);
	}

	private void initPrefs(Activity activity) {
		if (prefs == null) {
			prefs = activity.getSharedPreferences("AscHelp", Context.MODE_PRIVATE);
		}
	}

	protected SharedPreferences.Editor openEditor() {
		initPrefs(activity);
		return prefs.edit();
	}

	public SaveData getData() {
		return data;
	}

	@Override
	public boolean onEvt(EventHub.Event evt) throws Exception {
		// Only view events that carry data are handled. The first data element must be a String,
		// or the cast throws.
		if (evt.getCode() ==200000000) {
			if (evt.getData() != null) {
				String info = (String) evt.getData()[0];
				recordView(info);
				checkTargets();
			}
		}
		return false;
	}
}
