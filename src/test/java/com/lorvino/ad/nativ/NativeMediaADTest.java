/*
 * Robolectric tests of NativeMediaAD loading from a local StandInAdServer and of the
 * NativeMediaADData it hands back. The listener only records into lists: loaded ads, ads whose
 * video loaded, and no-ad errors. Each MediaPlayer shadow is captured as it is created so that its
 * volume can be read. Tests wait with Await.until, which idles the main looper while network
 * threads run.
 */
package com.lorvino.ad.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorvino.ad.AdError;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.net.Await;

import adserver.StandInAdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NativeMediaADTest {

    private StandInAdServer server;
    /**
     * One plain activity per test instance gives NativeMediaAD its context and hosts the
     * MediaView.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<NativeMediaADData> loaded = new ArrayList<>();
    private final List<NativeMediaADData> videoLoaded = new ArrayList<>();
    private final List<AdError> noAd = new ArrayList<>();
    /**
     * Filled by the create listener from setUp in creation order, so index 0 is the first player
     * made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Only three callbacks record anything; the rest are empty because no test checks them.
     */
    private final NativeMediaAD.NativeMediaADListener listener = new NativeMediaAD.NativeMediaADListener() {
        public void onADLoaded(List<NativeMediaADData> list) {
            loaded.addAll(list);
        }

        public void onNoAD(AdError adError) {
            noAd.add(adError);
        }

        public void closeAd() {
        }

        public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
        }

        public void onADError(AdError adError) {
        }

        public void onADVideoLoaded(NativeMediaADData loadedMediaADData) {
            videoLoaded.add(loadedMediaADData);
        }

        public void onADExposure(NativeMediaADData nativeMediaADData) {
        }

        public void onADClicked(NativeMediaADData nativeMediaADData) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer(0);
        Gconstants.REQ_URL = server.reqUrl();
        // Every source reports 3000 ms with no preparation delay, which the duration and progress
        // checks below rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadedAdsCarryTheCreativesAndControlTheirVideo() throws Exception {
        new NativeMediaAD(activity, "app", "native", listener).loadAd(10);
        // Waits for two onADVideoLoaded calls, and reads the loaded list only after that.
        Await.until(() -> videoLoaded.size() == 2);
        assertEquals("Lorvino Garden", loaded.get(0).getTitle());
        assertEquals("Play chess offline", loaded.get(1).getDesc());
        assertTrue(loaded.get(1).getIconUrl().endsWith("/files/logo.png"));
        assertTrue(loaded.get(1).getImgUrl().endsWith("/files/banner.png"));

        NativeMediaADData ad = loaded.get(0);
        MediaView mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
        // The ad's video is bound to this MediaView before play(); false is passed as the second
        // argument as it stands.
        ad.bindView(mediaView, false);
        ad.play();
        assertTrue(ad.isPlaying());
        assertEquals(3000, ad.getDuration());
        // Idling 1500 ms of the 3000 ms clip gives position 1500 and progress 50, since 1500 of
        // 3000 is half.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, ad.getCurrentPosition());
        assertEquals(50, ad.getProgress());
        ad.stop();
        assertFalse(ad.isPlaying());
        ad.resume();
        assertTrue(ad.isPlaying());
        ad.setVolumeOn(false);
        // Muting shows on the shadow of the first player created, compared with zero tolerance.
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
    }

    @Test
    public void unknownAdSpaceGivesNoAd() throws Exception {
        // The server has no ad space with id nobody, so its response has none and onNoAD is
        // expected exactly once.
        new NativeMediaAD(activity, "app", "nobody", listener).loadAd(1);
        Await.until(() -> noAd.size() == 1);
        assertTrue(loaded.isEmpty());
    }
}
