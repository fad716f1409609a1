/*
 * Drives a host Activity in one of two modes, chosen by its launch intent. With a non-empty "url"
 * extra, it builds a 48 dp title bar (separator line, back icon, page title, load progress) and
 * adds a web view below it, and the web view's chrome client keeps the title and the progress bar
 * in step with the page. Without that extra, it forces the activity to landscape, hides the system
 * bars and fills the screen with a black container. That container holds a media view, an ad-logo
 * image fetched through a posted task, and a native media ad whose loaded video is bound, played,
 * and finishes the activity when it completes. The host must forward its lifecycle calls:
 * onAfterCreate builds the screen, and onDestroy releases the web view and any bound ad data.
 */
package com.lorvino.lib.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvino.ad.AdError;
import com.lorvino.ad.nativ.MediaListener;
import com.lorvino.ad.nativ.MediaView;
import com.lorvino.ad.nativ.NativeMediaAD;
import com.lorvino.ad.nativ.NativeMediaADData;
import com.lorvino.comm.pi.ACDI;
import com.lorvino.comm.pi.IWebView;
import com.lorvino.comm.util.HandlerUtils;
import com.lorvino.comm.util.Logger;
import com.lorvino.comm.util.UIUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import sdk.net.utils.StringUtil;

/**
 * One instance serves one Activity, and every view it builds is attached to that activity's
 * content.
 */
public class ActivityDelegateImpl implements ACDI{

    private static final String TAG = "ActivityDelegateImpl";

    private Activity mActivity;
    /**
     * The title bar container. It is built only in web mode by initView, so it stays null in video
     * mode.
     */
    private FrameLayout barLayout;
    private TextView mTitleTv;
    private IWebView webView;
    /**
     * onProgressChanged hides this at 100, and no code in this class makes it visible again.
     */
    private ProgressBar progressBar;
    private String webViewUrl;


    //视频页面
    private FrameLayout videoContainer;
    private MediaView mediaView;
    /**
     * Assigned only when onADVideoLoaded receives a non-null ad, and null until then. This is why
     * onDestroy checks it.
     */
    private NativeMediaADData nativeMediaADData;

    /**
     * getData overwrites this empty default with getStringExtra's result, which is null when the
     * intent lacks the extra.
     */
    private String adLogoUrl = "";
    private String videoUrl = "";
    /**
     * Created inside the task posted by addLogoView and attached to videoContainer within
     * runOnUiThread.
     */
    private ImageView imageView;

    public ActivityDelegateImpl(Activity activity) {
        mActivity = activity;
        webView = new WebViewImpl(mActivity);

    }

    @Override
	public void onBeforeCreate(Bundle savedInstanceState) {

	}

