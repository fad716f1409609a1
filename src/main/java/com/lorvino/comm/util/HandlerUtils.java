package com.lorvino.comm.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerUtils {

    private static Handler defaultHandler;

    /**
     * A handler on the SDK's background thread, for work such as network I/O.
     */
    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("lorvino-default");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }
}
