/*
 * Downloads an image with AdEngine's shared OkHttp client, decodes it to a Bitmap on the network
 * thread and reports success or failure on the main thread. An unparsable url fails at once on the
 * caller's thread, and no request is made.
 */
package com.lorvino.lib.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads and decodes an image in the background and calls back on the main thread.
 */
public class ImageRequest {

    public interface ImageCallBack {

        void succeed(Bitmap bitmap);

        void failed(String requestEr);
    }

    public static void loadImage(ImageView imageView, String url, final ImageCallBack callBack) {
        // Callbacks are posted here, so callers may touch views from succeed and failed.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // This path calls back synchronously on the calling thread, not through the main
            // handler.
            callBack.failed("bad url: " + url);
            return;
        }
        AdEngine.getInstance().getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.failed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Bitmap bitmap;
                try {
                    // Decoding runs on OkHttp's background thread. A non-2xx status gives null,
                    // and so does data BitmapFactory cannot decode.
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                } finally {
                    // Closing in finally releases the connection even if decoding throws.
                    response.close();
                }
                // The status code stays readable after close. An undecodable 200 response
                // therefore fails with "image 200".
                final String error = "image " + response.code();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callBack.failed(error);
                        } else {
                            callBack.succeed(bitmap);
                        }
                    }
                });
            }
        });
    }
}
