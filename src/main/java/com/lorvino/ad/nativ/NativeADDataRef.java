/*
 * Describes what a host reads from a native ad: its text, images and app details. It also has the
 * calls that report the ad's exposure and clicks.
 */
package com.lorvino.ad.nativ;

import android.view.View;

/**
 * A native ad as the host app gets it.
 */
public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isAPP();

    /**
     * Takes the size the ad was shown at, which lets the caller report the real width and height.
     */
    void onExposured(View view, int width, int height);

    /**
     * Takes a touch's down point (x, y) and then its up point (x1, y1), in the order ADViewImpl
     * passes them.
     */
    void onClicked(View view, int x, int y, int x1, int y1);

    int getAPPStatus();

    int getProgress();

    long getDownloadCount();

    int getAPPScore();

    double getAPPPrice();

    boolean equalsAdData(NativeADDataRef nativeADDataRef);
}
