/*
 * Shows a banner ad: an image view with a 20 dp close button in its top-end corner. The close
 * button stays hidden until an image has loaded. dispatchTouchEvent records each touch's down and
 * up points before the children see them, so the image's click handler reports this touch's
 * coordinates. setImageData loads the first creative's image. On success it stores the ad, sends
 * its impressions and reports event 2, and after that clicks report event 5. setAdListener must be
 * called before an image loads or the image is clicked, because the listener is used without a
 * null check.
 */
package com.lorvino.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.comm.listener.ADEvent;
import com.lorvino.comm.listener.ADListener;
import com.lorvino.comm.util.Logger;
import com.lorvino.comm.util.UIUtil;
import com.lorvino.lib.impl.BannerViewImpl;
import com.lorvino.lib.nativ.AdRsponse;
import com.lorvino.lib.net.ImageRequest;
import com.lorvino.lib.utils.DataConvertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The banner's view: the creative's image with a close button at its top right.
 */
public class ADViewImpl extends FrameLayout {

    /**
     * The last touch on the banner, in its own coordinates.
     */
    public int downX, downY, upX, upY;

    /**
     * The image is added first, so it is child 0.
     */
    private ImageView imageView;
    /**
     * The close button is added second, so it is child 1.
     */
    private ImageView closeView;
    /**
     * The close button's visibility is requested before an ad loads and applied once it has
     * loaded.
     */
    private boolean showClose = true;
    private ADListener mListener;
    private BannerViewImpl mBanner;
    /**
     * Null until an image has loaded. Clicks and close-button visibility changes both wait on it.
     */
    private AdRsponse mAdRsponse;

    public ADViewImpl(Context context, int adType, String posId) {
        super(context);
        imageView = new ImageView(context);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before the image has loaded does nothing and reports no event.
                if (mAdRsponse != null) {
                    mAdRsponse.onClicked(view, downX, downY, upX, upY);
                    mListener.onADEvent(new ADEvent(5));
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        closeView = new ImageView(context);
        try {
            // Reads the close icon from the app's assets. If the asset cannot be read, the error
            // is printed and the button has no image.
            InputStream is = context.getAssets().open("close.png");
            closeView.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeView.setVisibility(GONE);
        int size = UIUtil.toPx(context, 20);
        // 20 dp square, pinned to the top-end corner above the image.
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public View getView() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are recorded before super dispatches, so the click that fires on ACTION_UP
        // already sees this touch's up point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) ev.getX();
            upY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the first creative's image, then sends its impressions and reports event 2.
     */
    public void setImageData(List<ADResponse.Creative> creatives, boolean isBanner, String posId, String s, boolean b) {
        // With no creatives nothing is shown and no event is reported.
        if (creatives.isEmpty()) {
            return;
        }
        // Only the first creative is used, and any others are ignored.
        ADResponse.Creative creative = creatives.get(0);
        final AdRsponse ad = new AdRsponse(DataConvertUtil.toJson(creative), creative, getContext(), posId);
        ImageRequest.loadImage(imageView, ad.getImgUrl(), new ImageRequest.ImageCallBack() {
            @Override
            public void succeed(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // The ad is stored only after its image has loaded, which is what enables clicks
                // and the close button.
                mAdRsponse = ad;
                closeView.setVisibility(showClose ? VISIBLE : GONE);
                // Exposure is reported with the bitmap's own pixel size.
                ad.onExposured(imageView, bitmap.getWidth(), bitmap.getHeight());
                mListener.onADEvent(new ADEvent(2));
            }

            @Override
            public void failed(String requestEr) {
                // A failed image is only logged, so the listener never hears event 2.
                Logger.e("banner image failed: " + requestEr);
            }
        });
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setCloseViewVisible(boolean visible) {
        // When no ad has loaded yet, only the flag is stored, and succeed applies it later.
        showClose = visible;
        if (mAdRsponse != null) {
            closeView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setAdListener(ADListener listener) {
        mListener = listener;
    }

    public void setBannerInstance(BannerViewImpl banner) {
        mBanner = banner;
    }
}
