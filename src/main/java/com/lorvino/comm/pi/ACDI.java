package com.lorvino.comm.pi;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle of the SDK's activity, handed on by ADActivity to its delegate.
 */
public interface ACDI {

    void onBeforeCreate(Bundle savedInstanceState);

    void onAfterCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
