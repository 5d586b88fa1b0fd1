/*
 * Drives UnityPlayerActivity under Robolectric the way Unity would. Each test resets the statics,
 * caches an ad config in shared preferences and records every EventHub event, then starts the
 * activity and sends event ids through GetMsgFromU3d. The UnityPlayer used here collects the
 * messages sent back to Unity in sentMessages, which received() turns into method:message strings,
 * and it records lifecycle, input and memory calls in public fields. Every unity() call runs the
 * main looper to idle before the test asserts.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.cyrono.analytics.Initer;
import cn.cyrono.channel.LoginMgr;
import cn.cyrono.channel.pv.PrivacyPolicyActivity;
import cn.cyrono.channel.pv.TermsActivity;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ad.AdFreeStore;
import cn.cyrono.gameframework.sls.SLSHelper;
import cn.cyrono.gameframework.sls.UserActionLogger;
import cn.cyrono.iaa.AdCounter;
import cn.cyrono.iap.vo.PayOrderVo;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.anythink.core.api.ATSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game screen does what the Unity engine asks of it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /** The config as ADHelper caches it (decrypted), with an app id of its own. */
    private static final String CACHED_CFG = "{\"adAppId\":\"cached_app\",\"adRId\":\"b_local_reward\",\"adBId\":\"\","
            + "\"adNId\":\"\",\"adSOnOff\":false,\"adResetCD\":30,\"closeADDelay\":3}";

    private Application app;
    /**
     * Kept so that tests can drive further lifecycle steps on the same activity, such as pause,
     * resume, newIntent and destroy.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;
    /**
     * Filled in post order by the listener that setUp registers; tests clear it to look only at
     * events after a given point.
     */
    private final List<EventHub.Event> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostState.reset();
        app = RuntimeEnvironment.getApplication();
        // After reset() AdCfgTo.curr is null, so start() loads this cached config, which is why
        // the tests expect cached_app as the app id; commit() writes synchronously, so the value
        // is there before the activity reads it.
        app.getSharedPreferences("data", 0).edit().putString("adCfgStr", CACHED_CFG).commit();
        // Registered before start(), so events posted during onCreate are recorded as well.
        EventHub.getInstance().register(e -> posted.add(e));
    }

    private UnityPlayerActivity start() {
        // setup() runs create, start, postCreate, resume and visible; calling start() again builds
        // a second activity and replaces both controller and game.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return game = controller.get();
    }

    /** Does Unity's part: an event through GetMsgFromU3d, then the main looper runs. */
    private void unity(int evtId, String... a) {
        // Arrays.copyOf pads missing arguments with null, so unity(98000) sends four nulls and
        // unity(600000, "x") sends "x" followed by three nulls.
        String[] args = Arrays.copyOf(a, 4);
        game.GetMsgFromU3d(evtId, args[0], args[1], args[2], args[3]);
        // Running the main looper lets any work the event posted there finish before the caller
        // asserts.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now; tasks delayed into the future
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity received, as "method:message". */
    private static List<String> received() {
        List<String> r = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Every message must target the _Ctrl object, so a message sent to any other receiver
            // fails the test here.
            assertEquals("_Ctrl", m[0]);
            // m[1] is the method and m[2] the message, so the triple {_Ctrl, OnAndroidMsg, 99202}
            // becomes OnAndroidMsg:99202.
            r.add(m[1] + ":" + m[2]);
        }
        return r;
    }

    private List<Integer> postedCodes() {
        List<Integer> r = new ArrayList<>();
        for (EventHub.Event e : posted) r.add(e.getCode());
        return r;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Pass null as owner to read a static field.
        return f.get(owner);
    }

    @Test
    public void startShowsUnityUsesCachedConfigAndRegistersTheManagers() throws Exception {
        start();

        ViewGroup u3d = game.findViewById(R.id.view_u3d);
        // The Unity view is expected to be the first child of the view_u3d container.
        assertSame(game.mUnityPlayer.getView(), u3d.getChildAt(0));
        assertEquals("cached_app", AdCfgTo.curr.getAdAppId());
        // loginMgr and EventHub's listener list are private and are read by reflection; the loop
        // below checks that each manager class, and the activity itself, is registered as a
        // listener, and names the missing class when one is not.
        assertTrue(field(UnityPlayerActivity.class, game, "loginMgr") instanceof LoginMgr);
        List<Class<?>> listeners = new ArrayList<>();
        for (Object l : (List<?>) field(EventHub.class, EventHub.getInstance(), "listeners")) {
            listeners.add(l.getClass());
        }
        for (Class<?> c : new Class<?>[]{LoginMgr.class, Initer.class, SLSHelper.class,
                UserActionLogger.class, UnityPlayerActivity.class}) {
            assertTrue(c.getSimpleName(), listeners.contains(c));
        }

        // A config already loaded (by EntryActivity) is kept over the cache.
        AdCfgTo loaded = new AdCfgTo();
        // Starting a second time with curr already set checks that the cached config does not
        // replace a config that is already loaded.
        AdCfgTo.curr = loaded;
        start();
        assertSame(loaded, AdCfgTo.curr);
    }

    @Test
    public void loginAnswersUnityWithTheUserIdThenSetsUpAds() {
        start();
        // The OAID is written after start() but before the event, so the value stored here is the
        // one read when 98000 is handled.
        app.getSharedPreferences("device_info", 0).edit().putString("oaid", "oaid-7").commit();

        unity(98000);

        assertEquals("LoginOK_AndroidFunc:oaid-7", received().get(0));
        // After login ATSDK is expected to be set up with the cached app id and the channel local,
        // and event 98001 to be posted.
        assertTrue(ATSDK.inited);
        assertEquals("cached_app", ATSDK.appId);
        assertEquals("local", ATSDK.channel);
        assertTrue(postedCodes().contains(98001));
        // The reward video is preloaded (preLoadRAD) and Unity hears it loaded.
        assertEquals("OnAndroidMsg:99202", received().get(1));

        // An OAID starting with "000" is no OAID: the device id stands in. No cloud save here.
        app.getSharedPreferences("device_info", 0).edit().putString("oaid", "00000000-0000").commit();
        // Cleared so that index 0 holds the answer to 98002.
        UnityPlayer.sentMessages.clear();
        unity(98002);
        // The expected id comes from the same Util.getDeviceId the app uses, so it matches
        // whatever id this device produces.
        assertEquals("LoginOK_AndroidFunc:" + Util.getDeviceId(app), received().get(0));
    }

    @Test
    public void savesAreHandedToTheLoginManagerAtMostOncePerTwoSeconds() throws Exception {
        start();
        List<String> saves = new ArrayList<>();
        Field f = UnityPlayerActivity.class.getDeclaredField("loginMgr");
        f.setAccessible(true);
        // The login manager is swapped for an anonymous subclass that records each SaveGame call
        // as usrId,playedTime,progressNo,data and saves nothing.
        f.set(game, new LoginMgr(app, AdCfgTo.curr, game) {
            @Override
            public void SaveGame(String reqId, String usrId, long playedTime, int progressNo, String data) {
                saves.add(usrId + "," + playedTime + "," + progressNo + "," + data);
            }
        });

        unity(98003, "u1", "60", "3", "{\"g\":1}");
        // Sent straight after the first save, so it falls inside the two-second window and is
        // dropped; only the first save reaches the manager.
        unity(98003, "u1", "61", "3", "{\"g\":2}");
        assertEquals(List.of("u1,60,3,{\"g\":1}"), saves);

        // Moving lastSaveTime back 2000 ms makes the last save two seconds old, which lets the
        // next save through; here SaveGame is called directly with typed values instead of
        // strings.
        game.lastSaveTime -= 2000;
        game.SaveGame("u1", 62, 4, "{\"g\":3}");
        assertEquals("u1,62,4,{\"g\":3}", saves.get(1));

        // Text where a number belongs is dropped without a save.
        game.lastSaveTime -= 2000;
        // playedTime "soon" is not a number, so the event is dropped and saves keeps two entries.
        unity(98003, "u1", "soon", "4", "{}");
        assertEquals(2, saves.size());
    }

    @Test
    public void payCompletesAtOnceAndPaidOrderQueryFindsNone() {
        start();

        // Exactly one message is expected back: a JSON array with the PayOrderVo for gem_10 and
        // u3d-order-1 at index 0 and the payload at index 1.
        unity(600101, "gem_10", "u3d-order-1", "payload-1");

        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] msg = UnityPlayer.sentMessages.get(0);
        assertEquals("OnQueryOrderFinish_AndroidFunc", msg[1]);
        JSONArray answer = JSON.parseArray(msg[2]);
        PayOrderVo order = JSON.parseObject(answer.getString(0), PayOrderVo.class);
        assertEquals("gem_10", order.iap_item_id);
        assertEquals("u3d-order-1", order.u3dOrderId);
        assertEquals("payload-1", answer.getString(1));
        // Besides the answer to Unity, event 600102 is expected on EventHub.
        assertTrue(postedCodes().contains(600102));

        // No paid order is pending in this channel: the main-menu query sends Unity nothing.
        UnityPlayer.sentMessages.clear();
        unity(800100);
        // consumeOrder with a token and an item id is also expected to send Unity nothing.
        game.consumeOrder(new String[]{"token-1", "gem_10"});
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void rewardVideoPlaysAndVerifiesTheAdIdToUnity() throws Exception {
        start();
        // Before login the ad SDK is not set up: the show fails to load.
        unity(99210, "early");
        assertEquals(List.of("OnAndroidMsg:99201"), received());

        unity(98000);
        // AdCounter.nextTime is a private static; setting it to 0 clears the cooldown, so timing
        // does not hold the show back.
        Field next = AdCounter.class.getDeclaredField("nextTime");
        next.setAccessible(true);
        next.setLong(null, 0L);
        UnityPlayer.sentMessages.clear();
        // Both lists are cleared so that the order asserted below covers only the revive show.
        posted.clear();

        unity(99210, "revive");

        // The exact order is 99213, 99216, then the reward verify carrying the placement name
        // revive, then 99215, and last 99202, the same message the preload after login sent.
        assertEquals(List.of("OnAndroidMsg:99213", "OnAndroidMsg:99216", "OnRewardVerify_AndroidFunc:revive",
                "OnAndroidMsg:99215", "OnAndroidMsg:99202"), received());
        // The reward event 200000000 carries "b_local_reward,0.0" as its first datum: the reward
        // id from the cached config, then 0.0.
        EventHub.Event reward = posted.get(postedCodes().indexOf(200000000));
        assertEquals("b_local_reward,0.0", reward.getData()[0]);
        // A finished show starts the cooldown again, so isCooldownOver is false.
        assertFalse(AdCounter.isCooldownOver());
    }

    @Test
    public void clipboardAndAdFreeEvents() {
        start();

        // Event 600000 puts its first argument on the clipboard as the primary clip.
        unity(600000, "invite code 42");
        ClipboardManager clip = game.getSystemService(ClipboardManager.class);
        assertEquals("invite code 42", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Text that is not JSON leaves the ad-free flag off; the JSON object with adFree true
        // turns it on.
        unity(77777777, "not json");
        assertFalse(AdFreeStore.isAdFree(game));
        unity(77777777, "{\"adFree\":true}");
        assertTrue(AdFreeStore.isAdFree(game));
    }

    @Test
    public void deleteAccountAsksFirstThenClearsDataAndEndsTheApp() {
        start();
        ActivityManager am = app.getSystemService(ActivityManager.class);

        // StartDelAccount only shows the confirmation dialog; nothing is cleared until a button is
        // pressed.
        game.StartDelAccount();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.dig_clear_title), shadowOf(ask).getTitle().toString());
        // The negative button leaves the user data and the process untouched.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        game.StartDelAccount();
        // The positive button clears the app's user data, kills the process and finishes the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(game.isFinishing());

        // Unity may also delete at once, without asking.
        ShadowProcess.clearKilledProcesses();
        // ShadowProcess keeps the pids it has seen killed, so they are cleared before event
        // 8888888, which must then kill the process without any dialog.
        unity(8888888);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gameInfoPageOpensTheGameUriInABrowser() {
        start();

        // openGameInfoPage first shows a MaterialDialog; its positive button opens the gameUri
        // meta-data as a VIEW intent in the BROWSABLE category.
        game.openGameInfoPage();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.dig_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent browse = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://127.0.0.1:8080/game", browse.getDataString());

        // openGameInfoPageImm skips the dialog: the count of shown dialogs stays at the one from
        // the earlier call, and the browser intent is started directly.
        game.openGameInfoPageImm();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("http://127.0.0.1:8080/game", shadowOf(game).getNextStartedActivity().getDataString());

        // No app can open it: the NoGameInfo toast.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric refuses to start an activity that nothing resolves,
        // and the app answers with the NoGameInfo toast.
        game.openGameInfoPageImm();
        idle();
        assertEquals(game.getString(R.string.NoGameInfo), ShadowToast.getTextOfLatestToast());

        // An empty gameUri opens nothing and says nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("gameUri", "");
        // Toasts are reset and activity checking is turned off so that any started activity or
        // toast would show up; with an empty gameUri neither appears.
        ShadowToast.reset();
        shadowOf(app).checkActivities(false);
        game.openGameInfoPageImm();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void mainMenuOffersGameInfoOnceEverAfterAWinAndFiveWinsInAll() {
        // Three wins are stored before start, in the loginData preferences under the key
        // loginData.
        app.getSharedPreferences("loginData", 0).edit().putString("loginData", "{\"winCount\":3}").commit();
        start();

        // Each 10001003 adds a win: after one more win (four in all) the main-menu event 800100
        // shows nothing; after a second (five) it shows one dialog, and repeating 800100 shows no
        // second one.
        unity(10001003);
        unity(800100);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        unity(10001003);
        unity(800100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        unity(800100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A new run remembers the offer.
        start();
        // A new activity gets a win and a main-menu event, yet the dialog count stays at one, so
        // the offer is remembered across runs.
        unity(10001003);
        unity(800100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void queriesAndPagesUnityAsksFor() {
        start();

        // Expected from the test build's manifest and resources: version 1.0.0, age limit 16,
        // region CN, no in-app purchase, cloud save or more games, empty ad data and language
        // root, and no debug.
        assertEquals("1.0.0", UnityPlayerActivity.GetVersionName());
        assertEquals("16", game.GetAgeLimitNo());
        assertEquals("CN", game.getRegion());
        assertTrue(game.isCN());
        assertFalse(game.hasIAP());
        assertFalse(game.hasCloudSave());
        assertFalse(game.hasMoreGames());
        assertEquals("{}", game.GetAdData());
        assertEquals("", game.getLanguageUriRoot());
        assertFalse(game.isDebug());
        // hasMoreGames is read from meta-data on each call, so changing it after start() takes
        // effect.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("hasMoreGames", true);
        assertTrue(game.hasMoreGames());

        game.StartPvActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.StartUsrActivity();
        assertEquals(TermsActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // StartMoreGames starts no activity here, even though hasMoreGames is now true.
        game.StartMoreGames();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinASecondEndsTheApp() {
        start();
        // Only the ACTION_UP of back is used, and it goes to onKeyUp.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // The first press returns true, shows the press-again toast and leaves the process alive.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击关闭游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Moving lastPress back 1000 ms makes the earlier press exactly one second old, which is
        // too late to count as a double press: another toast appears and the app keeps running.
        game.lastPress -= 1000;
        game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A third press right after the second falls within a second, so the process is killed and
        // the activity finishes.
        game.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(game.isFinishing());
    }

    @Test
    public void lifecycleAndInputReachUnity() {
        start();
        UnityPlayer player = game.mUnityPlayer;
        // The UnityPlayer records each call it gets in public fields, which these checks read.
        assertFalse(player.paused);

        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        controller.windowFocusChanged(true);
        assertTrue(player.windowFocused);
        Configuration config = new Configuration();
        game.onConfigurationChanged(config);
        assertSame(config, player.lastConfiguration);
        // onLowMemory and TRIM_MEMORY_RUNNING_CRITICAL each count as low memory while
        // TRIM_MEMORY_UI_HIDDEN does not, which gives a count of two.
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(2, player.lowMemoryCount);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Key downs, key ups and touches are each handed to the player, and each is reported as
        // handled.
        assertTrue(game.dispatchKeyEvent(down));
        assertSame(down, player.lastEvent);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertTrue(game.dispatchKeyEvent(up));
        assertSame(up, player.lastEvent);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(game.onTouchEvent(touch));
        assertSame(touch, player.lastEvent);

        Intent again = new Intent("again");
        // newIntent passes the same Intent object on to the player.
        controller.newIntent(again);
        assertSame(again, player.lastIntent);
        // Tearing down in lifecycle order destroys the player and posts 888888888 on EventHub.
        controller.pause().stop().destroy();
        assertTrue(player.destroyed);
        assertTrue(postedCodes().contains(888888888));
    }
}
