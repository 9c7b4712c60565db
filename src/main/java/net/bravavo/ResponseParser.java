/*
 * Turns an OkHttp response body into a NetResponse whose body has the type given at construction.
 * Byte arrays and strings are returned as read. Any other type is parsed with a shared Gson that
 * skips final, transient and static fields and writes nulls. An empty JSON object instead yields a
 * fresh instance built through the type's no-argument constructor. A body that begins as an array
 * of objects is first wrapped in an object under a result key. The typed field records the path
 * taken: 0 for a constructed instance, 1 for Gson output.
 */
package net.bravavo;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torbedor.readBasics.net.network.response.NetResponse;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import okhttp3.ResponseBody;

public class ResponseParser<T> {

    public static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL,
            Modifier.TRANSIENT, Modifier.STATIC)
            .serializeNulls()
            .create();
    public Type type;

    public ResponseParser(Type type) {
        this.type = type;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T createInstance(Type type) throws NoSuchMethodException {

        // Generic arguments are dropped, so only the raw class needs a no-argument constructor;
        // for example, ArrayList<Foo> resolves to ArrayList.
        Class<?> rawType = getRawClass(type);
        InstanceCreator<T> instanceCreator = getConstructor((Class) rawType);
        if (instanceCreator == null) {
            throw new NoSuchMethodException("没有这个构造函数");
        }
        return instanceCreator.construct();
    }

    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;

        } else if (type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type of a ParameterizedType must be a Class; anything else throws
            // IllegalArgumentException through checkArgument.
            checkArgument(rawType instanceof Class<?>);
            return (Class<?>) rawType;

        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // Creates an empty array of the component's raw class just to get its array class; for
            // example, List<String>[] gives List[].class.
            return Array.newInstance(getRawClass(componentType), 0).getClass();

        } else if (type instanceof TypeVariable) {
            // Type variables cannot be resolved here, so they fall back to Object.
            return Object.class;

        } else if (type instanceof WildcardType) {
            // Only the first upper bound is used; for ? super X that bound is Object.
            return getRawClass(((WildcardType) type).getUpperBounds()[0]);

        } else {
            String className = type == null ? "null" : type.getClass().getName();
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                    + "GenericArrayType, but <" + type + "> is of type " + className);
        }
    }

    public static <T> InstanceCreator<T> getConstructor(Class<? super T> rawType) {
        try {
            // Only a declared no-argument constructor qualifies; a class without one makes this
            // return null, which createInstance turns into NoSuchMethodException.
            final Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            return new InstanceCreator<T>() {
                @SuppressWarnings("unchecked")
                public T construct() {
                    try {
                        // A null argument array is taken by newInstance as no arguments.
                        Object[] args = null;
                        return (T) constructor.newInstance(args);
                    } catch (InstantiationException e) {
                        throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);

                    } catch (InvocationTargetException e) {
                        // The exception thrown inside the constructor is unwrapped and kept as the
                        // cause.
                        throw new RuntimeException("Failed to invoke " + constructor + " with no args",
                                e.getTargetException());

                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            };
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public NetResponse<T> parse(@NonNull ResponseBody responseBody) throws Exception {

        NetResponse<T> netResponse = new NetResponse<>();
        Class<?> rawT = getRawClass(type);
        T value;

        // Types are compared by raw class, so byte[] and String bodies skip JSON parsing entirely.
        if (rawT == byte[].class) {

            value = (T) responseBody.bytes();

        } else if (rawT == String.class) {

            value = (T) responseBody.string();

        } else {

            String responseStr = responseBody.string();

            // Only the exact text {} takes this path; a body such as { } goes to Gson instead.
            if (responseStr.equals("{}")) {

                value = createInstance(type);
                netResponse.typed = 0;

            } else if (responseStr.startsWith("[{")) {

                // 数组形式的响应包装为 result 字段再解析
                String wrapped = "{result:" + responseStr + "}";
                // Example: [{"a":1}] becomes {result:[{"a":1}]}, so the target type needs a result
                // field to hold the list. Gson's lenient string parsing accepts the unquoted key.
                // Bodies like [] or [ {} do not start with [{ and go straight to Gson.
                value = gson.fromJson(wrapped, type);
                netResponse.typed = 1;

            } else {

                value = gson.fromJson(responseStr, type);
                netResponse.typed = 1;

            }
        }
        netResponse.body = value;

        return netResponse;
    }

    /**
     * Builds a new instance without arguments; createInstance uses it for empty-object responses.
     */
    public interface InstanceCreator<T> {
        T construct();
    }


}
