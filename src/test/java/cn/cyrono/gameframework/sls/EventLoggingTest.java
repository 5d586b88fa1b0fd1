/*
 * Exercises the two loggers the game screen owns by reading their output files, files/sls/evt.log
 * and useracts.log, one JSON object per line. The first test checks that each game message or
 * EventHub event becomes one evt line with fixed tags and a shared session id. It also checks that
 * destroying the screen appends two closing lines. The second test checks that UserActionLogger
 * counts events per code and keeps fields from 77777777 payloads. It saves itself under
 * "SLS"/"UserActions" on each minute tick and restores counts and createTime on the next start.
 */
package cn.cyrono.gameframework.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.evt.EventHub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.HostState;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game screen's SLSHelper ("evt") and UserActionLogger ("useracts"). */
@RunWith(RobolectricTestRunner.class)
public class EventLoggingTest {

    @Before
    public void setUp() throws Exception {
        HostState.reset();
        AdCfgTo.curr = new AdCfgTo();
    }

    @Test
    public void everyEventIsOneEvtLogAndLeavingTheScreenWritesExitGame() throws Exception {
        ActivityController<UnityPlayerActivity> screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Positional arguments are written as evtData_i or jsonData_i; the assertions below fix
        // which name each of these four inputs gets.
        screen.get().GetMsgFromU3d(12345, "lv3", "{\"a\":1}", null, "[2]");
        // Events posted directly on EventHub are logged as evt lines too, here with no data at
        // all.
        EventHub.getInstance().post(new EventHub.Event(54321, (Object[]) null));

        JSONObject log = find("evt", "12345");
        assertEquals("lv3", log.getString("evtData_0"));
        assertEquals("{\"a\":1}", log.getString("jsonData_1"));
        // A null argument is written as the text "null" rather than left out.
        assertEquals("null", log.getString("evtData_2"));
        assertEquals("[2]", log.getString("jsonData_3"));
        assertElapsedSinceAppStart(log.getLongValue("sinceStart"));
        // Local wall-clock time in the form yyyy/MM/dd HH:mm:ss.
        assertTrue(log.getString("time").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("local", log.getString("__tag__:channel"));
        assertEquals("local", log.getString("__topic__"));
        assertEquals("1.0.0", log.getString("__tag__:verStr"));
        assertEquals("1", log.getString("__tag__:verCode"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), log.getString("__tag__:packageName"));
        assertFalse(log.getString("__tag__:deviceID").isEmpty());
        assertFalse(log.getString("__tag__:device").isEmpty());
        String session = log.getString("__tag__:sessionID");
        JSONObject noData = find("evt", "54321");
        assertEquals(session, noData.getString("__tag__:sessionID"));
        // Keys starting with "__" are tags; only three plain fields remain, so an event without
        // data writes no evtData or jsonData keys.
        assertEquals(3, noData.keySet().stream().filter(k -> !k.startsWith("__")).count());
        // Destroying the screen writes the closing lines checked below.
        screen.pause().stop().destroy();

        List<JSONObject> logs = logs("evt");
        JSONObject exit = logs.get(logs.size() - 1);
        assertEquals("ExitGame", exit.getString("evtCode"));
        assertElapsedSinceAppStart(exit.getLongValue("gameTotleLen"));
        assertEquals(session, exit.getString("__tag__:sessionID"));
        // The line before ExitGame carries code 888888888; ExitGame itself holds the elapsed time
        // in gameTotleLen and the same session id.
        assertEquals("888888888", logs.get(logs.size() - 2).getString("evtCode"));
    }

    @Test
    public void userActionsAreCountedSavedEachMinuteAndPickedUpOnTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The logger uploads and saves once right at start, before any minute has passed.
        ActivityController<UnityPlayerActivity> first = startAndAwaitUpload(0);
        JSONObject atOnce = logs("useracts").get(0);

        UnityPlayerActivity game = first.get();
        game.GetMsgFromU3d(5, null, null, null, null);
        game.GetMsgFromU3d(5, null, null, null, null);
        game.GetMsgFromU3d(77777777, "{\"gold\":9,\"lv\":\"3\"}", null, null, null);
        // Text that is not JSON still counts toward evt77777777 but adds no saved fields.
        game.GetMsgFromU3d(77777777, "not json", null, null, null);
        minuteTick(game);

        JSONObject tick = last("useracts");
        assertEquals("2", tick.getString("evt5"));
        assertEquals("2", tick.getString("evt77777777"));
        // Payload fields are kept as strings with a "save" prefix: gold 9 becomes savegold "9",
        // and lv "3" becomes savelv "3".
        assertEquals("9", tick.getString("savegold"));
        assertEquals("3", tick.getString("savelv"));
        String saved = app.getSharedPreferences("SLS", Context.MODE_PRIVATE).getString("UserActions", "");
        // The saved preference nests the same fields under playerSave.
        assertEquals("9", JSON.parseObject(saved).getJSONObject("playerSave").getString("gold"));
        first.pause().stop().destroy();
        // Destroying the screen also appends an ExitGame line to useracts.
        assertEquals("ExitGame", last("useracts").getString("evtCode"));

        HostState.reset();
        AdCfgTo.curr = new AdCfgTo();
        // Passes the current line count, so the wait is for a new start-up line and not an old
        // one.
        UnityPlayerActivity again = startAndAwaitUpload(logs("useracts").size()).get();
        JSONObject restored = last("useracts");
        assertEquals("2", restored.getString("evt5"));
        assertEquals("9", restored.getString("savegold"));
        // createTime is carried over from the first start rather than renewed.
        assertEquals(atOnce.getString("createTime"), restored.getString("createTime"));
        again.GetMsgFromU3d(5, null, null, null, null);
        minuteTick(again);
        // Counting resumes from the restored value: 2 + 1 = 3.
        assertEquals("3", last("useracts").getString("evt5"));
    }

