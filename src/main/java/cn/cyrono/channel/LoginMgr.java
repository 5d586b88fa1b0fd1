/*
 * Default channel login that needs no external SDK: login takes the device's OAID, or a device id
 * when the OAID is unusable, and reports it as the user id at once. Most lifecycle hooks do
 * nothing, and onEvt runs the base handling before passing each event to the ArpuHelper.
 */
package cn.cyrono.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

public class LoginMgr extends ILoginMgr{
    static final String TAG = "LoginMgr";
    private String oaid;

    public LoginMgr(Context context, AdCfgTo aCfg, Activity activity) {
        super(context, aCfg, activity);
        Util.RegDeviceId(activity.getApplication());
        // Removes every "ID" in the manifest value, so "ID123" becomes "123".
        appLogId = ((String)Util.getManifestValue("appLogId",activity,String.class)).replace("ID","");
    }

    @Override
    public void StartMoreGames() {

    }

    @Override
    public void login(LoginCallback callback) {
        oaid = Util.getOAID(activity.getApplication());
        // An empty OAID, or one starting with "000", is replaced by the device id.
        if(TextUtils.isEmpty(oaid) || oaid.startsWith("000")){
            oaid = Util.getDeviceId(activity.getApplication());
        }
        // The callback runs synchronously, before the log line below.
        callback.onOK(oaid,"cyrono",false,18,null);
        LogUtil.log(TAG,"userID = " + oaid);
    }

    private void initSDK(){
    }

    @Override
    public void logout() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void init(String gameId, String customParam) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onEvt(int EvtId, Object[] param) {

    }

    @Override
    public void onExit(Runnable runnable){
        // Nothing to clean up here, so the exit action runs immediately.
        runnable.run();
    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        // Calling the base first keeps win counting and the game-info prompt; its return value is
        // ignored.
        super.onEvt(evt);
        // 100000007 is a literal not declared in U3D_Evts.
        if(evt.getCode()==100000007) {
            initSDK();
        }
        // Every event, including the one checked above, also reaches the ArpuHelper.
        arpuHelper.onEvt(evt);
        return false;
    }
}
