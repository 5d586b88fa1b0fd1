/*
 * Checks the terms and privacy pages under two locales. Each page is driven through its full
 * lifecycle, the URL its WebView loaded is read back, a tap on its title must finish it, and
 * destroying it must empty its container.
 */
package cn.cyrono.channel.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyrono.channel.R;
import com.unity3d.player.HostState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The terms and privacy pages show the page for the device language; the title closes them. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    @Before
    public void setUp() throws Exception {
        HostState.reset();
    }

    /** Opens the page, taps its title, checks it finishes and is torn down; returns the loaded URL. */
    private static String openAndClose(Class<? extends Activity> page, int titleId) {
        // setup() runs create, start and resume, so by now the page has built its WebView and
        // called loadUrl.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(page).setup();
        Activity a = c.get();
        FrameLayout box = a.findViewById(R.id.web_view_container);
        // The WebView is expected as the container's first child; getLastLoadedUrl is the URL
        // Robolectric's shadow recorded from loadUrl.
        String url = shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl();
        a.findViewById(titleId).performClick();
        // Finishing only marks the activity; the controller still has to drive pause, stop and
        // destroy below.
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The container must be empty after destroy, meaning the page removed its WebView itself.
        assertEquals(0, box.getChildCount());
        return url;
    }

    @Test
    public void otherLanguageLoadsOtherUrlsAndTitleCloses() {
        // This runs under Robolectric's default locale, which is not Chinese, so the pages without
        // the _cn suffix are expected.
        assertEquals("http://127.0.0.1:8080/terms.html",
                openAndClose(TermsActivity.class, R.id.text_terms_title));
        assertEquals("http://127.0.0.1:8080/privacy.html",
                openAndClose(PrivacyPolicyActivity.class, R.id.text_privacy_title));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLoadsCnUrls() {
        // Under zh-rCN both pages switch to their _cn variants.
        assertEquals("http://127.0.0.1:8080/terms_cn.html",
                openAndClose(TermsActivity.class, R.id.text_terms_title));
        assertEquals("http://127.0.0.1:8080/privacy_cn.html",
                openAndClose(PrivacyPolicyActivity.class, R.id.text_privacy_title));
    }
}
