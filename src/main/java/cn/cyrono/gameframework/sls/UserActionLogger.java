/*
 * Extends SLSHelper to keep a running count for every EventHub event code, plus the latest
 * player-save values. The record is saved under "UserActions" in the "SLS" preferences and
 * restored on the next launch. A single-thread scheduler starts at once and then, every minute,
 * uploads the whole record as one flat log through the inherited client and saves it locally.
 * onEvt and the scheduled save are both synchronized on this object. Because onEvt replaces the
 * parent's version, events are counted instead of being sent as one log each.
 */
package cn.cyrono.gameframework.sls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.util.Util;
import cn.cyrono.util.LogUtil;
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

//1、与SLSHelper公用Client

public class UserActionLogger extends SLSHelper {
	/**
	 * Mutated by onEvt and read by the scheduled task, which runs on the scheduler's own thread.
	 * Both hold this object's lock, so a save never reads the maps while an event changes them.
	 */
	private UserActionData counter;
	private ScheduledExecutorService scheduler;
	SharedPreferences prefs = null;

	public UserActionLogger(Activity activity, String channel, String packageName, int verCode, String verStr, long startTimeUTC, String endpoint, String project, String logstore, String ak, String as) {
		super(activity, channel, packageName, verCode, verStr, startTimeUTC, endpoint, project, logstore, ak, as);
		this.prefs = this.activity.getSharedPreferences("SLS", Context.MODE_PRIVATE);
		this.counter = loadOrCreate(Calendar.getInstance().getTimeInMillis());

		try {
			this.scheduler = Executors.newSingleThreadScheduledExecutor();
			// The initial delay is 0, so the first upload and save can run before any event
			// arrives. An exception here is only printed, and construction still completes.
			schedule(() -> saveEachMinute());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//记录用户行为(事件计数)
	private void countEvent(EventHub.Event evt, HashMap<Integer, Long> evtCounter) {
		int evtCode = evt.getCode();
		// For example, code 5 seen twice yields {5:2}. Only a repeat sighting updates
		// lastUpdateTime; the first sighting of a code just stores 1.
		if (evtCounter.containsKey(evtCode)) {
			counter.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
			long cnt = evtCounter.get(evtCode);
			evtCounter.put(evtCode, ++cnt);
		} else {
			evtCounter.put(evtCode, 1l);
		}
	}


	private void schedule(final Runnable runnable) {
		// scheduleAtFixedRate cancels all later runs once a run throws, so an exception during a
		// save ends the per-minute cycle.
		scheduler.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.MINUTES);
	}

	private void loadPlayerSave(String data, HashMap<String, String> playerSave) throws JSONException {
		// The payload must be a JSON object, or a JSONException propagates out of onEvt. Each key
		// overwrites any earlier value, so the map keeps the newest value per key, and getString
		// turns non-string values into strings.
		JSONObject jo = new JSONObject(data);
		Iterator<String> iterator = jo.keys();
		while (iterator.hasNext()) {
			String k = iterator.next();
			playerSave.put(k, jo.getString(k));
		}
		LogUtil.log(logTag, "SavePlayerData:\n" + JSON.toJSONString(playerSave));
	}

	private UserActionData loadOrCreate(long now) {
		UserActionData actCounter = null;
		String actCounterStr = prefs.getString("UserActions", "");
		// No stored record means a first launch. A new record is stamped with the device ID, and
		// both timestamps are set to the current time.
		if (actCounterStr.isEmpty()) {
			actCounter = new UserActionData();
			actCounter.setUserId(Util.getDeviceId(activity));
			actCounter.setCreateTime(now);
			actCounter.setLastUpdateTime(now);
		} else {
			LogUtil.log(logTag, "Try2Load:" + actCounterStr);
			actCounter = JSON.parseObject(actCounterStr, UserActionData.class);
		}
		return actCounter;
	}

	private synchronized void saveEachMinute() {
		LogUtil.log("SLSHelperUserAction", "RunPreMinute..Save");
		uploadCounter(counter);
		saveCounter(counter);
	}

	private void saveCounter(UserActionData actCounter) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("UserActions", JSON.toJSONString(actCounter));
		editor.apply();
		editor.commit();
	}

	private void uploadCounter(UserActionData actCounter) {
		Map<String, String> infoMap = buildUploadMap(actCounter);
		LogUtil.log(logTag, "saveDataPerMinute2Server:" + JSON.toJSONString(infoMap));
		sendLog(infoMap);
	}

	/**
	 * The evt and save prefixes let counters and save fields share one flat map. Code 7 counted 3
	 * times becomes evt7=3, and save key level=4 becomes savelevel=4.
	 */
	private Map<String,String> buildUploadMap(UserActionData actCounter) {
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("userId", actCounter.getUserId());
		infoMap.put("lastupdateTime", String.valueOf(actCounter.getLastUpdateTime()));
		infoMap.put("createTime", String.valueOf(actCounter.getCreateTime()));
		for (Map.Entry<Integer, Long> ent : actCounter.getEvtCounter().entrySet()) {
			infoMap.put("evt" + ent.getKey(), String.valueOf(ent.getValue()));
		}
		for (Map.Entry<String, String> ent : actCounter.getPlayerSave().entrySet()) {
			infoMap.put("save" + ent.getKey(), ent.getValue());
		}
		return infoMap;
	}

	@Override
	public synchronized boolean onEvt(EventHub.Event evt) throws Exception {
		//记录事件计数
		countEvent(evt, counter.getEvtCounter());

		//玩家存档事件
		if (evt.getCode() == U3D_Evts.MsgStr_PlayerDataSaved) {
			Object[] data = evt.getData();
			// Only the first data element is used, and a null data array throws here.
			loadPlayerSave(data[0].toString(), counter.getPlayerSave());
		}
		return true;
	}
}
