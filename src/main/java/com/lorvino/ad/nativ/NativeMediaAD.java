/*
 * Requests native video ads for one ad space and returns them to a listener on the main thread.
 * loadAd sends the request through AdEngine. The response callback gathers the creatives of every
 * returned ad space and trims them to the requested count. post then moves the result to the main
 * thread. onLoaded wraps each creative in a MediaResponse, joins its video events to the listener,
 * hands the list to the host and only then starts preparing each video. A countdown runnable that
 * is rescheduled on the main handler updates each ad's remaining seconds while the ad plays.
 */
package com.lorvino.ad.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.ad.AdError;
import com.lorvino.comm.util.Logger;
import com.lorvino.lib.media.MediaResponse;
import com.lorvino.lib.net.AdEngine;
import com.lorvino.lib.net.RequestHelp;
import com.lorvino.lib.utils.DataConvertUtil;
import com.lorvino.lib.view.CountDownView;
import com.lorvino.lib.view.HVideoView;

import h.comm.protocol.ResponseEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Loads native video ads for an ad space; the listener hears them on the main thread.
 */
public class NativeMediaAD {

    /**
     * The host receives all of these callbacks through mainHandler, on the main thread, except
     * closeAd, which the close button's click handler calls directly.
     */
    public interface NativeMediaADListener {

        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError adError);

        void closeAd();

        void onADStatusChanged(NativeMediaADData nativeMediaADData);

        void onADError(AdError adError);

        void onADVideoLoaded(NativeMediaADData loadedMediaADData);

        void onADExposure(NativeMediaADData nativeMediaADData);

        void onADClicked(NativeMediaADData nativeMediaADData);
    }

    private final Context mContext;
    private final String mPosId;
    private final NativeMediaADListener mListener;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Asks for at most count ads: onADLoaded with them, then onADVideoLoaded for each as its video
     * is prepared; onNoAD or onADError otherwise.
     */
    public void loadAd(final int count) {
        // The request is sent asynchronously, and both callbacks below run off the main thread.
        AdEngine.getInstance().reqAd(RequestHelp.getAdRequest(mPosId).build(), new ResponseEngine(new ResponseEngine.OnResponseListener() {
            @Override
            public void onError(ByteString body, String message, int code) {
                Logger.e("load media ad error, message: " + message + "; code: " + code);
                // A transport or server error is handed on with its own code and message.
                post(new AdError(code, message), null);
            }

            @Override
            public void onComplete(ByteString body, String message) {
                List<ADResponse.Creative> creatives = new ArrayList<>();
                try {
                    // All ad spaces in the response are flattened into one list, keeping their
                    // order.
                    for (ADResponse.ADSpace space : ADResponse.ADAPTER.decode(body).adspace) {
                        creatives.addAll(space.creative);
                    }
                } catch (IOException e) {
                    // A body that cannot be decoded is reported as error -1 with the decoder's
                    // message.
                    post(new AdError(-1, e.getMessage()), null);
                    return;
                }
                // Keeps at most count creatives from the front. For example, with 3 creatives and
                // a count of 2 the first two are kept. A count of 0 gives an empty list, which
                // becomes onNoAD.
                post(null, creatives.subList(0, Math.min(count, creatives.size())));
            }
        }));
    }

    /**
     * Moves the outcome to the main thread. A non-null error is checked first, so creatives may be
     * null only when an error is passed.
     */
    private void post(final AdError error, final List<ADResponse.Creative> creatives) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    mListener.onADError(error);
                } else if (creatives.isEmpty()) {
                    // An empty result is reported as error 404 with the message "no ad", not
                    // through onADError.
                    mListener.onNoAD(new AdError(404, "no ad"));
                } else {
                    onLoaded(creatives);
                }
            }
        });
    }

    /**
     * Ads and creatives share indexes, so ads.get(i) is the ad built from creatives.get(i).
     */
    private void onLoaded(List<ADResponse.Creative> creatives) {
        List<MediaResponse> ads = new ArrayList<>();
        for (ADResponse.Creative creative : creatives) {
            MediaResponse ad = new MediaResponse(mContext);
            ad.setCreative(creative);
            ad.setJsonObject(DataConvertUtil.toJson(creative));
            join(ad);
            ads.add(ad);
        }
        // The host gets the whole list before any video source is set, so onADLoaded always comes
        // before any onADVideoLoaded.
        mListener.onADLoaded(new ArrayList<NativeMediaADData>(ads));
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).setDataSource(mContext, creatives.get(i).video_url);
        }
    }

    /**
     * Joins the ad's video to its media listener, its countdown and its close button.
     */
    private void join(final MediaResponse ad) {
        // Reposts itself every second while the ad is playing and has a countdown view. Once
        // playback stops or the view is missing, the chain ends.
        final Runnable countDown = new Runnable() {
            @Override
            public void run() {
                CountDownView view = ad.getTimeCountView();
                if (view != null && ad.isPlaying()) {
                    // Rounds the remaining milliseconds up to whole seconds. For example, a
                    // duration of 15000 at position 13200 leaves 1800 ms, and (1800 + 999) / 1000
                    // gives 2.
                    view.setSeconds((ad.getDuration() - ad.getCurrentPosition() + 999) / 1000);
                    mainHandler.postDelayed(this, 1000);
                }
            }
        };
        ad.getVideoView().setPlayListener(new HVideoView.PlayListener() {
            @Override
            public void onPrepared() {
                if (ad.getMediaListener() != null) {
                    ad.getMediaListener().onVideoReady(ad.getDuration());
                }
                // The ad's own media listener hears onVideoReady first, then the load listener
                // hears onADVideoLoaded.
                mListener.onADVideoLoaded(ad);
            }

            @Override
            public void onStart() {
                // The close button is wired only once playback starts, so a tap before the start
                // does not reach closeAd.
                if (ad.getCloseIv() != null) {
                    ad.getCloseIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.closeAd();
                        }
                    });
                }
                if (ad.getMediaListener() != null) {
                    ad.getMediaListener().onVideoStart();
                }
                // Removing first keeps a single countdown chain alive when onStart fires again,
                // for example after a pause.
                mainHandler.removeCallbacks(countDown);
                mainHandler.post(countDown);
            }

            @Override
            public void onCompletion() {
                // Stops the countdown so it does not tick past the end of the video.
                mainHandler.removeCallbacks(countDown);
                if (ad.getTimeCountView() != null) {
                    ad.keepOut();
                }
                if (ad.getMediaListener() != null) {
                    ad.getMediaListener().onVideoComplete();
                }
            }

            @Override
            public void onError(int what) {
                if (ad.getMediaListener() != null) {
                    // The player's error value becomes the AdError code.
                    ad.getMediaListener().onVideoError(new AdError(what, "video error"));
                }
            }
        });
    }
}
