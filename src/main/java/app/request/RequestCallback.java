/*
 * Receives a JsonRequest outcome: either the parsed result, or a reason code with a message.
 */
package app.request;

/**
 * 请求回调
 */
public interface RequestCallback<T> {

    void onSuccess(RequestResult<T> result);

    /**
     * @param reason 0: 网络或解析失败; 其它: 服务端返回的错误码
     */
    void onFail(int reason, String message);
}
