/*
 * Mutable record of one user's action data: a user id, two long timestamps, an Integer-to-Long map
 * and a String-to-String map. Getters return the stored map instances themselves, so any change
 * made through them alters this object.
 */
package cn.cyrono.analytics.sls;

import java.util.HashMap;

public class UserActionsVo {

    String userId;
    long lastupdateTime;
    long createTime;
    /**
     * Both maps start empty rather than null; only a setter can swap in another instance, or null.
     */
    HashMap<Integer,Long> evtCounter = new HashMap<>();
    HashMap<String,String> playerSave = new HashMap<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getLastupdateTime() {
        return lastupdateTime;
    }

    public void setLastupdateTime(long lastupdateTime) {
        this.lastupdateTime = lastupdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public HashMap<Integer,Long> getEvtCounter() {
        return evtCounter;
    }

    public void setEvtCounter(HashMap<Integer,Long> evtCounter) {
        this.evtCounter = evtCounter;
    }

    public HashMap<String,String> getPlayerSave() {
        return playerSave;
    }

    public void setPlayerSave(HashMap<String,String> playerSave) {
        this.playerSave = playerSave;
    }
}
