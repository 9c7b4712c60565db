/*
 * Adds typed JSON outcomes to the raw HTTP event listener: a parsed response on success, or an
 * error code and message on failure.
 */
package com.torbedor.network.net;

import com.torbedor.net.OnHttpEventListener;

import netcore.JsonResponse;

public interface IHttpJsonEventListener<T> extends OnHttpEventListener {

    void onSuccess(JsonResponse<T> response);

    void onFail(int errorCode, String errorMsg);

    /**
     * 子线程中处理响应后返回的结果,如序列化
     *
     * @param response
     * @return
     */
    JsonResponse<T> onSuccessOnThread(JsonResponse<T> response);
}
