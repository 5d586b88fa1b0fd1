/*
 * Sends game events to an Aliyun SLS logstore through a LogProducerClient built in the
 * constructor. Every log carries tags for version, channel, package, device and a random
 * per-instance session ID, and the channel also serves as the topic. onEvt turns each EventHub
 * event into a flat string map with buildEvtMap and queues it with sendLog. exitGame sends a final
 * entry with the elapsed play time and then destroys the client, so sending must stop after it.
 * Subclasses reuse the same client through sendLog.
 */
package cn.cyrono.gameframework.sls;

import android.app.Activity;
import android.util.Log;

import cn.cyrono.util.Util;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SLSHelper implements EventHub.EventListener2 {
	String endpoint = "project's_endpoint";
	String project = "project_name";
	String logstore = "logstore_name";
	String packageName = "package_name";
	int verCode = 1;
	String verStr = "1.0.0";
	long startTimeUTC = 0l;
	/**
	 * Generated once per instance, so each launch that creates a helper reports a new session.
	 */
	String sessionId = UUID.randomUUID().toString();
	LogProducerConfig config = null;
	static String logTag = "SLSHelper";

	protected Activity activity;

	LogProducerClient client;

	/**
	 * 游戏中的日志上报到Store
	 */
	public SLSHelper(Activity activity, String channel, String packageName, int verCode, String verStr, long startTimeUTC, String endpoint, String project, String logstore, String ak, String as) {
		this.endpoint = endpoint;
		this.project = project;
		this.logstore = logstore;
		this.packageName = packageName;
		this.verCode = verCode;
		this.verStr = verStr;
		this.startTimeUTC = startTimeUTC;
		this.activity = activity;

		// A LogProducerException during setup is rethrown as an unchecked exception, so
		// construction either yields a ready client or fails.
		try {
			this.config = new LogProducerConfig(activity, endpoint, project, logstore);
			LogUtil.logFormat(logTag, "endpoint:%s,project:%s,logstore:%s", endpoint, project, logstore);
			LogUtil.logFormat(logTag, "channel:%s,packageName:%s,verCode:%d,verStr:%s", channel, packageName, verCode, verStr);
			this.config.setAccessKeyId(ak);
			this.config.setAccessKeySecret(as);
			this.config.setTopic(channel);
			this.config.addTag("verCode", String.valueOf(verCode));
			this.config.addTag("verStr", verStr);
			this.config.addTag("channel", channel);
			this.config.addTag("packageName", packageName);
			this.config.addTag("deviceID", Util.getDeviceId(activity));
			this.config.addTag("device", Util.getDeviceName());
			this.config.addTag("sessionID", sessionId);
			this.config.setPacketLogBytes(1024 * 1024); // 设置网络发送时的日志包大小
			this.config.setPacketLogCount(1024); // 设置网络发送时包含的日志条数
			this.config.setPacketTimeout(3000); // 设置使用HTTP协议的超时时间(单位 ms)
			this.config.setMaxBufferLimit(64 * 1024 * 1024); // 设置本地缓存日志的最大空间(单位 Byte)
			this.config.setSendThreadCount(1); // 设置发送日志线程的数量
			this.config.setPersistent(0); // 设置是否持久化在本地缓存日志
			this.config.setPersistentForceFlush(1); // 设置本地缓存日志时 是否强制 flush 到磁盘
			this.config.setPersistentMaxFileCount(10); // 设置本地缓存日志时允许缓存本地文件的最大个数
			this.config.setPersistentMaxFileSize(1024 * 1024); // 设置本地缓存日志时允许缓存本地文件的最大长度(单位 Byte)
			this.config.setPersistentMaxLogCount(64 * 1024); // 设置本地缓存日志时允许缓存本地日志的最大条数

			this.client = new LogProducerClient(this.config, new LogProducerCallback() {
				@Override
				public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
					// The callback only writes the result code, request ID, error message and byte
					// sizes to logcat.
					Log.i("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes));
				}
			});
		} catch (LogProducerException e) {
			throw new RuntimeException("SLSHelper init failed", e);
		}
	}


	/**
	 * Only the first and last characters are checked. "{\"a\":1}" and "[1]" count as JSON and "{a"
	 * does not; the content is never parsed, so "{oops}" also counts.
	 */
	private boolean isJson(String data) {
		//仅按首尾字符粗略判断
		if ((data.startsWith("{") && data.endsWith("}"))
			|| (data.startsWith("[") && data.endsWith("]"))) {
			return true;
		}
		return false;
	}

	protected Map<String, String> buildEvtMap(EventHub.Event evt) {
		Map<String, String> evtMap = new HashMap<String, String>();
		evtMap.put("evtCode", String.valueOf(evt.getCode()));
		Object[] data = evt.getData();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				// String.valueOf turns a null element into "null", so every index produces exactly
				// one entry. The key is evtData_i or jsonData_i depending on the shape, so data
				// ["x","{}"] gives evtData_0=x and jsonData_1={}.
				String itemData = String.valueOf(data[i]);
				if (!isJson(itemData)) {
					String key = String.format("evtData_%d", i);
					evtMap.put(key, itemData);
				} else {
					String key = String.format("jsonData_%d", i);
					evtMap.put(key, itemData);
				}
			}
		}
		// Milliseconds between startTimeUTC and the current wall-clock time.
		evtMap.put("sinceStart", String.valueOf(System.currentTimeMillis() - startTimeUTC));
		evtMap.put("time", Util.getNowStr("yyyy/MM/dd HH:mm:ss"));

		return evtMap;
	}


	public void exitGame() {
		Map<String, String> evtMap = new HashMap<String, String>();
		evtMap.put("evtCode", "ExitGame");
		evtMap.put("gameTotleLen", String.valueOf(System.currentTimeMillis() - startTimeUTC));
		sendLog(evtMap);
		// The exit entry is queued before the client is torn down.
		client.destroyLogProducer();
	}

	public void sendLog(Map<String, String> map) {
		com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
		log.putContents(map);
		this.client.addLog(log, 0);
	}

	@Override
	public boolean onEvt(EventHub.Event evt) throws Exception {
		Map<String, String> evtMap = buildEvtMap(evt);
		sendLog(evtMap);
		return false;
	}

}
