/*
 * Sends tracking urls and fills their macros. postReq fires a GET on AdEngine's shared client and
 * logs the outcome. The replaceConst overloads replace each macro named in Gconstants with touch
 * points and sizes, and the shorter overloads pass -999 for values they do not have.
 */
package com.lorvino.lib.net;

import com.lorvino.comm.util.Logger;
import com.lorvino.lib.constants.Gconstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends tracking urls, after filling the macros that Gconstants names.
 */
public class PostUtil {

    /**
     * The value written for any touch point or size the caller does not supply.
     */
    private static final int UNKNOWN = -999;

    /**
     * Sends the url in the background; tag names it in the log.
     */
    public static void postReq(String url, final String tag) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable url is logged under the tag and is not sent.
        if (httpUrl == null) {
            Logger.e(tag + " bad url: " + url);
            return;
        }
        Logger.i(tag + ": " + url);
        AdEngine.getInstance().getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(tag + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the connection is released. The status code is not checked, so an error
                // status is not logged.
                response.close();
            }
        });
    }

    /**
     * Fills the touch, the requested and the real size; a CLOSE_AD still there becomes 0.
     */
    public static String replaceConst(String url, int downX, int downY, int upX, int upY,
                                      int reqWidth, int reqHeight, int width, int height) {
        // Each macro is replaced wherever it appears. For example, with downX 12 every DOWNX macro
        // becomes "12".
        return url.replace(Gconstants.DOWNX, String.valueOf(downX))
                .replace(Gconstants.DOWNY, String.valueOf(downY))
                .replace(Gconstants.UPX, String.valueOf(upX))
                .replace(Gconstants.UPY, String.valueOf(upY))
                .replace(Gconstants.REQ_AD_WIDTH, String.valueOf(reqWidth))
                .replace(Gconstants.REQ_AD_HEIGHT, String.valueOf(reqHeight))
                .replace(Gconstants.REAL_WIDTH, String.valueOf(width))
                .replace(Gconstants.REAL_HEIGHT, String.valueOf(height))
                .replace(Gconstants.CLOSE_AD, "0");
    }

    public static String replaceConst(String url, int downX, int downY, int upX, int upY) {
        // The four size macros become -999.
        return replaceConst(url, downX, downY, upX, upY, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN);
    }

    public static String replaceConst(String url) {
        // All eight touch and size macros become -999.
        return replaceConst(url, UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN);
    }

    public static String replaceConstWithClickid(String url, String clickId, int actionId, int x, int y, int x1, int y1) {
        // The touch macros are filled, and CLOSE_AD becomes 0, before the click id and action id
        // are added.
        return replaceConst(url, x, y, x1, y1)
                .replace(Gconstants.CLICK_ID, clickId)
                .replace(Gconstants.ACTION_ID, String.valueOf(actionId));
    }

    /**
     * Percent-encodes the square and curly brackets of a landing url.
     */
    public static String replaceBracket(String value) {
        // For example, "a[1]{b}" becomes "a%5B1%5D%7Bb%7D".
        return value.replace("[", "%5B").replace("]", "%5D").replace("{", "%7B").replace("}", "%7D");
    }
}
