/*
 * Wraps a log producer client that ships string key/value maps to one remote logstore. The
 * constructor builds the client config with fixed tags for platform, device, app version, channel
 * and a per-instance session UUID, so each log carries only its own fields. Nothing is sent until
 * play sets isPlaying. After that, bus events, pause/resume, key presses and a new-user marker are
 * turned into maps and queued through send. onDestory sends a final session-length log and then
 * destroys the client.
 */
package cn.cyrono.analytics.sls;

import android.app.Activity;
import android.view.KeyEvent;

import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SLSHelper implements EventHub.EventListener2 {
	String endpoint    = "project's_endpoint";
	String project     = "project_name";
	String logstore    = "logstore_name";
	String packageName = "package_name";
	int verCode  = 1;
	String verStr = "1.0.0";
	long startTimeUTC = 0;
	/**
	 * A fresh UUID for each helper instance, attached as the sessionID tag on every log this
	 * client sends.
	 */
	String sessionId=UUID.randomUUID().toString();


	LogProducerClient LogPushClient;
	static String      TAG = "SLSHelper";
	LogProducerConfig Config = null;
	boolean isPlaying=false;

	protected Activity activity;

	public SLSHelper(Activity activity, String channelName,String packageName, int verCode, String verStr, long startGameTime, String endpoint, String project, String logstore, String accessKeyID, String accessKeySecret) {
		this.endpoint = endpoint;
		this.project  = project;
		this.logstore = logstore;
		this.packageName    =packageName;
		this.verCode = verCode;
		this.verStr = verStr;
		startTimeUTC=startGameTime;
		this.activity=activity;
		// userID must be set here, before the deviceID tag below reads it.
		userID= Util.getDeviceId(activity);
		try {
			Config = new LogProducerConfig(activity, endpoint, project, logstore);
			LogUtil.logFormat(TAG, "endpoint:%s,project:%s,logstore:%s",endpoint, project, logstore);
			LogUtil.logFormat(TAG, "channel:%s,packageName:%s,verCode:%d,verStr:%s",channelName, packageName, verCode, verStr);
			Config.setAccessKeyId(accessKeyID);
			Config.setAccessKeySecret(accessKeySecret);
			Config.setTopic(channelName);
			Config.addTag("platform", "Android");
			Config.addTag("api", String.valueOf(Util.getApiLevel()));
			Config.addTag("lang", Util.getLang(activity));
			Config.addTag("display", Util.getDisplay(activity));
			Config.addTag("verCode", String.valueOf(verCode));
			Config.addTag("verStr", verStr);
			Config.addTag("channel", channelName);
			Config.addTag("packageName", packageName);
			Config.addTag("deviceID", userID);
			Config.addTag("device", Util.getDeviceName());
			Config.addTag("sessionID", sessionId);
			// Packet limits are 1 MiB (1024 * 1024) bytes or 1024 logs per packet, with a 3000 ms
			// packet timeout. The buffer cap is 4 MiB, with a single send thread.
			Config.setPacketLogBytes(1024 * 1024);
			Config.setPacketLogCount(1024);
			Config.setPacketTimeout(3000);
			Config.setMaxBufferLimit(4 * 1024 * 1024);
			Config.setSendThreadCount(1);
			Config.setPersistent(0);
			Config.setPersistentForceFlush(0);
			Config.setPersistentMaxFileCount(10);
			Config.setPersistentMaxFileSize(1024 * 1024);
			Config.setPersistentMaxLogCount(65536);
			// The callback only logs each send result, with its request id, error text, and raw
			// and compressed sizes; the result is not acted on.
			LogPushClient = new LogProducerClient(Config, new LogProducerCallback() {
				@Override public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
					LogUtil.log(TAG, String.format("%s %s %s %s %s",LogProducerResult.fromInt(resultCode),reqId,errorMessage,logBytes,compressedBytes));
				}
			});

		} catch (LogProducerException e) {
			// Checked config errors become unchecked here, so callers such as Initer.initSLS
			// receive a RuntimeException.
			throw new RuntimeException("SLSHelper init failed", e);
		}

	}

	public void play() {
		isPlaying=true;
	}

	public void send(Map<String, String> kv) {
		// Logs built before play are dropped, not held for later.
		if(!isPlaying)return;
		Log log = new Log();
		log.putContents(kv);
		LogPushClient.addLog(log, 0);
	}

	public void onDestory() {
		// The session length is sent as milliseconds since startTimeUTC. It goes out before the
		// client is destroyed, and only if play was called.
		Map<String, String> kv = new HashMap<>();
		kv.put("evtCode", "119");
		kv.put("gameTotleLen",String.valueOf(System.currentTimeMillis()-startTimeUTC));
		send(kv);

		LogPushClient.destroyLogProducer();
	}

	/**
	 * Static, so one counter is shared by every SLSHelper instance and counts events from all of
	 * them. Nothing here resets it.
	 */
	static long sortIdx = 0;


	@Override public boolean  onEvt(EventHub.Event evt) throws Exception {
		sortIdx++;
		Map<String, String> evt2Map = evt2Map(evt);
		send(evt2Map);
		return false;
	}

	/**
	 * Each data element is stored under a key built from its index. Data {"abc", "{\"a\":1}"}
	 * gives evtData_0=abc and jsonData_1={"a":1}. A null element becomes the text null under
	 * evtData_i. When the data array itself is null, only evtCode and the common fields below are
	 * filled.
	 */
	protected Map<String, String> evt2Map(EventHub.Event evt) {
		Map<String, String> logItem = new HashMap<>();
		logItem.put("evtCode", String.valueOf(evt.getCode()));
		Object[] dataObjs = evt.getData();
		if (dataObjs != null) {
			for (int i = 0; i < dataObjs.length; i++) {
				String itemData = String.valueOf(dataObjs[i]);
				if (!isJson(itemData)) {
					logItem.put(String.format("evtData_%d", i), itemData);
				} else {
					logItem.put(String.format("jsonData_%d", i), itemData);
				}
			}
		}
		// sinceStart is the milliseconds elapsed since startTimeUTC; sortIdx records the shared
		// counter as it stood for this event.
		logItem.put("sinceStart", String.valueOf(System.currentTimeMillis() - startTimeUTC));
		logItem.put("time", Util.getNowStr("yyyy/MM/dd HH:mm:ss"));
		logItem.put("utc", Util.getUTC0() + "");
		logItem.put("sortIdx", String.valueOf(sortIdx));
		logItem.put("memory", String.valueOf(Util.getMemory(activity)));
		return logItem;
	}

	private boolean isJson(String input) {
		// Only the first and last characters are checked, so {x} counts as JSON and the text is
		// never parsed.
		return (input.startsWith("{") && input.endsWith("}")) || (input.startsWith("[") && input.endsWith("]"));
	}

	public void SendNewUserEvt() {
		Map<String, String> kv = new HashMap<>();
		kv.put("evtCode", "0000");//新用户创建
		fillData(kv);
		send(kv);
	}

	//0:play ,other;pause
	public void pause(int p) {
		Map<String, String> kv = new HashMap<>();
		kv.put("evtCode", "0001");
		kv.put("evtData_0", p + "");
		fillData(kv);
		send(kv);
	}

	public void onKeyDown(int keyCode) {
		Map<String, String> kv = new HashMap<>();
		kv.put("evtCode", "0002");
		kv.put("evtData_0", toKeyStringName(keyCode));
		fillData(kv);
		send(kv);
	}
	/**
	 * Adds the common time, utc and memory fields to directly built logs. sortIdx is fixed at 0
	 * here, unlike evt2Map, which uses the running counter.
	 */
	private void fillData(Map<String, String> kv) {
		kv.put("time", Util.getNowStr("yyyy/MM/dd HH:mm:ss"));
		kv.put("sortIdx", String.valueOf(0));
		kv.put("utc", Util.getUTC0() + "");
		kv.put("memory", String.valueOf(Util.getMemory(activity)));
	}

	/**
	 * Listed keys map to their constant name. Any other code falls back to its number, so 999
	 * gives KEYCODE_999.
	 */
	private String toKeyStringName(int keyCode){
		String keyCodeStr;
		switch (keyCode){
			case KeyEvent.KEYCODE_DPAD_DOWN			:keyCodeStr="KEYCODE_DPAD_DOWN";break;
			case KeyEvent.KEYCODE_DPAD_UP			:keyCodeStr="KEYCODE_DPAD_UP";break;
			case KeyEvent.KEYCODE_DPAD_LEFT			:keyCodeStr="KEYCODE_DPAD_LEFT";break;
			case KeyEvent.KEYCODE_DPAD_RIGHT		:keyCodeStr="KEYCODE_DPAD_RIGHT";break;
			case KeyEvent.KEYCODE_DPAD_CENTER		:keyCodeStr="KEYCODE_DPAD_CENTER";break;
			case KeyEvent.KEYCODE_BACK				:keyCodeStr="KEYCODE_BACK";break;
			case KeyEvent.KEYCODE_HOME				:keyCodeStr="KEYCODE_HOME";break;
			case KeyEvent.KEYCODE_PAGE_UP			:keyCodeStr="KEYCODE_PAGE_UP";break;
			case KeyEvent.KEYCODE_PAGE_DOWN			:keyCodeStr="KEYCODE_PAGE_DOWN";break;
			case KeyEvent.KEYCODE_ENTER				:keyCodeStr="KEYCODE_ENTER";break;
			case KeyEvent.KEYCODE_MENU				:keyCodeStr="KEYCODE_MENU";break;
			case KeyEvent.KEYCODE_VOLUME_DOWN       :keyCodeStr="KEYCODE_VOLUME_DOWN";break;
			case KeyEvent.KEYCODE_VOLUME_UP         :keyCodeStr="KEYCODE_VOLUME_UP";break;
			case KeyEvent.KEYCODE_MEDIA_RECORD      :keyCodeStr="KEYCODE_MEDIA_RECORD";break;
			case KeyEvent.KEYCODE_MEDIA_NEXT        :keyCodeStr="KEYCODE_MEDIA_NEXT";break;
			case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK :keyCodeStr="KEYCODE_MEDIA_AUDIO_TRACK";break;
			case KeyEvent.KEYCODE_SEARCH        :keyCodeStr="KEYCODE_SEARCH";break;
			case KeyEvent.KEYCODE_VOLUME_MUTE        :keyCodeStr="KEYCODE_VOLUME_MUTE";break;
			case KeyEvent.KEYCODE_MEDIA_CLOSE        :keyCodeStr="KEYCODE_MEDIA_CLOSE";break;
			case KeyEvent.KEYCODE_MEDIA_EJECT        :keyCodeStr="KEYCODE_MEDIA_EJECT";break;
			case KeyEvent.KEYCODE_MEDIA_TOP_MENU        :keyCodeStr="KEYCODE_MEDIA_TOP_MENU";break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE        :keyCodeStr="KEYCODE_MEDIA_PLAY_PAUSE";break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE        :keyCodeStr="KEYCODE_MEDIA_PAUSE";break;
			case KeyEvent.KEYCODE_MEDIA_STOP        :keyCodeStr="KEYCODE_MEDIA_STOP";break;
			case KeyEvent.KEYCODE_MEDIA_REWIND        :keyCodeStr="KEYCODE_MEDIA_REWIND";break;
			case KeyEvent.KEYCODE_MEDIA_PLAY        :keyCodeStr="KEYCODE_MEDIA_PLAY";break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS        :keyCodeStr="KEYCODE_MEDIA_PREVIOUS";break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD        :keyCodeStr="KEYCODE_MEDIA_FAST_FORWARD";break;
			case KeyEvent.KEYCODE_POWER        :keyCodeStr="KEYCODE_POWER";break;
			case KeyEvent.KEYCODE_CAMERA       :keyCodeStr="KEYCODE_CAMERA";break;

			default:keyCodeStr="KEYCODE_"+keyCode;
		}
		return keyCodeStr;
	}


	private String userID; //deviceID

	/**
	 * Empty here; SLSHelperUserAction overrides it to send the parsed info.
	 */
	public void SetUnityInfo(String info) {
	}
}
