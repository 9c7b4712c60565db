/*
 * A plain holder filled by the parser; body has the type the caller asked for.
 */
package netcore;

/**
 * A server answer {code, msg, body} with its body parsed into T.
 */
public class JsonResponse<T> {
    public int code;
    public String msg;
    public T body;
}
