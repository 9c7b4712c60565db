/*
 * Base class for callbacks that receive the whole NetResponse on completion, or an error response
 * with its exception. Through getType it reports the type the response should be parsed into, read
 * from the type argument its direct subclass supplies.
 */
package net.melsatia;

import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 使用此类，最终会调用这里的  onComplete
 * 包含异常类型的返回
 *
 * @param <T> 返回的json解析后的数据类型
 */
public abstract class CompleteCallback<T> implements TypeProvider {


    @Override
    public final Type getType() {
        // the direct superclass is expected to be parameterized
        Type type = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Type[] typeArguments = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments();
        // With more than one type argument, the first must itself be generic and its own first
        // argument is used; for example, Foo<Bar> gives Bar, while a plain class throws.
        if (typeArguments.length > 1) {
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getActualTypeArguments()[0];
            } else {
                throw new IllegalStateException("没有填写泛型参数");
            }
        }

        return type;
    }

    public abstract void onComplete(NetResponse<T> response);

    /**
     * 失败包括 业务返回的错误 和 网络错误
     */
    public abstract void onError(ExceptionResponse exceptionResponse, BaseException baseException);
}
