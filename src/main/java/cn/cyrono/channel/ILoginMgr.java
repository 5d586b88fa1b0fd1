/*
 * Base for channel-specific login managers: subclasses supply login, lifecycle and exit handling,
 * while the shared code keeps a win counter saved in SharedPreferences and uses it to offer a
 * game-info link. The constructor reads channel and app names from the manifest, builds the
 * ArpuHelper with them and loads LoginData, so loginData is ready before any event arrives.
 * Event-hub events reach onEvt, where a stage win bumps the counter and a later main-menu event
 * may open the prompt through openGameInfoPage and gameinfoAction. Cloud save, IAP and gift-code
 * methods default to reporting nothing or failure at once.
 */
package cn.cyrono.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.cyrono.channel.gameservice.IGiftChkCodeCallback;
import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ascribe.ArpuHelper;
import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.alibaba.fastjson.JSON;
import com.cyrono.channel.R;

import es.dmoral.toasty.Toasty;

import java.io.Serializable;

public abstract class ILoginMgr implements EventHub.EventListener2{
    private static final String TAG = "ILoginMgr";
    protected Context context;
    protected Activity activity;
    protected AdCfgTo cfgTo;
    protected String channelName;
    protected String appName;
    protected String appLogId;
    protected StringResultCallback mIOnU3DMsg;
    protected ArpuHelper arpuHelper;

    public  ILoginMgr(Context context, AdCfgTo aCfg, Activity activity){
        this.context = context;
        this.activity = activity;
        this.cfgTo = aCfg;
        channelName = (String)Util.getManifestValue("channel",activity,String.class);
        appName = (String)Util.getManifestValue("appName",activity,String.class);
        this.arpuHelper = new ArpuHelper(activity,channelName,appName,Util.getVersionCode(context));
        this.loginData = LoginData.load(activity);
        Util.RegDeviceId(activity.getApplication());
    }

    public abstract void StartMoreGames() ;

    public  void InitIOnU3DMsg(StringResultCallback mIOnU3DMsg){
        this.mIOnU3DMsg = mIOnU3DMsg;
    }

    public abstract void init(String gameId, String customParam);
    public abstract void login(LoginCallback callback) ;

    public abstract void logout();

    public abstract void onResume();
    public abstract void onPause();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onEvt(int EvtId,Object[] param);

    public boolean hasCloudSave(){
        return false;
    }

    public void SaveGame(String saveName,String saveBrief,long saveTime,int saveLv,String saveInfo){}
    /**
     * Without cloud save the callback runs at once, on the caller's thread, with null.
     */
    public void LoadGame(String saveName,OnNewestGameSaveLoaded callback){
        callback.onGameSaveLoaded(null);
    }
    /**
     * Nothing to delete by default, so the callback runs immediately.
     */
    public void DelAllGameSave(Runnable callback){
        callback.run();
    }

    /**
     * Kept only in memory, so after a restart the prompt needs a fresh win before it can show,
     * even if winCount is already high.
     */
    boolean afterWin = false;
    LoginData loginData;

    /**
     * Always returns false; exceptions from either case are logged and swallowed rather than
     * thrown.
     */
    public boolean onEvt(EventHub.Event evt) throws Exception {
        try{
            int iEvtId = evt.getCode();
            switch (iEvtId) {
                case U3D_Evts.MsgStr_StageWin: {
                    afterWin = true;
                    // Logs the count as it was before the increment below.
                    LogUtil.log(TAG,"onEvt: U3D_Evts.MsgStr_StageWin, loginData.winCount="+loginData.winCount);
                    //关卡胜利后积累
                    loginData.winCount++;
                    // Saved on every win so the count survives restarts.
                    loginData.save(activity);
                    break;
                }
                case U3D_Evts.UI_MainMenu:{
                    // Example: with winCount at 4, a win makes it 5 and sets afterWin; the next
                    // main-menu event sees 5 > 4 with the flag unset, shows the dialog and saves
                    // isTipe2Commit, so the prompt appears at most once per saved data.
                    boolean bShowGameInfo = afterWin && loginData.winCount > 4 && !loginData.isTipe2Commit;
                    if(bShowGameInfo) {
                        openGameInfoPage(false);
                        loginData.isTipe2Commit = true;
                        loginData.save(activity);
                    }
                    break;
                }
            }
        }catch(Exception ex){
            Log.e(TAG,ex.getMessage(),ex);
        }
        return false;
    }


    public interface OnNewestGameSaveLoaded{
        void onGameSaveLoaded(String info);
    }

    public boolean hasIAP(){
        return false;
    }

    /**
     * Stored as one JSON object via fastjson, so renaming a public field means its previously
     * saved value is not read back on the next load.
     */
    public static class LoginData implements Serializable{
        public boolean isTipe2Commit = false;
        public int winCount;
        public void save(Activity context){
            // The whole object is stored as JSON under one key.
            SharedPreferences saveData = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = saveData.edit();
            editor.putString("loginData",JSON.toJSONString(this));
            // commit writes synchronously on the calling thread, and onEvt calls save on every
            // win.
            editor.commit();
        }
        public static LoginData load(Activity context){
            SharedPreferences saveData = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
            // With nothing saved, "{}" parses to a LoginData with winCount 0 and isTipe2Commit
            // false.
            String json = saveData.getString("loginData","{}");
            return JSON.parseObject(json,LoginData.class);
        }
    }
    public void AchievementTry2Reach(String achievementKey){}


    public void ShowOtherLoginMenu(LoginCallback callback){}
    public abstract void onExit(Runnable runonexit);

    /**
     * Posts its work to the UI thread, since it may build a dialog.
     */
    public void openGameInfoPage(boolean bNoDig){
        activity.runOnUiThread(() -> {
            LogUtil.log(TAG,"openGameInfoPage....");
            // Passing true skips the confirmation dialog; onEvt always passes false.
            if(bNoDig){
                gameinfoAction();
                return;
            }
            // Only the positive button leads to gameinfoAction; the negative button just
            // dismisses.
            new MaterialDialog.Builder(activity)
                .title(R.string.dig_title)
                .content(R.string.dig_msg)
                .positiveText(R.string.dig_ok)
                .negativeText(R.string.dig_cancel)
                .negativeColor(DialogUtils.getColor(activity, R.color.colorGray))
                .onPositive((dialog, which) -> {
                    gameinfoAction();
                })
                .show();
        });
    }

    protected void gameinfoAction(){
        try{
            // Any exception in this block, such as from reading the manifest value or from
            // startActivity when no app can handle the URL, ends in the warning toast below; an
            // empty URL returns silently instead.
            String url = Util.getManifestValue("gameUri",activity,String.class).toString();
            LogUtil.log(TAG,"gameinfoAction....url="+url);
            if(TextUtils.isEmpty(url)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        }catch (Exception ex){
            Toasty.warning(activity, R.string.NoGameInfo,
                Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Default reports failure synchronously with zero values.
     */
    public void ChkGiftCodeAsyn(String GiftCode, IGiftChkCodeCallback callback){
        callback.onGiftChkCodeResult(false,0,0);
    }

    public boolean isCN(){
        return true;
    }
}
