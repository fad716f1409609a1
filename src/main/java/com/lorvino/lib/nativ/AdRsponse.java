/*
 * Presents one native ad built from a JSON object and an ADResponse.Creative. The text getters
 * read JSON keys, while the reporting calls post tracking URLs. onExposured stores the shown
 * view's size and posts impression URLs. onClicked then posts click URLs filled with the touch
 * points, the banner size and that stored size, and acts on the creative's events: a browser opens
 * for key 1, and a download starts for key 2. For the LH provider, the download first fetches the
 * real URL and click id, and postStart reports the start with whatever clickId holds.
 */
package com.lorvino.lib.nativ;

import android.content.Context;
import android.view.View;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.ad.nativ.NativeADDataRef;
import com.lorvino.comm.util.Logger;
import com.lorvino.lib.constants.Gconstants;
import com.lorvino.lib.net.AppUtil;
import com.lorvino.lib.net.DownloadFile;
import com.lorvino.lib.net.PostUtil;
import com.lorvino.lib.utils.DataConvertUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRsponse implements NativeADDataRef {
    /**
     * Key names in the ad's JSON object; MediaResponse reads the four text keys through these same
     * constants.
     */
    public static final String IMAGE_URL = "image";
    public static final String ICON_URL = "icon_url";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String EVENT_VALUE = "event_value";
    public static final String IMPRESSION_URLS = "impression_urls";
    public static final String CLICK_URLS = "click_urls";
    public static final String AID = "aid";
    public static final String IS_APP = "is_app";
    public static final String IS_OUR_AD = "is_our_ad";
    public static final String CREATIVE = "creative";


    private JSONObject mJsonObject;
    private ADResponse.Creative mCreative;
    private Context mContext;
    private String mPosId;
    /**
     * Filled by onExposured and substituted into click URLs; they stay 0 if a click arrives before
     * any exposure.
     */
    private int width, height;
    /**
     * Starts as the literal "clickId" and is replaced only by the LH download callback. HH and BD
     * downloads, and postStart, use whatever value it holds then.
     */
    private String clickId = "clickId";

    public AdRsponse(JSONObject jsonObject, ADResponse.Creative creative, Context context, String posId) {
        mJsonObject = jsonObject;
        mCreative = creative;
        mContext = context;
        mPosId = posId;
    }

    @Override
    public String getTitle() {
        String rs = "";
        try {
            rs = mJsonObject.getString(AdRsponse.TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getDesc() {
        String rs = "";
        try {
            rs = mJsonObject.getString(AdRsponse.DESCRIPTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getIconUrl() {
        String rs = "";
        try {
            rs = mJsonObject.getString(AdRsponse.ICON_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public String getImgUrl() {
        String rs = "";
        try {
            rs = mJsonObject.getString(AdRsponse.IMAGE_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public boolean isAPP() {
        // The value is read as a string and parsed. Only 2 means an app; 1, 0, any other number or
        // a missing key yields false.
        boolean app = false;
        try {
            int isApp = Integer.parseInt(mJsonObject.getString(IS_APP));
            if (isApp == 2) {
                app = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return app;
    }

    @Override
    public void onExposured(View view, int width, int height) {
        this.width = width;
        this.height = height;
        try {
            // Each impression URL goes through replaceConst and is posted separately. A missing
            // key throws before any request, so nothing is sent.
            JSONArray impressionJSONArr = mJsonObject.getJSONArray(IMPRESSION_URLS);
            for (int i = 0; i < impressionJSONArr.length(); ++i) {
                String url = (String) impressionJSONArr.get(i);
                PostUtil.postReq(PostUtil.replaceConst(url), "NATIVE IMPRESSION");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClicked(View view, int x, int y, int x1, int y1) {
        // Click URLs are skipped when the list is null. Each one gets the down and up coordinates,
        // the creative's banner size and the exposed view size.
        if(mCreative.click != null){
            for(String url : mCreative.click){
                PostUtil.postReq(PostUtil.replaceConst(url,x,y,x1,y1,
                        mCreative.banner.width,mCreative.banner.height,width,height),"NATIVE CLICK AD");
            }
        }
        // Each event is handled on its own: key 2 starts a download, key 1 opens a browser, and
        // other keys are ignored. A creative with both keys triggers both actions.
        for (final ADResponse.ADEvent event : mCreative.event) {
            if (event.event_key == 2) {
                handleDownload(event,x,y,x1,y1);
            }
            if (event.event_key == 1) {
                String realUrl = PostUtil.replaceBracket(event.event_value);
                AppUtil.startBrowser(realUrl);
            }
        }
    }

    private void handleDownload(final ADResponse.ADEvent event,final int x,final int y,final int x1,final int y1) {
        final String downloadUrl = event.event_value;
        Logger.i("req url: " + downloadUrl);

        final String fileName = DataConvertUtil.getDownloadName(mCreative, downloadUrl);
        // HH and BD download at once with the current clickId; an unknown provider does nothing.
        switch (mCreative.eAdProvider) {
            case Gconstants.HH_PROVIDER:
                // The start tracking is posted only when downloadAPK returns true.
                if (DownloadFile.getInstance().downloadAPK(mContext, downloadUrl, event, fileName ,mPosId ,mCreative,clickId)) {
                    postStart(x,y,x1,y1);
                }
                break;
            case Gconstants.LH_PROVIDER:
                // The real download url and click id are fetched first
                DataConvertUtil.getClickData(downloadUrl, "NATIVE", new DataConvertUtil.RequestClickIdCallback() {
                    @Override
                    public void onSuccess(String[] clickData) {
                        clickId = clickData[1];
                        if (DownloadFile.getInstance().downloadAPK(mContext, clickData[0], event, fileName, mPosId, mCreative,clickData[1])) {
                            postStart(x,y,x1,y1);
                        }
                    }
                });
                break;
            case Gconstants.BD_PROVIDER:
                if (DownloadFile.getInstance().downloadAPK(mContext, downloadUrl, event, fileName ,mPosId ,mCreative,clickId)) {
                    postStart(x,y,x1,y1);
                }
                break;
            default:
                break;
        }
    }

    private void postStart(int x,int y,int x1,int y1) {
        // Only tracking entries with tracking_key 1 are used. Each of their URLs is posted with
        // the click id, the DOWNLOAD_START constant and the touch coordinates.
        for (ADResponse.ADTrack adTrack : mCreative.tracking) {
            if(adTrack.tracking_key==1){
                List<String> trackingValueList = adTrack.tracking_value;
                for(String url : trackingValueList){
                    PostUtil.postReq(PostUtil.replaceConstWithClickid(url,clickId,Gconstants.DOWNLOAD_START,x,y,x1,y1),"NATIVE START DOWNLOAD");
                }
            }
        }
    }


    /**
     * This and the remaining overrides return fixed defaults and track no app state.
     */
    @Override
    public int getAPPStatus() {
        return 0;
    }

    @Override
    public int getProgress() {
        return 0;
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
    public boolean equalsAdData(NativeADDataRef nativeADDataRef) {
        return false;
    }
}
