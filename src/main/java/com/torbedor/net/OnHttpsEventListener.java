/*
 * Callback for the HTTPS post events that receives only the event number and its payload, without
 * the channel.
 */
package com.torbedor.net;

/**
 * Events of an HTTPS post channel: 0 error (message), 5 text result (String).
 */
public interface OnHttpsEventListener {
    void onHttpEvent(int eventType, Object data);
}
