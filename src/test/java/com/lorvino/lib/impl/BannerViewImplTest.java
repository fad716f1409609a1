/*
 * Robolectric tests of BannerViewImpl showing a banner from a local StandInAdServer, sending
 * impression, click and close tracking, and reporting errors. Every ADEvent the banner sends is
 * kept in a list, and tests find events by type number and wait for them, and for the tracking
 * paths the server records, with Await.until. fetchAndShow is the shared first step and returns
 * once an event of type 2 has arrived.
 */
package com.lorvino.lib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvino.ad.ADActivity;
import com.lorvino.comm.listener.ADEvent;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.net.Await;

import adserver.StandInAdServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerViewImplTest {

    private StandInAdServer server;
    /**
     * CopyOnWriteArrayList lets hasEvent and the stream filters iterate while the listener adds,
     * without ConcurrentModificationException.
     */
    private final List<ADEvent> events = new CopyOnWriteArrayList<>();
    private BannerViewImpl banner;

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer(0);
        Gconstants.REQ_URL = server.reqUrl();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Ad space banner is the id the server looks up in its ad data.
        banner = new BannerViewImpl(activity, "app", "banner");
        banner.setAdListener(events::add);
        activity.setContentView(banner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ViewGroup adView() {
        // The banner's only child holds the ad, with the image at index 0 and the close button at
        // index 1.
        return (ViewGroup) banner.getChildAt(0);
    }

    private void fetchAndShow() throws Exception {
        banner.fetchAd();
        Await.until(() -> hasEvent(2));
    }

    private boolean hasEvent(int type) {
        for (ADEvent event : events) {
            if (event.getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fetchAdShowsTheImageWithCloseButtonAndSendsImpressions() throws Exception {
        fetchAndShow();
        assertNotNull(((ImageView) adView().getChildAt(0)).getDrawable());
        assertEquals(View.VISIBLE, adView().getChildAt(1).getVisibility());
        // Impression tracking goes over the network, so it is awaited rather than checked at once.
        Await.until(() -> server.received().contains("/track/impression?pos=banner"));
    }

    @Test
    public void unknownAdSpaceReports404AndClosedPortReportsMinusOne() throws Exception {
        // A second banner on the same context asks for an unknown space, and the test expects
        // event type 1 carrying 404 as its first para.
        BannerViewImpl unknown = new BannerViewImpl(banner.getContext(), "app", "nobody");
        unknown.setAdListener(events::add);
        unknown.fetchAd();
        Await.until(() -> events.size() == 1);
        assertEquals(1, events.get(0).getType());
        assertEquals(404, events.get(0).getParas()[0]);

        // With the server stopped the request fails with no HTTP status, and the test expects -1
        // in its place.
        server.stop();
        banner.fetchAd();
        Await.until(() -> events.size() == 2);
        assertEquals(1, events.get(1).getType());
        assertEquals(-1, events.get(1).getParas()[0]);
    }

    @Test
    public void clickSendsFilledClickUrlsReportsFiveAndOpensLandingPage() throws Exception {
        fetchAndShow();
        long now = SystemClock.uptimeMillis();
        // Down at (10,20) and up 50 ms later at (12,22); these are the dx, dy, ux and uy awaited
        // in the click url.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 22, 0));
        Await.until(() -> hasEvent(5));
        Await.until(() -> server.received().contains("/track/click?dx=10&dy=20&ux=12&uy=22&rw=320&rh=50&w=320&h=50"));

        // getNextStartedActivity removes the intent it returns, so it is read once after the
        // click.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), started.getComponent().getClassName());
        // The square brackets in the landing url come back percent-encoded as %5B and %5D.
        assertEquals(server.base() + "/landing?from=%5Bbanner%5D",
                started.getStringExtra("url"));
    }

    @Test
    public void closeAfterRefreshEmptiesBannerAndSendsOnlyTheLastCloseUrls() throws Exception {
        fetchAndShow();
        // After setRefresh(30) the banner fetches again, so the wait below needs a second type-2
        // event.
        banner.setRefresh(30);
        Await.until(() -> events.stream().filter(event -> event.getType() == 2).count() == 2);
        adView().getChildAt(1).performClick();
        assertEquals(0, banner.getChildCount());
        assertTrue(hasEvent(4));
        // The expected close url has close=1 and every coordinate 0.
        String close = "/track/close?close=1&dx=0&dy=0&ux=0&uy=0";
        Await.until(() -> server.received().contains(close));
        // The sleep lets a duplicate close request arrive before counting, so a count of exactly
        // one shows a single set of close urls went out.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.received(), close));
        // Closing must not be tracked as a click, so no received path may start with /track/click.
        for (String url : server.received()) {
            assertFalse(url, url.startsWith("/track/click"));
        }
    }

    @Test
    public void hiddenCloseButtonStaysHiddenAndDestroyEmpties() throws Exception {
        // Set before fetching, with no event sent; the check after the fetch shows the button
        // stays hidden for the ad shown later.
        banner.setShowCloseButton(false);
        assertTrue(events.isEmpty());
        fetchAndShow();
        assertEquals(View.GONE, adView().getChildAt(1).getVisibility());
        // destroy() leaves the banner with no children.
        banner.destroy();
        assertEquals(0, banner.getChildCount());
    }
}
