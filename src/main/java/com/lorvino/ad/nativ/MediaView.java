package com.lorvino.ad.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a native video ad binds its video into.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
