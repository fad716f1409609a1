package com.lorvino.comm.pi;

import android.view.View;

import com.lorvino.comm.listener.ADListener;

/**
 * A banner as the host app uses it.
 */
public interface BVI {

    void fetchAd();

    void setAdListener(ADListener adlistener);

    View getView();

    void setRefresh(int refresh);

    void setRollAnimation(int animation);

    void setShowCloseButton(boolean isShow);

    void destroy();
}
