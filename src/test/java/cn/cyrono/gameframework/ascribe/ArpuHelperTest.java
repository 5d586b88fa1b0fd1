/*
 * Drives ArpuHelper only through EventHub. view(info) posts code 200000000 with a "name,value"
 * string, listen() records which internal codes come back, and the saved state is read from the
 * "AscHelp" preferences as SaveData. The assertions show that values add up as value/1000, and
 * that a view counts as an ad only when its value reaches minCpm4AdCount. Each internal code goes
 * out once, even across restarts.
 */
package cn.cyrono.gameframework.ascribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.evt.EventHub;
import cn.cyrono.util.evt.EvtCode;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.HostState;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** ArpuHelper turns ad views into value, ad count and views, and sends its internal events. */
@RunWith(RobolectricTestRunner.class)
public class ArpuHelperTest {
    /**
     * listen() records only these codes; the view code and anything else posted are ignored.
     */
    private static final List<Integer> INTERNAL = Arrays.asList(100000006, 100000007, 100000008, 100000009, EvtCode.IPU_REACHED);
    private final List<Integer> sent = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        HostState.reset();
        // Targets of 1 value, 1 ad and 2 views; cfg fixes minCpm4AdCount at 700 for every test.
        AdCfgTo.curr = cfg(1, 1, 2);
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void gameScreenViewsReachTargetsAndSendEachInternalEvent() {
        // No helper() call here, so the views are handled by the helper the game screen itself
        // sets up.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        listen();

        view("r1,1200");
        // The first view of 1200 gives value 1.2 and one ad, which meets both targets of 1, so
        // 100000009 and then 100000008 go out. One view is still short of the view target of 2.
        assertEquals(Arrays.asList(100000009, 100000008), sent);
        view("r2,100");
        // The second view brings the view count to 2 and adds IPU_REACHED then 100000007; 100 is
        // under 700, so the ad count stays at 1.
        assertEquals(Arrays.asList(100000009, 100000008, EvtCode.IPU_REACHED, 100000007), sent);

        SaveData saved = saved();
        assertEquals(1.3f, saved.getArpu(), 1e-4);
        assertEquals(1, saved.getAdCount());
        assertEquals(2, saved.getIpu());
        assertEquals(Arrays.asList(today()), saved.getDays());
    }

    @Test
    public void pendingInfosJoinTheNextViewAndOnlyASumAtMinCpmCountsAnAd() {
        AdCfgTo.curr = cfg(100, 100, 100);
        ArpuHelper helper = helper();
        // The pending "p,300" is added to the next view's value: 300 + 400 = 700 reaches the
        // minimum, so that view counts as one ad, while 699 alone does not.
        ArpuHelper.pendingInfos.add("p,300");
        view("r,400");
        view("r,699");
        // A negative value still counts as a view (3 views in all) but does not lower the total:
        // 0.3 + 0.4 + 0.699 = 1.399.
        view("r,-50");

        SaveData data = helper.getData();
        assertEquals(1.399f, data.getArpu(), 1e-4);
        assertEquals(1, data.getAdCount());
        assertEquals(3, data.getIpu());
        assertTrue(ArpuHelper.pendingInfos.isEmpty());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void malformedViewsAreSkippedAndLaterViewsStillCount() {
        ArpuHelper helper = helper();
        // Input with no comma, a non-numeric value and an empty string are each dropped without
        // counting a view.
        view("abc");
        view("r,x");
        view("");
        // Null data and a non-String payload under the view code are ignored too, and the helper
        // keeps working afterwards.
        EventHub.getInstance().post(new EventHub.Event(200000000, (Object[]) null));
        EventHub.getInstance().post(new EventHub.Event(200000000, 42));
        assertEquals(0, helper.getData().getIpu());
        assertTrue(sent.isEmpty());

        view("r,100");
        assertEquals(1, helper.getData().getIpu());
    }

    @Test
    public void eventsAreSentOnceEverAndTheStateIsReadBackOnTheNextStart() throws Exception {
        AdCfgTo.curr = cfg(1, 1, 1);
        helper();
        view("r,1000");
        assertEquals(Arrays.asList(100000009, 100000008, EvtCode.IPU_REACHED, 100000007), sent);

        // Acts as a new start: the fresh helper must read ipu 1 back from preferences, and codes
        // already sent are not sent again.
        HostState.reset();
        AdCfgTo.curr = cfg(1, 1, 1);
        sent.clear();
        ArpuHelper next = helper();
        assertEquals(1, next.getData().getIpu());
        view("r,1000");
        assertTrue(sent.isEmpty());
        assertEquals(2f, next.getData().getArpu(), 1e-4);
        assertEquals(2, next.getData().getAdCount());
    }

    @Test
    public void theSecondRecordedDaySendsRetentionOnce() {
        // Seeds the saved state by hand, with all four target codes already sent and one earlier
        // day recorded; commit writes synchronously, before the helper reads it.
        activity.getSharedPreferences("AscHelp", Context.MODE_PRIVATE).edit().putString("saveData",
                "{\"arpu\":2,\"adCount\":2,\"ipu\":2,\"days\":[\"2000-01-01\"],"
                        + "\"sended\":[100000009,100000008," + EvtCode.IPU_REACHED + ",100000007]}").commit();
        ArpuHelper helper = helper();
        view("r,100");
        view("r,100");

        // Only 100000006 is sent, and only once, although two views arrive today.
        assertEquals(Arrays.asList(100000006), sent);
        assertEquals(Arrays.asList("2000-01-01", today()), helper.getData().getDays());
        assertEquals(4, saved().getIpu());
    }

    private static AdCfgTo cfg(int arpu, int adCount, int ipu) {
        AdCfgTo cfg = new AdCfgTo();
        cfg.setTargetArpu(arpu);
        cfg.setMinCpm4AdCount(700);
        cfg.setTargetAdCount(adCount);
        cfg.setTargetIPU(ipu);
        return cfg;
    }

    private ArpuHelper helper() {
        ArpuHelper helper = new ArpuHelper(activity, "local", "game", 1);
        // The helper is registered before the recorder, so it sees each view first, and the
        // internal events it posts during that call still reach the recorder.
        EventHub.getInstance().register(helper);
        listen();
        return helper;
    }

    private void listen() {
        // The && short-circuits, so sent.add runs only for internal codes; the boolean is simply
        // what EventListener2 must return.
        EventHub.getInstance().register(evt -> INTERNAL.contains(evt.getCode()) && sent.add(evt.getCode()));
    }

    private static void view(String info) {
        EventHub.getInstance().post(new EventHub.Event(200000000, info));
    }

    private SaveData saved() {
        // If the key is missing, "{}" parses into a SaveData with default fields.
        String json = activity.getSharedPreferences("AscHelp", Context.MODE_PRIVATE).getString("saveData", "{}");
        return JSON.parseObject(json, SaveData.class);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
