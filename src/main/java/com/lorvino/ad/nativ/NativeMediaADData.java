/*
 * Describes a native video ad to the host app. Along with the text and app details it shares with
 * NativeADDataRef, it covers binding the video into a MediaView and controlling playback, volume
 * and configuration changes. It also has a media listener for playback events.
 */
package com.lorvino.ad.nativ;

import android.content.res.Configuration;
import android.view.View;

/**
 * A native video ad as the host app gets it.
 */
public interface NativeMediaADData {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    /**
     * Unlike NativeADDataRef, exposure and click take only the view, with no size or touch
     * coordinates.
     */
    void onExposured(View view);

    void onClicked(View view);

    int getAPPStatus();

    int getProgress();

    long getDownloadCount();

    int getAPPScore();

    double getAPPPrice();

    boolean equalsAdData(NativeMediaADData nativeADDataRef);

    boolean isVideoAD();

    /**
     * isFullScreen chooses how the video is shown inside the given container.
     */
    void bindView(MediaView container, boolean isFullScreen);

    void destroy();

    void setMediaListener(MediaListener listener);

    void preLoadVideo();

    boolean isVideoLoaded();

    void play();

    /**
     * visiblePercent is how much of the view is visible at the time of the call.
     */
    void onScroll(int visiblePercent, View view);

    void stop();

    boolean isPlaying();

    /**
     * Duration and position are read by NativeMediaAD's countdown in milliseconds, and the
     * countdown divides their difference by 1000 to get seconds.
     */
    int getDuration();

    int getCurrentPosition();

    void onConfigurationChanged(Configuration configuration);

    void resume();

    void setVolumeOn(boolean on);
}
