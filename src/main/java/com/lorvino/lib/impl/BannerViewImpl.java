/*
 * Shows one banner ad inside a full-width frame. The constructor adds a horizontally centered
 * ADViewImpl child, fetchAd requests ads for the banner id through AdEngine, and setData hands
 * each ad space in the decoded response to that child. setData also collects the click URLs of the
 * creatives. When the child's close button fires closeBanner, the URLs carrying the close macro
 * are posted with the macro filled in. mListener is used by the fetch callbacks and closeBanner,
 * and setData passes it on to the child.
 */
package com.lorvino.lib.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.comm.listener.ADEvent;
import com.lorvino.comm.listener.ADListener;
import com.lorvino.comm.pi.BVI;
import com.lorvino.comm.util.Logger;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.net.AdEngine;
import com.lorvino.lib.net.PostUtil;
import com.lorvino.lib.net.RequestHelp;
import com.lorvino.lib.view.ADViewImpl;

import h.comm.protocol.ResponseEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class BannerViewImpl extends FrameLayout implements BVI {

    private String mAppId;
    private String mBannerId;
    private Context mContext;
    private ADListener mListener;
    private ADViewImpl iadView;
    /**
     * Emptied by onComplete only when a response contains ads, then filled by setData. Only
     * closeBanner reads it.
     */
    private List<String> clickList;

    public BannerViewImpl(Context context, String appId, String bannerId) {
        super(context);
        mContext = context;
        mAppId = appId;
        mBannerId = bannerId;

        // The child is created once here. Later fetches update it through setData and never add
        // another view.
        iadView = new ADViewImpl(context, 1, bannerId);
        clickList = new ArrayList<>();

        // Full width, with the height wrapping the ad. The child is centered horizontally inside.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        //如果广告重复展示，先移除所有的布局
        if (getChildCount() > 0) {
            removeAllViews();
        }

        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(iadView.getView(), params);

        // The close button belongs to the child, and a click on it runs this frame's closeBanner.
        iadView.setCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBanner();// 关闭
            }
        });
    }

    /**
     * setAdListener must be called before fetchAd, because both callbacks use mListener without a
     * null check. A request error reports event 1 with -1, and an empty response reports event 1
     * with 404. A decode failure reports event 1 with -1 too.
     */
    @Override
    public void fetchAd() {
        AdEngine.getInstance().reqAd(RequestHelp.getAdRequest(mBannerId).build(), new ResponseEngine(new ResponseEngine.OnResponseListener() {
            @Override
            public void onError(ByteString body, String message, int code) {
                mListener.onADEvent(new ADEvent(1, new Integer[]{-1}));
                Logger.e("load banner error, message: " + message + "; code: " + code);
            }

            @Override
            public void onComplete(ByteString body, String message) {
                try {
                    final ADResponse response = ADResponse.ADAPTER.decode(body);
                    if (response.adspace.size() == 0){
                        Logger.e("banner no ad");
                        mListener.onADEvent(new ADEvent(1, new Integer[]{404}));
                    } else {
                        clickList.clear();
                        // When a response has several ad spaces, each one is passed to setData in
                        // turn, so clickList gathers the click URLs of all of them.
                        for (int i = 0; i < response.adspace.size(); i++) {
                            setData(response.adspace.get(i));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mListener.onADEvent(new ADEvent(1, new Integer[]{-1}));
                }
            }

        }));
    }


    /**
     * 广告数据
     */
    public void setData(ADResponse.ADSpace data) {
        final List<ADResponse.Creative> creatives = data.creative;
        // Passing the listener on every call means a listener set between fetches reaches the
        // child on the next response.
        iadView.setAdListener(mListener);
        iadView.setBannerInstance(this);
        iadView.setImageData(creatives, true, mBannerId, "", false);

        // add click url list
        for (ADResponse.Creative creative : creatives) {
            // clickList is cleared for each response with ads, so close posts only the shown ad's URLs.
            clickList.addAll(creative.click);
        }

    }

    /**
     * banner广告关闭的回调
     */
    public void closeBanner() {
        // Detaches the ADViewImpl child as well. Only the constructor adds it, so after a close it
        // is no longer in this frame.
        removeAllViews();
        // The listener learns of the close (event 4) before any URL is posted.
        mListener.onADEvent(new ADEvent(4));

        // Only URLs that contain CLOSE_AD are posted. The macro becomes "1", and replaceConst
        // receives the last touch coordinates recorded by the child.
        for (String clickUrl : clickList) {
            if (clickUrl.contains(Gconstants.CLOSE_AD)) {
                clickUrl = clickUrl.replace(Gconstants.CLOSE_AD, "1");

                PostUtil.postReq(PostUtil.replaceConst(clickUrl, iadView.downX, iadView.downY, iadView.upX, iadView.upY), "CLOSE BANNER AD");
            }
        }


    }

    @Override
    public void setAdListener(ADListener adlistener) {
        mListener = adlistener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRefresh(int refresh) {

        //此处的refresh只是为了满足接口的对齐, 并不是原来设置的刷新时间
        fetchAd();
    }

    @Override
    public void setRollAnimation(int animation) {
    }

    @Override
    public void setShowCloseButton(boolean isShow) {
        // Delegates to the child, which owns the close button.
        iadView.setCloseViewVisible(isShow);

    }

    @Override
    public void destroy() {
        // Only detaches the child view. A request already sent still runs its callbacks when its
        // response arrives.
        removeAllViews();
    }



    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


    }
}
