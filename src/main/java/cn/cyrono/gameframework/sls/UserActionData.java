/*
 * Per-device record of user activity that UserActionLogger saves as JSON and uploads every minute.
 * It holds the user ID, two timestamps, a count for each event code and the latest player-save
 * key/value pairs.
 */
package cn.cyrono.gameframework.sls;

import java.util.HashMap;

public class UserActionData {
	String 			userId;		//用户OAID
	/**
	 * Milliseconds since the epoch, the same unit as createTime.
	 */
	long   			lastUpdateTime;	//最近更新时间
	long   			createTime;	//创建时间
	/**
	 * Maps an event code to how many times it has been seen; UserActionLogger.countEvent fills it.
	 */
	HashMap<Integer, Long> evtCounter = new HashMap<Integer, Long>();
	HashMap<String, String> playerSave = new HashMap<String, String>();		//外部请求某个事件时，上传的"玩家的数据"
	public long getCreateTime() {
		return createTime;
	}
	public HashMap<Integer, Long> getEvtCounter() {
		return evtCounter;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public HashMap<String, String> getPlayerSave() {
		return playerSave;
	}
	public String getUserId() {
		return userId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setEvtCounter(HashMap<Integer, Long> evtCounter) {
		this.evtCounter = evtCounter;
	}
	public void setLastUpdateTime(long lastupdateTime) {
		this.lastUpdateTime = lastupdateTime;
	}
	public void setPlayerSave(HashMap<String, String> playerSave) {
		this.playerSave = playerSave;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
