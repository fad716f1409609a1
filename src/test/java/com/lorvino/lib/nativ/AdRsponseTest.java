/*
 * Robolectric tests of AdRsponse, built from creatives that the local StandInAdServer returns for
 * space native. setUp posts a wire-encoded ADRequest through AdEngine's client synchronously and
 * decodes the creatives of the first ad space, and ad() wraps one creative with its JSON form.
 * Tests check the getters; that exposure and click fill and send tracking urls; that a click opens
 * ADActivity; and that download creatives queue the APK with DownloadManager, whose queue is read
 * back through a query cursor.
 */
package com.lorvino.lib.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.hh.ad.webapp.dto.ADRequest;
import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.ad.ADActivity;
import com.lorvino.lib.net.AdEngine;
import com.lorvino.lib.net.Await;
import com.lorvino.lib.net.RequestHelp;
import com.lorvino.lib.utils.DataConvertUtil;

import adserver.StandInAdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRsponseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInAdServer server;
    private String base;
    private List<ADResponse.Creative> creatives;

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer(0);
        base = server.base();
        // The media type is null; the body is the ADRequest wire bytes, which the server decodes
        // to find adspace_id.
        Request request = new Request.Builder().url(server.reqUrl()).post(RequestBody.create(null,
                ADRequest.ADAPTER.encode(RequestHelp.getAdRequest("native").build()))).build();
        // execute() blocks this thread, so setup needs no Await.
        byte[] body = AdEngine.getInstance().getClient().newCall(request).execute().body().bytes();
        // Only index 0 is read, since the server puts at most one ad space in a response.
        creatives = ADResponse.ADAPTER.decode(body).adspace.get(0).creative;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdRsponse ad(ADResponse.Creative creative) {
        // The JSON made by DataConvertUtil feeds the getters, and the creative object is passed
        // alongside it.
        return new AdRsponse(DataConvertUtil.toJson(creative), creative, app, "native");
    }

    private List<String> queued() {
        // A query with no filter lists every queued download, and each row's COLUMN_URI is
        // collected in order.
        Cursor cursor = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        List<String> uris = new ArrayList<>();
        while (cursor.moveToNext()) {
            uris.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        return uris;
    }

    @Test
    public void gettersReadTheJson() throws Exception {
        AdRsponse ad = ad(creatives.get(0));
        assertEquals("Lorvino Garden", ad.getTitle());
        assertEquals("Grow your own garden", ad.getDesc());
        assertEquals(base + "/files/logo.png", ad.getIconUrl());
        assertEquals(base + "/files/banner.png", ad.getImgUrl());
        assertFalse(ad.isAPP());
        // is_app given as the string "2" reads as an app.
        assertTrue(new AdRsponse(new JSONObject("{\"is_app\":\"2\"}"), null, app, "native").isAPP());
        // An empty JSON object gives an empty title rather than null.
        assertEquals("", new AdRsponse(new JSONObject(), null, app, "native").getTitle());
    }

    @Test
    public void exposureSendsFilledImpressions() throws Exception {
        // Exposure at 300 x 40, yet the awaited impression url carries w=-999.
        ad(creatives.get(0)).onExposured(new View(app), 300, 40);
        Await.until(() -> server.received().contains("/track/impression?pos=native&w=-999"));
    }

    @Test
    public void clickSendsFilledClickUrlsAndOpensLandingPage() throws Exception {
        AdRsponse ad = ad(creatives.get(0));
        ad.onExposured(new View(app), 300, 40);
        // A click at down (1,2) and up (3,4) after a 300 x 40 exposure; the awaited url holds
        // dx=1, uy=4, rw=320 and the exposure's w=300 and h=40.
        ad.onClicked(new View(app), 1, 2, 3, 4);
        Await.until(() -> server.received().contains("/track/click?dx=1&uy=4&rw=320&w=300&h=40"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), started.getComponent().getClassName());
        // Curly braces in the landing url come back as %7B and %7D.
        assertEquals(base + "/landing?from=%7Bnative%7D", started.getStringExtra("url"));
    }

    @Test
    public void directDownloadQueuesTheUrlAtOnce() throws Exception {
        // Copies the second creative with eAdProvider 1 and one event of type 2 that points at the
        // APK.
        ADResponse.Creative creative = creatives.get(1).newBuilder().eAdProvider(1)
                .event(Collections.singletonList(new ADResponse.ADEvent(2, base + "/files/app.apk"))).build();
        ad(creative).onClicked(new View(app), 1, 2, 3, 4);
        // Checked at once with no wait, so the url is already queued when onClicked returns.
        assertEquals(Collections.singletonList(base + "/files/app.apk"), queued());
        // The download tracking url carries clickId as it stands, with action 5 and dx 1.
        Await.until(() -> server.received().contains("/track/download?click=clickId&action=5&dx=1"));
    }

    @Test
    public void providerTwoFetchesClickDataQueuesRealLinkOnce() throws Exception {
        AdRsponse ad = ad(creatives.get(1));
        // The second creative is used unchanged: the awaited download url carries click-1, the
        // click id from the server's first /clickdata answer, and the APK is queued.
        ad.onClicked(new View(app), 1, 2, 3, 4);
        Await.until(() -> server.received().contains("/track/download?click=click-1&action=5&dx=1"));
        assertEquals(Collections.singletonList(base + "/files/app.apk"), queued());

        // A second click sends click tracking again, two in all, but the checks below show no
        // second download: one queued url, one download track and no click-2.
        ad.onClicked(new View(app), 1, 2, 3, 4);
        Await.until(() -> Collections.frequency(server.received(), "/track/click?pos=native-app") == 2);
        // The sleep gives a second download time to appear before the counts.
        Thread.sleep(500);
        assertEquals(1, queued().size());
        assertEquals(1, server.received().stream().filter(url -> url.startsWith("/track/download")).count());
        assertFalse(server.received().contains("/track/download?click=click-2&action=5&dx=1"));
    }
}
