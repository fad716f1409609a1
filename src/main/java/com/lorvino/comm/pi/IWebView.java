/*
 * Lets the SDK's page hold a web view as a plain View and free it when it is done with it.
 */
package com.lorvino.comm.pi;

import android.view.View;

public interface IWebView {

    View getView();

    void destroy();
}
