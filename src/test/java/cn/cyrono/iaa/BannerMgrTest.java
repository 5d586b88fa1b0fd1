/*
 * Builds a BannerMgr by hand on a plain activity and container, then delivers the start event
 * 99010 to it twice. Afterwards the container must hold exactly one banner view, and it must be a
 * different view from the first.
 */
package cn.cyrono.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.evt.EventHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner that a start event builds. */
@RunWith(RobolectricTestRunner.class)
public class BannerMgrTest {

    @Test
    public void aSecondStartReplacesTheBannerInsteadOfAddingOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdCfgTo cfg = new AdCfgTo();
        cfg.setAdBId("b_banner");
        BannerMgr banners = new BannerMgr();
        banners.init(cfg, activity, container);

        banners.onEvt(new EventHub.Event(99010));
        // Runs the pending main-looper tasks so that view work posted there completes before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Object first = container.getChildAt(0);
        banners.onEvt(new EventHub.Event(99010));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        // assertNotSame shows the old view was replaced, not kept alongside the new one.
        assertNotSame(first, container.getChildAt(0));
    }
}