    @Override
	public void onAfterCreate(Bundle savedInstanceState) {
        // A non-empty "url" extra selects web mode. A missing or empty one selects the full-screen
        // landscape video mode.
        webViewUrl = mActivity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(webViewUrl)) {
            // initView must run before addWebView, because it installs the chrome client and
            // builds the bar that the web view's 48 dp top margin leaves room for.
            initView();
            addWebView();
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideNavigationBar();

            // getData comes first so that adLogoUrl is set before the logo task started by
            // initVideoView reads it.
            getData();
            initVideoView();
        }
	}

    private void getData() {
        adLogoUrl = mActivity.getIntent().getStringExtra("ad_logo_url");
        videoUrl = mActivity.getIntent().getStringExtra("video_url");
    }

    /**
     * Downloads the logo inside a task posted to the shared default handler, then attaches the
     * view through runOnUiThread, since views may be attached only on the UI thread. If the
     * download fails, the bitmap is null and an empty image view is still added at the container's
     * top-left.
     */
    private void addLogoView() {

        HandlerUtils.getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(adLogoUrl);
                imageView = new ImageView(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        videoContainer.addView(imageView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                });
            }
        });
    }

    /**
     * FrameLayout draws children in insertion order, so the black container covers the content,
     * the media view fills it, and the logo, added later, sits on top. Only onADVideoLoaded acts
     * on the result of the ad request.
     */
    private void initVideoView() {
        videoContainer = new FrameLayout(mActivity);
        mActivity.addContentView(videoContainer,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mediaView = new MediaView(mActivity);

        mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoContainer.addView(mediaView);
        videoContainer.setBackgroundColor(Color.BLACK);

        addLogoView();
        // Every listener method except onADVideoLoaded has an empty body. A missing ad or an error
        // therefore leaves the black screen in place until the user presses back.
        final NativeMediaAD nativeMediaAD = new NativeMediaAD(mActivity, "", "", new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> list) {
                

            }

            @Override
            public void onNoAD(AdError adError) {
                

            }

            @Override
            public void closeAd() {
                

            }

            @Override
            public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
                

            }

            @Override
            public void onADError(AdError adError) {
                

            }

            @Override
            public void onADVideoLoaded(NativeMediaADData loadedMediaADData) {
                Log.i("yang","VideoActivity onADVideoLoaded");
                // A null result is ignored, and the screen stays as it is.
                if(loadedMediaADData == null) {
                    return;
                }
                //绑定媒体
                nativeMediaADData = loadedMediaADData;
                // Binding comes before play() so that playback goes to mediaView.
                nativeMediaADData.bindView(mediaView,false);

                //mediaView开始播放
                nativeMediaADData.play();
                // The listener is attached after play(). Apart from onVideoComplete, each callback
                // only logs.
                nativeMediaADData.setMediaListener(new MediaListener() {
                    @Override
                    public void onVideoReady(long duration) {
                        Logger.i(TAG + "onVideoReady");
                    }

                    @Override
                    public void onVideoStart() {
                        Logger.i(TAG + "onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Logger.i(TAG + "onVideoPause");
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.i(TAG + "onVideoComplete");
                        // Finishing the activity leads the host to onDestroy, which releases
                        // nativeMediaADData if the host forwards that call.
                        mActivity.finish();
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        Logger.i(TAG + "onVideoError");
                    }

                    @Override
                    public void onReplayButtonClicked() {
                        Logger.i(TAG + "onReplayButtonClicked");
                    }

                    @Override
                    public void onADButtonClicked() {
                        Logger.i(TAG + "onADButtonClicked");
                    }

                    @Override
                    public void onFullScreenChanged(boolean isChange) {
                        Logger.i(TAG + "onFullScreenChanged");
                    }
                });
            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {
                

            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
                

            }
        });

        nativeMediaAD.loadAd(10);
    }

    @Override
	public void onResume() {
	}

    @Override
	public void onPause() {
	}

    @Override
	public void onStop() {

	}

    @Override
	public void onDestroy() {
	    // Called without a check because the constructor always creates the web view, even in
	    // video mode.
	    webView.destroy();
	    if (nativeMediaADData != null) {
	        nativeMediaADData.destroy();
	    }
	}

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, so it never steps back through the web view's
        // history.
        mActivity.finish();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

    /**
     * The order matters. addSeparateLine also installs the chrome client that writes to mTitleTv
     * and progressBar, and addNavigator attaches barLayout to the window before the back icon,
     * title and progress bar are added to it.
     */
    private void initView() {
        barLayout = new FrameLayout(mActivity);
        addSeparateLine();
        addNavigator();
        addBackIcon();
        addTitle();
        addProgressBar();
    }

    /**
     * 读取assets中的图片
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        // Returns null when the asset cannot be opened or decoded. The stack trace is printed and
        // the caller shows an empty image.
        Bitmap image = null;
        AssetManager am = mActivity.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    private void addProgressBar() {
        // Horizontal style with a maximum of 100 matches WebChromeClient progress, which runs from
        // 0 to 100.
        progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The bar is 2 dp high and pinned to the bottom of the title bar. It is added after the
        // separator line, so it is drawn over that line.
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtil.toPx(mActivity, 2));
        progressLp.gravity = Gravity.BOTTOM;

        //progressBar进度颜色
        ClipDrawable d = new ClipDrawable(new ColorDrawable(Color.parseColor("#008de8")), Gravity.START, ClipDrawable.HORIZONTAL);
        // A ClipDrawable is clipped from the start edge according to the progress level, so the
        // blue fill grows from left to right as the page loads.
        progressBar.setProgressDrawable(d);

        barLayout.addView(progressBar,progressLp);
    }

    /**
     * Besides drawing the separator, this method installs the web view's chrome client. It casts
     * getView() to WebView directly.
     */
    private void addSeparateLine() {
        TextView separateLineTv = new TextView(mActivity);
        separateLineTv.setBackgroundColor(Color.parseColor("#999999"));
        // A height of 1 is in raw pixels, not dp, so the line is one pixel thick at every screen
        // density.
        FrameLayout.LayoutParams separateLineLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        separateLineLp.gravity = Gravity.BOTTOM;
        barLayout.addView(separateLineTv, separateLineLp);

        ((WebView)webView.getView()).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Fires for each title the web view reports, including pages reached through
                // links, so the bar follows the current page.
                mTitleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Only exactly 100 hides the bar. For example, progress 80 leaves it visible and
                // filled to 80 percent of its width.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addBackIcon() {
        ImageView backIv = new ImageView(mActivity);
        // A 21 dp square placed 14 dp from the left, so its right edge is at 35 dp, left of the
        // title's 49 dp left margin.
        FrameLayout.LayoutParams backIvLp = new FrameLayout.LayoutParams(UIUtil.toPx(mActivity, 21), UIUtil.toPx(mActivity, 21));
        backIvLp.leftMargin = UIUtil.toPx(mActivity, 14);
        backIvLp.gravity = Gravity.CENTER_VERTICAL;

        // Reads back.png from the activity's assets. If it is missing, the icon is blank, but
        // tapping it still finishes the activity.
        Bitmap bitmap = getImageFromAssetsFile("back.png");
        backIv.setImageBitmap(bitmap);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        barLayout.addView(backIv, backIvLp);
    }

    private void addNavigator() {
        // The bar is 48 dp tall. addWebView uses the same 48 dp as the web view's top margin, so
        // the page starts just below the bar.
        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtil.toPx(mActivity, 48));
        mActivity.addContentView(barLayout, barLp);
    }

    private void addTitle() {
        mTitleTv = new TextView(mActivity);
        // Single line with an end ellipsis keeps long titles to one row of the 48 dp bar. The
        // right margin leaves 14 dp before the screen edge.
        mTitleTv.setSingleLine();
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTv.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLp.rightMargin = UIUtil.toPx(mActivity, 14);
        titleLp.leftMargin = UIUtil.toPx(mActivity, 49);
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        barLayout.addView(mTitleTv, titleLp);
    }

    private void addWebView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = UIUtil.toPx(mActivity, 48);

        if(StringUtil.isEmpty(webViewUrl)) {
            mActivity.finish();
        }else {
            // The page is loaded only when the view is a WebView, but the view is added below the
            // bar either way.
            if(webView.getView() instanceof WebView) {
                ((WebView)webView.getView()).loadUrl(webViewUrl);
            }
            mActivity.addContentView(webView.getView(), layoutParams);
        }
    }

    /**
     * 这个方法用于隐藏手机的虚拟按键
     */
    public void hideNavigationBar() {
        // The LAYOUT_* flags lay the content out as if the bars were absent, so it does not shift
        // when they hide. With IMMERSIVE, a swipe from the edge brings the bars back, and nothing
        // in this class sets these flags again.
        View decorView = mActivity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Any failure, such as a null or malformed URL, a non-HTTP connection failing the cast, a
     * network error, or NetworkOnMainThreadException when called on Android's main thread, is
     * caught and yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;

            // getContentLength already opens the connection, so the connect() below has no further
            // effect. The length is -1 when the response gives none.
            int length = http.getContentLength();

            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            // decodeStream returns null without throwing when the data is not an image, for
            // example an HTML error page.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
}
