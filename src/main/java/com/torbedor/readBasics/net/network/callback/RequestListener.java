/*
 * Pair of callbacks a request delivers to; each send calls one of them. The listener's class must
 * name its type argument in its declaration, because BaseRequest reads it by reflection; lambdas
 * receive String.
 */
package com.torbedor.readBasics.net.network.callback;

import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

/**
 * Answer of a request, on the network thread. T is the type the body is parsed into (String gives
 * the text as it came).
 */
public interface RequestListener<T> {

    void onSuccess(NetResponse<T> response);

    /**
     * Network failure, an HTTP error status or a body that could not be parsed.
     */
    void onFailure(ExceptionResponse response, BaseException e);
}