    private static void assertElapsedSinceAppStart(long ms) {
        assertTrue("elapsed " + ms, ms >= 0 && ms < 60_000);
    }

    /** Starts the game screen and waits for the logger's first (at once) upload and save. */
    private ActivityController<UnityPlayerActivity> startAndAwaitUpload(int linesBefore) throws Exception {
        ActivityController<UnityPlayerActivity> screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Both a new useracts line and the saved preference key must appear; the upload can finish
        // after setup() returns, hence the polling.
        waitFor(() -> logs("useracts").size() > linesBefore && RuntimeEnvironment.getApplication()
                .getSharedPreferences("SLS", Context.MODE_PRIVATE).contains("UserActions"));
        return screen;
    }

    /** Runs what the logger's scheduler runs each minute. */
    private static void minuteTick(UnityPlayerActivity game) throws Exception {
        // The logger sits in the private field slsHelper_User and saveEachMinute is private, so
        // reflection reaches both, which avoids waiting for the real scheduler.
        java.lang.reflect.Field f = UnityPlayerActivity.class.getDeclaredField("slsHelper_User");
        f.setAccessible(true);
        Method m = UserActionLogger.class.getDeclaredMethod("saveEachMinute");
        m.setAccessible(true);
        m.invoke(f.get(game));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 100 ms, about 10 s; each round runs the due main-looper tasks so
        // that posted work can finish.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static JSONObject find(String store, String evtCode) throws Exception {
        for (JSONObject log : logs(store)) {
            if (evtCode.equals(log.getString("evtCode"))) return log;
        }
        throw new AssertionError("no log " + evtCode + " in " + store);
    }

    private static JSONObject last(String store) {
        List<JSONObject> logs = logs(store);
        // Throws if the store has no lines yet.
        return logs.get(logs.size() - 1);
    }

    private static List<JSONObject> logs(String store) {
        // The store name maps to files/sls/<store>.log under the app's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sls/" + store + ".log");
        List<JSONObject> logs = new ArrayList<>();
        try {
            // A missing file gives an empty list rather than an error; each line must hold one
            // complete JSON object.
            if (file.exists()) for (String line : Files.readAllLines(file.toPath())) logs.add(JSON.parseObject(line));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return logs;
    }
}
