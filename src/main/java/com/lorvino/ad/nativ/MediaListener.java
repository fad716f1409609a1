package com.lorvino.ad.nativ;

import com.lorvino.ad.AdError;

/**
 * Playback of a native video ad, as its host hears it.
 */
public interface MediaListener {

    void onVideoReady(long duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError adError);

    void onReplayButtonClicked();

    void onADButtonClicked();

    void onFullScreenChanged(boolean isChange);
}
