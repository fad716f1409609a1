package com.lorvino.lib.utils;

import android.net.Uri;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.comm.util.Logger;
import com.lorvino.lib.nativ.AdRsponse;
import com.lorvino.lib.net.AdEngine;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataConvertUtil {

    public interface RequestClickIdCallback {

        /**
         * clickData is {the real download link, the click id}.
         */
        void onSuccess(String[] clickData);
    }

    /**
     * The JSON that AdRsponse and MediaResponse read; a field the creative lacks is left out.
     */
    public static JSONObject toJson(ADResponse.Creative creative) {
        JSONObject json = new JSONObject();
        try {
            json.put(AdRsponse.TITLE, creative.title);
            json.put(AdRsponse.DESCRIPTION, creative.description);
            json.put(AdRsponse.ICON_URL, creative.icon_url);
            json.put(AdRsponse.IMAGE_URL, creative.banner == null ? null : creative.banner.img_url);
            json.put(AdRsponse.IMPRESSION_URLS, new JSONArray(creative.impression));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The APK's file name: the url's last path segment, ending in .apk.
     */
    public static String getDownloadName(ADResponse.Creative creative, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = "download";
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }

    /**
     * Fetches the click data at url (JSON with dstlink and clickid); calls back on success only.
     */
    public static void getClickData(String url, final String tag, final RequestClickIdCallback callback) {
        AdEngine.getInstance().getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(tag + " click data failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject data = new JSONObject(response.body().string());
                    callback.onSuccess(new String[]{data.getString("dstlink"), data.getString("clickid")});
                } catch (JSONException e) {
                    Logger.e(tag + " click data: " + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
