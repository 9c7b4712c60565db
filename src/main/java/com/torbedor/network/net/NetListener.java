package com.torbedor.network.net;

import androidx.annotation.NonNull;

/**
 * 网络请求结果监听
 */

public interface NetListener {
    /**
     * 请求成功
     *
     * @param response result.其中code为0表示加载网络请求成功，为-1表示加载缓存成功
     */
    void onSuccess(@NonNull NetResponse response);

    /**
     * 请求失败
     *
     * @param response result.
     */
    void onFail(@NonNull NetResponse response);
}
