/*
 * Runs the SDK end to end in a Robolectric test. A banner is pointed at a local ad server and
 * fetched, and the test waits until its listener reports event 2 (ad shown). It then clicks the
 * banner's first two views, opens ADActivity on a landing url and prints the url its WebView last
 * loaded. Finally it prints what the server recorded and stops the server.
 */
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvino.ad.ADActivity;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.impl.BannerViewImpl;
import com.lorvino.lib.net.Await;

import adserver.StandInAdServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The SDK as a host app uses it, under Robolectric (its host) against the stand-in ad server:
 * mvn -q test -Dtest=Example -Durl=https://example.org/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer(0);
        // Must be set before fetchAd, because AdEngine reads REQ_URL each time it sends a request.
        Gconstants.REQ_URL = server.reqUrl();

        Activity host = Robolectric.setupActivity(Activity.class);
        BannerViewImpl banner = new BannerViewImpl(host, "app", "banner");
        // A one-element array lets the listener lambda set the flag that Await.until polls.
        final boolean[] shown = {false};
        banner.setAdListener(event -> {
            System.out.println("ADEvent " + event.getType() + " " + Arrays.toString(event.getParas()));
            shown[0] |= event.getType() == 2;
        });
        host.setContentView(banner);
        banner.fetchAd();
        Await.until(() -> shown[0]);
        // In ADViewImpl the image is added first and the close button second, so these two clicks
        // hit the image and then the close button.
        ViewGroup adView = (ViewGroup) banner.getChildAt(0);
        adView.getChildAt(0).performClick();
        adView.getChildAt(1).performClick();

        // The -Durl system property replaces the default landing url.
        String url = System.getProperty("url", "https://example.org/");
        Intent intent = new Intent(host, ADActivity.class).putExtra("url", url);
        ADActivity page = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        // The cast relies on the delegate placing the WebView as the content view's second child.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(1);
        System.out.println("web page: " + Shadows.shadowOf(webView).getLastLoadedUrl());

        // Tracking requests are sent asynchronously, so the pause gives them time to reach the
        // server before its record is read.
        Thread.sleep(1000);
        System.out.println("the stand-in received: " + server.received());
        server.stop();
    }
}
