/*
 * Hook that lets a caller intercept a failed request's exception before the channel turns it into
 * an error event.
 */
package com.torbedor.net;

/**
 * Asked when a request fails with an exception. Returning true means the listener takes care of
 * it (for example retries on another host), so the channel reports no error event.
 */
public interface OnHttpExceptionListener {
    boolean onHttpException(AbsHttpChannel channel, Throwable exception);
}
