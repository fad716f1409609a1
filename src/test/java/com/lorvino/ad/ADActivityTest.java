/*
 * Robolectric tests of ADActivity against a local StandInAdServer. An intent with a url extra
 * gives a web page under a bar, and one with ad_logo_url gives a landscape full-screen video ad
 * with a countdown. Each test starts a fresh server on a free port and points Gconstants.REQ_URL
 * at it. ShadowMediaPlayer reports every source as 3000 ms long with no preparation delay, so the
 * countdown is driven by idling the main looper.
 */
package com.lorvino.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvino.ad.nativ.MediaView;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.net.Await;
import com.lorvino.lib.view.CountDownView;
import com.lorvino.lib.view.HVideoView;

import adserver.StandInAdServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {

    private StandInAdServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, so base differs per test and is read back rather than fixed.
        server = new StandInAdServer(0);
        // REQ_URL is static and is set before any activity is built, so the ad request reaches
        // this server.
        Gconstants.REQ_URL = server.reqUrl();
        base = server.base();
        // The host's part: media info for the video urls that MediaPlayer is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        // Stopping after each test frees the port for the next.
        server.stop();
    }

    private ActivityController<ADActivity> launch(String name, String value) {
        // One extra is set per launch, and the tests use its name to choose between the web page
        // and the video page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class).putExtra(name, value);
        // setup() runs create, start, resume and visible, so the views exist when the test reads
        // them.
        return Robolectric.buildActivity(ADActivity.class, intent).setup();
    }

    @Test
    public void webPageShowsBarOverLoadedUrlAndFinishesOnBack() {
        ActivityController<ADActivity> controller = launch("url", base + "/landing");
        ADActivity activity = controller.get();
        // The layout is read by child index: in content, child 0 is the bar and child 1 the
        // WebView; in the bar, child 1 closes, child 2 holds the title and child 3 hides at full
        // progress.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) content.getChildAt(0);
        WebView webView = (WebView) content.getChildAt(1);
        assertEquals(48, bar.getLayoutParams().height);
        assertEquals(base + "/landing", shadowOf(webView).getLastLoadedUrl());

        // Calls the chrome client directly, as a WebView would when a title or progress arrives.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Landing");
        assertEquals("Landing", ((TextView) bar.getChildAt(2)).getText().toString());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getChildAt(3).getVisibility());

        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        // Drives the rest of the lifecycle so the next check can see the WebView destroyed along
        // with the activity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // A second launch checks that the back key, sent as a down then up pair, also finishes the
        // activity.
        ADActivity other = launch("url", base + "/landing").get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void videoPagePlaysTheAdFullScreenAndFinishesAtItsEnd() throws Exception {
        ADActivity activity = launch("ad_logo_url", base + "/files/logo.png").get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Checks the hide-navigation bit in the decor view's system UI flags.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        MediaView mediaView = (MediaView) container.getChildAt(0);
        // The views appear after network work, so this waits until the container holds the logo
        // image as child 1 and the MediaView has four children, with the video at 0 and the
        // countdown at 1.
        Await.until(() -> container.getChildCount() == 2 && mediaView.getChildCount() == 4);
        assertNotNull(((ImageView) container.getChildAt(1)).getDrawable());
        HVideoView video = (HVideoView) mediaView.getChildAt(0);
        CountDownView countDown = (CountDownView) mediaView.getChildAt(1);
        assertTrue(video.isPlaying());
        assertEquals("3", countDown.getText().toString());

        // Of the 3000 ms clip, 1000 ms leaves "2"; a further 2100 ms, 3100 in all, passes the
        // clip's end and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
    }
}
