/*
 * Holds what JsonRequest passes to onSuccess; its code is always 0 there, since only a zero code
 * reaches success.
 */
package app.request;

/**
 * 请求结果: 服务端返回码、信息与解析后的数据
 */
public class RequestResult<T> {

    public int code;
    public String msg;
    public T data;

    public RequestResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
