/*
 * Extends the event logger to keep a running per-user action record: a count for each bus event
 * code plus the latest player save fields. The record is loaded from the SLS preferences file at
 * construction, so counts carry over between launches. Once play runs, a single-thread scheduler
 * sends the record as one log and writes it back to preferences every minute, starting
 * immediately.
 */
package cn.cyrono.analytics.sls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SLSHelperUserAction extends SLSHelper {
	SharedPreferences prefs = null;
	private UserActionsVo actCounter;
	private ScheduledExecutorService scheduler;


	public SLSHelperUserAction(Activity activity,String channelName, String packageName, int verCode, String verStr, long startGameTime, String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret) {
		super(activity,channelName, packageName, verCode, verStr, startGameTime, endpoint, project, logstore, accessKeyId, accessKeySecret);
		// A separate file from the one IAnalyticsIniter opens; whether it is empty decides
		// isNewUser.
		prefs = this.activity.getSharedPreferences("SLS", Context.MODE_PRIVATE);
		actCounter = Try2Load(Calendar.getInstance().getTimeInMillis());
	}

	@Override public void play() {
		super.play();
		try {
			// Each play call creates a new scheduler.
			scheduler = Executors.newSingleThreadScheduledExecutor();
			RunPreMinute(() -> {
				LogUtil.log("SLSHelperUserAction", "RunPreMinute..Save");
				saveDataPerMinute2Server(actCounter);
				saveDataPerMinute2Local(actCounter);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean chkNewUser() {
		// True until anything is stored in this file. The first scheduled save runs right after
		// play, so this turns false soon after Start; ClearAllData makes it true again.
		return prefs.getAll().isEmpty();
	}

	public boolean isNewUser() {
		return chkNewUser();
	}

	private void RunPreMinute(Runnable runnable) {
		// The initial delay is 0, then one minute passes between the end of one run and the start
		// of the next.
		scheduler.scheduleWithFixedDelay(runnable, 0, 1, TimeUnit.MINUTES);
	}

	private synchronized void saveDataPerMinute2Local(UserActionsVo actCounter) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored under the same key that Try2Load reads at the next construction.
		editor.putString("UserActions", JSON.toJSONString(actCounter));
		editor.apply();
		editor.commit();
	}

	private synchronized void saveDataPerMinute2Server(UserActionsVo actCounter) {
		Map<String, String> kv = toMap(actCounter);
		LogUtil.log(TAG, "saveDataPerMinute2Server:" + JSON.toJSONString(kv));
		send(kv);
	}

	private Map<String, String> toMap(UserActionsVo vo) {
		Map<String, String> kv = new HashMap<>();
		// Keys are flattened: event code 5 seen 3 times gives evt5=3, and a player save field gold
		// becomes savegold.
		kv.put("userId", vo.getUserId());
		kv.put("lastupdateTime", String.valueOf(vo.getLastupdateTime()));
		kv.put("createTime", String.valueOf(vo.getCreateTime()));
		for (Map.Entry<Integer, Long> evtItem : vo.getEvtCounter().entrySet())
			kv.put("evt" + evtItem.getKey(), String.valueOf(evtItem.getValue()));
		for (Map.Entry<String, String> evtItem : vo.getPlayerSave().entrySet())
			kv.put("save" + evtItem.getKey(), evtItem.getValue());

		return kv;
	}

	private UserActionsVo Try2Load(long ms) {
		// When nothing is saved, a new record starts with the device id and both timestamps set to
		// ms. Otherwise the stored JSON is parsed back into a record.
		String savedDataJson = prefs.getString("UserActions", "");
		if (savedDataJson.isEmpty()) {
			UserActionsVo vo = new UserActionsVo();
			vo.setUserId(Util.getDeviceId(activity));
			vo.setCreateTime(ms);
			vo.setLastupdateTime(ms);
			return vo;
		} else {
			LogUtil.log(TAG, "Try2Load:" + savedDataJson);
			return JSON.parseObject(savedDataJson, UserActionsVo.class);
		}
	}

	/**
	 * Counts every bus event and returns true, unlike the base class. It does not call super, so
	 * no per-event log is sent from here. It holds this object's lock, as the scheduled saves do,
	 * so the counters are never changed while a save reads them.
	 */
	@Override public synchronized boolean onEvt(EventHub.Event evt) throws Exception {
		AddEvtsCount(evt, actCounter.getEvtCounter());
		// player save data event
		if (evt.getCode() == U3D_Evts.MsgStr_PlayerDataSaved) {
			// Only the first data element is read, and it must be the text of a JSON object. The
			// event is already counted when parsing fails, and the JSONException propagates out of
			// onEvt.
			SavePlayerData(evt.getData()[0].toString(),actCounter.getPlayerSave());
		}
		return true;
	}

	private void SavePlayerData(String evtData, HashMap<String, String> playerSave) throws JSONException {
		JSONObject obj=new JSONObject(evtData);
		Iterator<String> it=obj.keys();
		while (it.hasNext()){
			String key=it.next();
			// getString turns each value into text, and keys already present are overwritten.
			playerSave.put(key,obj.getString(key));
		}
		LogUtil.log(TAG, "SavePlayerData:\n" + JSON.toJSONString(playerSave));
	}

	private void AddEvtsCount(EventHub.Event evt, HashMap<Integer, Long> evtCounter) {
		int evtID = evt.getCode();
		// lastupdateTime is refreshed only on repeat sightings. The first event with code 7 stores
		// 1 and leaves the time unchanged; the second stores 2 and updates it.
		if (evtCounter.containsKey(evtID)) {
			actCounter.setLastupdateTime(Calendar.getInstance().getTimeInMillis());
			long cnt = evtCounter.get(evtID) + 1;
			evtCounter.put(evtID, cnt);
		} else {
			evtCounter.put(evtID, 1L);
		}
	}


	@Override public void SetUnityInfo(String info) {
		try {
			LogUtil.logFormat(TAG, "SetUnityInfo:%s", info);
			// Any JSON object is sent as the fields of one log. Parse errors are printed, and
			// nothing goes out before play.
			send(JSON.parseObject(info, Map.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ClearAllData() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
		editor.commit();
	}
}
