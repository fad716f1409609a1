package com.lorvino.lib.net;

import android.content.Context;
import android.content.Intent;

import com.lorvino.ad.ADActivity;
import com.lorvino.comm.util.Logger;

public class AppUtil {

    /**
     * Opens the url in the SDK's own web page, as a new task of the running application.
     */
    public static void startBrowser(String url) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Intent intent = new Intent(context, ADActivity.class);
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("startBrowser failed: " + e);
        }
    }
}
