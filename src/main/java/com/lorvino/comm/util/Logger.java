/*
 * Writes the SDK's info and error logs to Android's log under a single shared tag.
 */
package com.lorvino.comm.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "lorvino";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
