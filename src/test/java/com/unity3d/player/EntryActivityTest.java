/*
 * Tests the entry screen's start sequence: the task-root check, the emulator and memory checks,
 * the consent panel, the config load and the game start. Each test edits meta-data through the
 * package info bundle, so the adUrl and privacyPolicy values the screen reads are under the test's
 * control. adUrl either holds the encrypted config itself or, via serveFrom, a MockWebServer
 * address. Outcomes are read from panel visibility, started intents, cached preferences, toasts,
 * dialogs and the process-kill record.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.channel.pv.PrivacyPolicyActivity;
import cn.cyrono.channel.pv.PrivacyStore;
import cn.cyrono.channel.pv.TermsActivity;
import cn.cyrono.gameframework.ad.ADHelper;
import cn.cyrono.gameframework.ad.AdCfgTo;

import com.alibaba.fastjson.JSON;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The entry screen's consent, config load and start guards. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * As a rule, the server is started before each test and shut down after it; it answers
     * requests in the order responses were enqueued.
     */
    @Rule public final MockWebServer server = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Changes made to this bundle are what the screen then reads as meta-data, which serveFrom and
     * the privacyPolicy test rely on.
     */
    private Bundle meta;
    /** The shipped inline config: the encrypted text that the config server serves too. */
    private String cipher;

    @Before
    public void setUp() throws Exception {
        HostState.reset();
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The default adUrl, kept before any test replaces it.
        cipher = meta.getString("adUrl");
    }

    private void ram(long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // totalMem is the figure Util.isLowMemory compares against its threshold.
        info.totalMem = total;
        info.availMem = total / 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static Intent launcher() {
        // MAIN plus LAUNCHER is the combination the non-root check reacts to, as the last test
        // shows.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private EntryActivity launch(boolean agreed) {
        ActivityController<EntryActivity> c = Robolectric.buildActivity(EntryActivity.class, launcher());
        // Consent is stored before setup() so that onCreate already finds it; c.get() supplies the
        // created instance as the Context.
        if (agreed) new PrivacyStore(c.get()).markAgreed();
        return c.setup().get();
    }

    private void serveFrom(String path) {
        // The path may carry format placeholders: with "/cfg/%d/%s" the request arrives as
        // /cfg/1/local.
        meta.putString("adUrl", "http://" + server.getHostName() + ":" + server.getPort() + path);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, running the due main-looper tasks on each
        // round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int visibility(EntryActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void assertGameStarted(EntryActivity a) {
        // getNextStartedActivity consumes the recorded intent, which is why the waits use
        // peekNextStartedActivity instead.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void assertAppEnded(EntryActivity a) {
        assertTrue(a.isFinishing());
        // Ending the app means both finishing the activity and killing the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void assertRefused(EntryActivity a, String title) {
        AlertDialog dig = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dig.isShowing());
        assertEquals(title, shadowOf(dig).getTitle().toString());
        // The process must still be alive while the dialog waits; only pressing OK ends the app.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before checking that the app ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertAppEnded(a);
    }

    @Test
    public void firstLaunchAsksConsentAndExitEndsTheApp() {
        EntryActivity entry = launch(false);

        assertEquals(View.VISIBLE, visibility(entry, R.id.ll_pv));
        assertNull(AdCfgTo.curr);
        // Nothing is stored until the user answers.
        assertFalse(new PrivacyStore(entry).isAgreed());

        entry.findViewById(R.id.btn_exit).performClick();

        assertAppEnded(entry);
        // Exit must not record consent, and no game start may be recorded.
        assertFalse(new PrivacyStore(entry).isAgreed());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void tipsLinksOpenTermsAndPrivacyPolicy() {
        EntryActivity entry = launch(false);
        Spanned tips = (Spanned) ((TextView) entry.findViewById(R.id.tv_privacy_tips)).getText();
        String[][] links = {{entry.getString(R.string.privacy_tips_key1), TermsActivity.class.getName()},
                {entry.getString(R.string.privacy_tips_key2), PrivacyPolicyActivity.class.getName()}};

        for (String[] link : links) {
            // Each link is found as the span covering exactly its key text, so a span placed over
            // the wrong words fails the test.
            int at = tips.toString().indexOf(link[0]);
            ClickableSpan span = null;
            for (ClickableSpan s : tips.getSpans(0, tips.length(), ClickableSpan.class)) {
                if (tips.getSpanStart(s) == at && tips.getSpanEnd(s) == at + link[0].length()) span = s;
            }
            assertNotNull(link[0], span);
            span.onClick(entry.findViewById(R.id.tv_privacy_tips));
            // Each click starts the matching page; the recorded intent is consumed, so the second
            // round sees only its own start.
            assertEquals(link[1], shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening a link leaves the entry screen in place.
        assertFalse(entry.isFinishing());
    }

    @Test
    public void policyOffRecordsConsentAndLoadsTheInlineConfig() {
        // With the policy switched off, consent is implied and recorded without showing the panel.
        meta.putBoolean("privacyPolicy", false);

        EntryActivity entry = launch(false);

        assertTrue(new PrivacyStore(entry).isAgreed());
        assertEquals(View.INVISIBLE, visibility(entry, R.id.ll_pv));
        // The cache holds the decrypted config as plain JSON that parses straight into AdCfgTo.
        String cached = entry.getSharedPreferences("data", Context.MODE_PRIVATE).getString("adCfgStr", null);
        assertEquals("b_local_reward", JSON.parseObject(cached, AdCfgTo.class).getAdRId());
        assertEquals("a_local_app", AdCfgTo.curr.getAdAppId());
        // The value 700 comes from the config text itself.
        assertEquals(700, AdCfgTo.curr.getMinCpm4AdCount());
        assertGameStarted(entry);
    }

    @Test
    public void laterLaunchSkipsConsentAndFetchesTheConfigOverHttp() throws Exception {
        server.enqueue(new MockResponse().setBody(cipher));
        // Pointing adUrl at a server address switches the load from inline to HTTP.
        serveFrom("/cfg/%d/%s");

        EntryActivity entry = launch(true);

        assertEquals(View.INVISIBLE, visibility(entry, R.id.ll_pv));
        // The HTTP load completes asynchronously, so the test waits using peek, which leaves the
        // intent for assertGameStarted.
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        // The placeholders %d and %s were filled with 1 and local.
        assertEquals("/cfg/1/local", server.takeRequest().getPath());
        String cached = entry.getSharedPreferences("data", Context.MODE_PRIVATE).getString("adCfgStr", null);
        assertEquals("a_local_app", JSON.parseObject(cached, AdCfgTo.class).getAdAppId());
        assertEquals("b_local_reward", AdCfgTo.curr.getAdRId());
        assertGameStarted(entry);
    }

    @Test
    public void failedFetchShowsRetryWhichLoadsOnceAndStartsTheGame() throws Exception {
        // The first request drops at the socket; the second, made by Retry, succeeds.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody(cipher));
        serveFrom("/cfg");
        EntryActivity entry = launch(false);

        entry.findViewById(R.id.btn_enter).performClick();
        // Consent is recorded at the click, before the load result is known.
        assertTrue(new PrivacyStore(entry).isAgreed());
        await(() -> visibility(entry, R.id.ll_neterr) == View.VISIBLE);
        assertEquals(View.INVISIBLE, visibility(entry, R.id.ll_pv));
        // The game is not started while the error panel is showing.
        assertNull(shadowOf(entry).peekNextStartedActivity());

        View retry = entry.findViewById(R.id.btn_neterr_retry);
        retry.performClick();
        // The second click lands while the first retry is still loading.
        retry.performClick();
        // Each load that passes the loading guard says "Connecting...": Enter's and the first Retry's.
        assertEquals(2, ShadowToast.shownToastCount());

        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        // Two requests in total: Enter's failed one and a single retry.
        assertEquals(2, server.getRequestCount());
        assertEquals("a_local_app", AdCfgTo.curr.getAdAppId());
        // Initer.init clears the events queued before it ran ("EntryActivityCfgErr" among them).
        assertEquals(Collections.singletonList("EntryActivityFinish"), IAnalyticsIniter.evtsOnNotInit);
        assertGameStarted(entry);
    }

    @Test
    public void errorStatusAndUnreadableBodyAreFailedLoads() throws Exception {
        // A 500 status counts as a failure even though its body is the valid config.
        server.enqueue(new MockResponse().setResponseCode(500).setBody(cipher));
        // A successful response whose text does not decode as a config is a failure too.
        server.enqueue(new MockResponse().setBody("not a config"));
        serveFrom("/cfg");
        EntryActivity entry = launch(true);

        await(() -> visibility(entry, R.id.ll_neterr) == View.VISIBLE);
        entry.findViewById(R.id.btn_neterr_retry).performClick();
        // Each failed load queues one EntryActivityCfgErr event, so two failures give two events.
        await(() -> Collections.frequency(IAnalyticsIniter.evtsOnNotInit, "EntryActivityCfgErr") == 2);

        assertEquals(2, server.getRequestCount());
        assertNull(AdCfgTo.curr);
        // After the failures nothing is cached and no config is set.
        assertNull(entry.getSharedPreferences("data", Context.MODE_PRIVATE).getString("adCfgStr", null));
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void configFetchGoesThroughTheGivenInterceptorAndEventListener() throws Exception {
        server.enqueue(new MockResponse().setBody(cipher));
        // Synchronized because the load runs asynchronously and its callbacks may come from other
        // threads.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        ADHelper helper = new ADHelper();
        helper.init(Robolectric.buildActivity(Activity.class).setup().get(), call -> new EventListener() {
            @Override public void callStart(Call c) { seen.add("listener"); }
        }, chain -> {
            seen.add("interceptor");
            return chain.proceed(chain.request());
        });

        // Calls ADHelper.loadCfg directly with a server URL, without going through the entry
        // screen.
        helper.loadCfg("p", server.url("/cfg").toString(), null, new ADHelper.IOnLoadCfg() {
            @Override public void onSuccess(AdCfgTo cfg) { seen.add(cfg.getAdAppId()); }
            @Override public void onFailure(IOException e) { seen.add("failed"); }
        });

        await(() -> seen.size() == 3);
        // The order shows callStart fires before the interceptor runs, and onSuccess comes last
        // with the decoded config.
        assertEquals(Arrays.asList("listener", "interceptor", "a_local_app"), seen);
    }

    @Test
    public void emulatorOutsideChinaIsRefused() {
        // Makes the emulator check report an emulator.
        EmulatorDetectUtil.emulator = true;

        EntryActivity entry = launch(true);

        // The refusal happens before the consent layout exists, so ll_pv is not found at all.
        assertNull(entry.findViewById(R.id.ll_pv));
        assertNull(AdCfgTo.curr);
        assertRefused(entry, entry.getString(R.string.dig_emulator_title));
    }

    @Test
    @Config(qualifiers = "zh")
    public void emulatorInChineseIsNotChecked() {
        // Under a zh locale, the emulator flag has no effect and the normal consent flow runs.
        EmulatorDetectUtil.emulator = true;

        EntryActivity entry = launch(false);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, visibility(entry, R.id.ll_pv));
    }

    @Test
    public void ramUnderTwoGibShowsLowMemoryDialogWhoseOkEndsTheApp() {
        // (2L << 30) - 1 = 2,147,483,647 bytes, one byte under 2 GiB, so the memory check reports
        // low memory.
        ram((2L << 30) - 1);

        EntryActivity entry = launch(true);

        assertNull(entry.findViewById(R.id.ll_pv));
        assertNull(AdCfgTo.curr);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertRefused(entry, entry.getString(R.string.dig_low_memory_title));
    }

    @Test
    public void launcherIntentOnANonRootActivityFinishesAtOnce() {
        ActivityController<EntryActivity> relaunch = Robolectric.buildActivity(EntryActivity.class, launcher());
        // Not the task root, as when the launcher brings an existing task forward.
        shadowOf(relaunch.get()).setIsTaskRoot(false);
        EntryActivity entry = relaunch.setup().get();
        // The screen finishes before inflating anything.
        assertTrue(entry.isFinishing());
        assertNull(entry.findViewById(R.id.ll_pv));

        // The same non-root state without the LAUNCHER category, in which case the screen carries
        // on normally.
        ActivityController<EntryActivity> other =
                Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(other.get()).setIsTaskRoot(false);
        assertEquals(View.VISIBLE, visibility(other.setup().get(), R.id.ll_pv));
    }
}
