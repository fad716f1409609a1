/*
 * Adapts one video ad to the native media ad interface by wrapping a single HVideoView. The text
 * getters read keys from a JSON object supplied through setJsonObject. bindView builds the overlay
 * inside a MediaView: the full-size video, then a countdown and a hidden close icon sharing one
 * corner, then an ad logo that loads asynchronously, and finally orientation handling. setCreative
 * must be called before bindView because the logo step reads the creative. Playback and volume
 * calls go straight to the video view, and keepOut swaps the countdown for the close icon once
 * bindView has created both.
 */
package com.lorvino.lib.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.ad.nativ.MediaListener;
import com.lorvino.ad.nativ.MediaView;
import com.lorvino.ad.nativ.NativeMediaADData;
import com.lorvino.comm.listener.ADListener;
import com.lorvino.comm.util.UIUtil;
import com.lorvino.lib.nativ.AdRsponse;
import com.lorvino.lib.net.ImageRequest;
import com.lorvino.lib.view.CountDownView;
import com.lorvino.lib.view.HVideoView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaResponse implements NativeMediaADData {

    /**
     * Created once in the constructor and reused by every playback call; bindView places it in the
     * container.
     */
    private HVideoView videoView;

    /**
     * Set by setJsonObject; each text getter reads one key from it and falls back to an empty
     * string on JSONException.
     */
    private JSONObject jsonObject;

    private ADListener adListener;
    private MediaView mMediaView;
    private MediaListener mMediaListener;
    private Context mContext;
    /**
     * Must be set before bindView, since addAdLogo reads its admark field.
     */
    private ADResponse.Creative mCreative;
    private CountDownView countDownView;
    private long progress;
    private ImageView closeIv;

    public MediaResponse(Context context) {
        mContext = context;
        videoView = new HVideoView(context);
        // These WRAP_CONTENT params are replaced when addVideoView adds the view with MATCH_PARENT
        // params.
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setDataSource(Context context, String url) {
        videoView.setDataSource(context, Uri.parse(url));
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public HVideoView getVideoView() {
        return videoView;
    }

    @Override
    public String getTitle() {
        String rs = "";
        try {
            rs = jsonObject.getString(AdRsponse.TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getDesc() {
        String rs = "";
        try {
            rs = jsonObject.getString(AdRsponse.DESCRIPTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getIconUrl() {
        String rs = "";
        try {
            rs = jsonObject.getString(AdRsponse.ICON_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getImgUrl() {
        String rs = "";
        try {
            rs = jsonObject.getString(AdRsponse.IMAGE_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public boolean isAPP() {
        return false;
    }

    @Override
    public void onExposured(View view) {
    }

    @Override
    public void onClicked(View view) {
    }

    @Override
    public int getAPPStatus() {
        return 0;
    }

    // Playback progress as a percentage of the total duration
    @Override
    public int getProgress() {
        // Multiplying by 100f first makes the division floating-point, so a position of 15000 in a
        // duration of 60000 gives 100 × 15000 / 60000 = 25 rather than truncating to 0. With a
        // duration of 0 the float division yields infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        return (int) (100f * videoView.getCurrentPosition() / getDuration());
    }

    @Override
    public long getDownloadCount() {
        return 0;
    }

    @Override
    public int getAPPScore() {
        return 0;
    }

    @Override
    public double getAPPPrice() {
        return 0;
    }

    @Override
    public boolean equalsAdData(NativeMediaADData nativeADDataRef) {
        return false;
    }

    @Override
    public boolean isVideoAD() {
        return false;
    }

    @Override
    public void bindView(MediaView container, boolean isFullScreen) {
        // Kept in a field because the logo callback adds its view later, after bindView has
        // returned.
        mMediaView = container;

        // FrameLayout draws children in the order they are added, so the video goes in first and
        // the countdown, close icon and logo appear above it.
        addVideoView(container);

        addTimeCount(container);

        addAdLogo();

        rotationView();
    }

    public void setCreative(ADResponse.Creative mCreative) {
        this.mCreative = mCreative;
    }

    /**
     * Portrait only rotates the video by 90 degrees. Landscape instead fits the video to the
     * screen's pixel size.
     */
    private void rotationView() {
        if (isPortrait()) {
            videoView.setRotation(90);
        } else {
            videoView.adaptVideoSize(UIUtil.getWidthPixels(mContext), UIUtil.getHeightPixels(mContext));
        }
    }

    private void addAdLogo() {
        final ImageView adLogoIm = new ImageView(mContext);
        final FrameLayout.LayoutParams adLogoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // An empty or null admark falls back to a built-in logo image.
        String url = mCreative.admark;
        if (TextUtils.isEmpty(url)) {
            url = "https://ads.example/static/image/tsa_ad_logo.png";
        }

        // Portrait puts the logo in the bottom-start corner, landscape in the bottom-end corner,
        // opposite the countdown in portrait.
        if (isPortrait()) {
            adLogoLp.gravity = Gravity.BOTTOM | Gravity.START;
        } else {
            adLogoLp.gravity = Gravity.BOTTOM | Gravity.END;
        }

        // The logo is added only in succeed, so a failed load shows no logo. Because loading is
        // asynchronous, the logo joins the container after the other children and draws on top of
        // them.
        ImageRequest.loadImage(adLogoIm, url, new ImageRequest.ImageCallBack() {
            @Override
            public void succeed(Bitmap bitmap) {
                adLogoIm.setImageBitmap(bitmap);
                if (isPortrait()) {
                    // Shift the rotated logo so it stays inside the corner
                    adLogoIm.setRotation(90);
                    int biw = bitmap.getWidth();
                    int bih = bitmap.getHeight();
                    // Rotation turns the view around its centre without changing its layout box,
                    // so the margins shift the box to keep the turned image near the corner. A
                    // 60×20 bitmap gives leftMargin 20/2 − 60/2 = −20 and bottomMargin 60/2 = 30.
                    adLogoLp.leftMargin = bih / 2 - biw / 2;
                    adLogoLp.bottomMargin = biw / 2;
                }
                mMediaView.addView(adLogoIm, adLogoLp);
            }

            @Override
            public void failed(String requestEr) {
            }
        });
    }

    public CountDownView getTimeCountView() {
        return countDownView;
    }

    private void addTimeCount(MediaView container) {
        // One params object serves both views, so the countdown and close icon fill the same 30 dp
        // square in the same corner. Only one of them is visible at a time.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(UIUtil.toPx(mContext, 30), UIUtil.toPx(mContext, 30));

        closeIv = new ImageView(mContext);
        closeIv.setImageBitmap(getCloseBitmap());
        // Stays hidden until keepOut reveals it.
        closeIv.setVisibility(View.GONE);

        countDownView = new CountDownView(mContext);
        if (isPortrait()) {
            fl.gravity = Gravity.BOTTOM | Gravity.END;
            // Only the countdown is rotated in portrait; the close icon keeps its normal
            // orientation.
            countDownView.setRotation(90);
        } else {
            fl.gravity = Gravity.TOP | Gravity.END;
        }

        container.addView(countDownView, fl);
        container.addView(closeIv, fl);
    }

    /**
     * Needs bindView to have run first, since both views are created in addTimeCount and are null
     * before then.
     */
    public void keepOut() {
        countDownView.setVisibility(View.GONE);
        closeIv.setVisibility(View.VISIBLE);
    }

    public ImageView getCloseIv() {
        return closeIv;
    }

    private void addVideoView(MediaView container) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity= Gravity.CENTER;
        container.addView(videoView, fl);
    }

    public MediaListener getMediaListener() {
        return mMediaListener;
    }

    /**
     * Reads close.png from the app's assets and returns null after an IOException, leaving the
     * close icon blank.
     */
    private Bitmap getCloseBitmap() {
        Bitmap bm = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open("close.png");
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    public void destroy() {
        // Releases the player; nothing here rebuilds it, so further playback calls after destroy
        // go to a released view.
        videoView.release();
    }

    @Override
    public void setMediaListener(MediaListener listener) {
        mMediaListener = listener;
    }

    @Override
    public void preLoadVideo() {

    }

    @Override
    public boolean isVideoLoaded() {
        return false;
    }

    @Override
    public void play() {
        videoView.play();
    }

    @Override
    public void onScroll(int visiblePercent, View view) {

    }

    @Override
    public void stop() {
        videoView.stop();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void resume() {
        // Resuming simply calls play again, the same as play().
        videoView.play();
    }

    @Override
    public void setVolumeOn(boolean on) {
        if (!on)
            videoView.soundOff();
        else
            videoView.soundOn();
    }

    /**
     * Only an Activity context can report a requested orientation; any other context counts as
     * landscape. Besides both portrait constants, SCREEN_ORIENTATION_UNSPECIFIED is also treated
     * as portrait.
     */
    private boolean isPortrait() {
        boolean isPor = false;
        if (mContext instanceof Activity) {
            int orientation = ((Activity) mContext).getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                isPor = true;
            }
        }
        return isPor;
    }
}
