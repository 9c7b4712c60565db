/*
 * Single callback through which a channel reports every event; the payload's type depends on the
 * event number.
 */
package com.torbedor.net;

/**
 * Events of an AbsHttpChannel: 0 error (message), 4 bytes received (DATA_ON_RECV), 5 text result
 * (String), 6 binary result (byte[]), 7 file finished (file path), 8 file progress (file path).
 */
public interface OnHttpEventListener {
    void onHttpEvent(AbsHttpChannel channel, int eventType, Object data);
}
