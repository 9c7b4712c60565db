/*
 * Base class for callbacks that receive a NetResponse on success, or an error response with its
 * exception on failure. Through getType it derives the type to parse into from the type argument
 * of its direct subclass.
 */
package net.melsatia;

import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 使用此类，最终会调用这里的  onSuccess
 *
 * @param <T> 返回的json解析后的数据类型
 */
public abstract class SuccessCallback<T> implements TypeProvider {


    @Override
    public final Type getType() {

        Type superclass = getClass().getGenericSuperclass();
        Type type = null;
        // If the direct superclass is not parameterized, the result stays null rather than
        // failing.
        if (superclass instanceof ParameterizedType) {
            Type[] genericTypes = ((ParameterizedType) superclass).getActualTypeArguments();
            type = genericTypes[0];
            // With more than one type argument, the first must be generic and its own first
            // argument is used; for example, Foo<Bar> gives Bar, while a plain class throws.
            if (genericTypes.length > 1) {
                if (type instanceof ParameterizedType) {
                    type = ((ParameterizedType) type).getActualTypeArguments()[0];
                } else {
                    throw new IllegalStateException("没有填写泛型参数");
                }
            }
        }


        return type;
    }

    public abstract void onSuccess(NetResponse<T> response);

    /**
     * 失败包括 业务返回的错误 和 网络错误
     */
    public abstract void onFailure(ExceptionResponse exceptionResponse, BaseException baseException);

}
