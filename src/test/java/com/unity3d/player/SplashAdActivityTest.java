/*
 * Checks that SplashAdActivity, even when the config has a splash id and the splash switch on,
 * starts UnityPlayerActivity at once, finishes itself and leaves the ad SDK uninitialised.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.cyrono.gameframework.ad.AdCfgTo;

import com.anythink.core.api.ATSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash screen clears the splash settings and goes straight on to the game. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    @Before
    public void setUp() throws Exception {
        HostState.reset();
    }

    @Test
    public void splashGoesStraightToGameAndFinishes() {
        // The splash switch is on with an app id and a splash id, so the splash ad is expected to
        // be skipped even in its most ready case.
        AdCfgTo.curr = new AdCfgTo();
        AdCfgTo.curr.setAdAppId("a_local_app");
        AdCfgTo.curr.setAdSId("s_local_splash");
        AdCfgTo.curr.setAdSOnOff(true);

        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // ATSDK.inited was set false by reset(), so staying false shows that the splash did no ad
        // SDK set-up.
        assertFalse(ATSDK.inited);
    }
}
