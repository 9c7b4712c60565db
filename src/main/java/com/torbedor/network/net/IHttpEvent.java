/*
 * Callback pair: a success payload, or an error type with its message.
 */
package com.torbedor.network.net;

public interface IHttpEvent {
    public abstract void onHttpEventSuccess(Object postResult);

    public abstract void onHttpEventError(int errType, String errInfo);
}
