package com.torbedor.network.net;

/**
 * NetRequest passes the request url as the only extra.
 */
public interface IPluginHttpListener {
    /**
     * http 请求 回调
     *
     * @param errType    请求结果类型
     * @param postResult 回调结果
     * @param extras     额外数据
     */
    <T> void onHttpEvent(int errType, Object postResult, Object... extras);
}
