/*
 * Hosts the SDK's full-screen page as a thin activity that passes each lifecycle call on to an
 * ActivityDelegateImpl. The delegate is created first in onCreate, so every later callback has a
 * delegate to call.
 */
package com.lorvino.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorvino.comm.pi.ACDI;
import com.lorvino.lib.impl.ActivityDelegateImpl;

/**
 * The SDK's activity: extra "url" shows that landing page; without it, "ad_logo_url" and
 * "video_url" show a full-screen video ad. ActivityDelegateImpl does the work.
 */
public class ADActivity extends Activity {

    private ACDI delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegate = new ActivityDelegateImpl(this);
        // The delegate gets one hook before the framework's onCreate runs and one after it.
        delegate.onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        delegate.onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every lifecycle step except onCreate reaches the delegate after the framework's own
        // handling.
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the page only if the delegate finishes the activity
        // itself.
        delegate.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }
}
