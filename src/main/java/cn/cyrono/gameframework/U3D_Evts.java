/*
 * Codes are grouped by feature, and each group mostly occupies its own numeric range: utility and
 * purchase codes in 600xxx, login and cloud save in 98xxx, the B, I, R and N ad types and their
 * timers in 99xxx, UI screens in 800xxx, and game messages in eight- and nine-digit values. No two
 * constants here share a value, so a switch over any set of them cannot hit a duplicate case
 * label.
 */
package cn.cyrono.gameframework;

/**
 * Integer event codes compared against EventHub.Event.getCode(). They are compile-time constants,
 * so classes using them hold copied values and must be recompiled when one changes. Values must
 * also stay in step with whatever sends them.
 */
public class U3D_Evts {
    /**
     * Utility actions use 6000xx; the purchase flow uses 6001xx, where 600103 is unused.
     */
    public static final int Txt2Clipboard = 600000;
    public static final int Show_DouKe_APP = 600001;

    public static final int IAP_PayStart = 600101;
    public static final int IAP_PaySuccess = 600102;
    public static final int IAP_PayFail = 600104;
    public static final int IAP_PayCannel = 600105; //取消购买
    public static final int IAP_SelectDigOpened = 600106; //选择对话框打开后。
    public static final int IAP_Selected = 600107; //选择要购买什么
    /**
     * Sits in the ads range although it is declared among the purchase codes.
     */
    public static final int AD_OnNeverADPayed = 99400;


    /**
     * Login and cloud-save codes occupy 98000 to 98004.
     */
    public static final int LoginStart = 98000;
    public static final int LoginOK = 98001;
    public static final int LoginStartWithGameSave = 98002;
    public static final int Save2Cloud = 98003;
    public static final int LoginFail = 98004;

    /**
     * Declared out of numeric order: Hide is 99011 and Reflush 99012, so a sender must match the
     * value, not the order here.
     */
    public static final int Show_B_AD = 99010;
    public static final int Reflush_B_AD = 99012;
    public static final int Hide_B_AD = 99011;
    public static final int Success_B_AD = 99019;
    /**
     * Loading starts at 99000, below the show codes; the idle-ads pair uses 99050 and 99051.
     */
    public static final int Load_B_AD_Start = 99000;
    public static final int IdleAdsModel_Start = 99050;
    public static final int IdleAdsModel_End = 99051;


    public static final int Load_I_AD_Start = 99100;
    public static final int Load_I_AD_OnError = 99101;
    public static final int Load_I_AD_OnFullScreenVideoAdLoad = 99102;
    public static final int Load_I_AD_OnFullScreenVideoAdCached = 99103;


    public static final int Show_I_AD_Start = 99110;
    public static final int Show_I_AD_OnAdShow = 99111;
    public static final int Show_I_AD_OnAdVideoBarClick = 99112;
    public static final int Show_I_AD_OnAdClose = 99113;
    public static final int Show_I_AD_OnVideoComplete = 99114;
    public static final int Show_I_AD_OnVideoError = 99115;
    public static final int Show_I_AD_OnSkippedVideo = 99116;
    public static final int Show_I_AD_OnWaterfallRitFillFail = 99117;
    public static final int Show_I_AD_OnAdShowFailed = 99118;


    public static final int Load_R_AD_Start = 99200;
    public static final int Load_R_AD_OnError = 99201;
    public static final int Load_R_AD_OnRewardVideoAdLoad = 99202;
    public static final int Load_R_AD_OnRewardVideoAdCached = 99203;

    public static final int Show_R_AD_Start = 99210;
    public static final int Show_R_AD_OnViewRenderFail = 99211;
    public static final int Show_R_AD_OnRewardVerifyFail = 99212;
    public static final int Show_R_AD_OnAdShow = 99213;
    public static final int Show_R_AD_OnAdVideoBarClick = 99214;
    public static final int Show_R_AD_OnAdClose = 99215;
    public static final int Show_R_AD_OnVideoComplete = 99216;
    public static final int Show_R_AD_OnVideoError = 99217;
    public static final int Show_R_AD_OnRewardVerify = 99218;
    public static final int Show_R_AD_OnSkippedVideo = 99219;
    public static final int Show_R_AD_OnWaterfallRitFillFail = 99220;
    public static final int Show_R_AD_OnAdShowFailed = 99221;


    public static final int Load_N_AD_Start = 99300;
    public static final int Show_N_AD_Start = 99310;
    public static final int Show_N_AD_End = 99311;
    public static final int Show_N_AD_fail = 99312;
    public static final int Hide_N_AD = 99313;



    public static final int Show_I_AD_AutoTime_Reset = 99500;
    public static final int Show_I_AD_AutoTime_Start = 99501;
    public static final int Show_I_AD_AutoTime_Stop = 99502;


    /**
     * These share the prefix 1001; stages use 10001, status 10004 and battles 10005.
     */
    public static final int MSgStr_HaveNewSkillByUI = 10010001;
    public static final int MsgStr_GetD = 10010002;
    public static final int MsgStr_GetG = 10010003;


    /**
     * A seven-digit value outside every other range.
     */
    public static final int ClearAndDelAcc = 8888888;

    public static final int MsgStr_StageStart = 10001001;
    public static final int MsgStr_StageExit = 10001002;
    /**
     * ILoginMgr counts this code toward the game-info prompt.
     */
    public static final int MsgStr_StageWin = 10001003;
    public static final int MsgStr_StageLose = 10001004;
    /**
     * Nine digits, unlike the eight-digit status codes beside it: 100004001 and 10004001 differ by
     * one zero, so a sender with an extra or missing digit hits the wrong event.
     */
    public static final int MsgStr_PlayerMissionReport = 100004001;
    public static final int MsgStr_StatusChangeIn = 10004000;
    public static final int MsgStr_StatusChangeOut = 10004001;
    public static final int MsgStr_Status_Init_CP = 100004000;


    /**
     * UI screen codes use 8001xx; ILoginMgr may show the game-info prompt on UI_MainMenu.
     */
    public static final int UI_MainMenu = 800100;
    public static final int UI_WarStarted = 800101;
    public static final int UI_WarDone = 800102;
    public static final int UI_Click2MainMenu = 800104;
    public static final int UI_ADOpportunity = 800199;


    /**
     * Loading-help toggles use 8002xx.
     */
    public static final int UI_HideLoadingHelp = 800210;
    public static final int UI_ShowLoadingHelp = 800211;

    public static final int MsgStr_BattleWin = 10005100; //胜利判定
    public static final int MsgStr_BattleLose = 10005101;//失败判定
    public static final int MsgStr_BattleSeeVideo = 10005110;
    public static final int MsgStr_BattleUnlock = 10005111;
    /**
     * Numerically between the lose code and 10005110, though declared after both.
     */
    public static final int MsgStr_Status_Battle = 10005102;//通知游戏进入战斗
    public static final int MsgStr_Status_Battle_Success = 10005103;
    public static final int MsgStr_Status_BattleDone = 10005104;//通知游戏战斗结束

    /*
     * 玩家被数据为存储完成。
     */
    public static final int MsgStr_PlayerDataSaved = 77777777;

    /**
     * Largest eight-digit value, far from every other range.
     */
    public static final int ErrReport = 99999999;

}
