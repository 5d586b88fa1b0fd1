/*
 * Walks a first launch end to end. The entry screen, opened by a launcher intent, shows the
 * consent panel, and Enter loads the ad config and starts the game screen. The game screen is then
 * built from that same intent and must place mUnityPlayer's view in its view_u3d container.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.cyrono.gameframework.ad.AdCfgTo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts as a new user would, through consent into the game screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        HostState.reset();
    }

    @Test
    public void firstLaunchAsksConsentThenEnterOpensTheGame() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent on a fresh task, so the entry screen is the task root and does not
        // finish at once.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();

        assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_pv).getVisibility());
        TextView tips = entry.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The tips text holds exactly two clickable spans, the links to the terms and privacy
        // pages.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // These are the default-locale labels.
        assertEquals("Enter", ((Button) entry.findViewById(R.id.btn_enter)).getText().toString());
        assertEquals("Exit", ((Button) entry.findViewById(R.id.btn_exit)).getText().toString());

        entry.findViewById(R.id.btn_enter).performClick();

        // Checked right after the click with no waiting: the default adUrl meta-data holds the
        // config inline, so loading it needs no network.
        assertNotNull(AdCfgTo.curr);
        assertEquals("a_local_app", AdCfgTo.curr.getAdAppId());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        ViewGroup container = game.findViewById(R.id.view_u3d);
        // The player's view must be the container's first child.
        assertEquals(game.mUnityPlayer.getView(), container.getChildAt(0));
    }
}
