/*
 * Checks that GameApplication.onCreate keeps the application as the static context, stamps
 * Initer.startGameTime with the current wall-clock time, and copies the manifest's umChannel
 * meta-data into ChannelHolder.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.cyrono.analytics.Initer;
import cn.cyrono.gameframework.ChannelHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GameApplication sets the app context, the start time and the channel holder. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void onCreateSetsContextStartTimeAndUmChannel() throws Exception {
        HostState.reset();
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // The channel comes from manifest meta-data, so it is planted in Robolectric's package
        // info before onCreate runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("umChannel", "um_store");
        // Both statics are cleared first so the assertions can pass only if onCreate set them;
        // before bounds the start time from below and the second currentTimeMillis call bounds it
        // from above.
        GameApplication.context = null;
        Initer.startGameTime = 0;
        long before = System.currentTimeMillis();

        app.onCreate();

        assertSame(app, GameApplication.context);
        assertTrue(Initer.startGameTime >= before && Initer.startGameTime <= System.currentTimeMillis());
        assertEquals("um_store", ChannelHolder.getChannel());
    }
}
