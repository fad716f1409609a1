/*
 * Receives the SDK's ADEvents, such as ad shown, clicked or closed, through a single callback.
 */
package com.lorvino.comm.listener;

public interface ADListener {

    void onADEvent(ADEvent event);
}
