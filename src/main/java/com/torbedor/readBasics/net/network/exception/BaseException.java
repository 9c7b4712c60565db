/*
 * Request failure that carries an int code: negative codes are the client-side kinds below,
 * positive codes are the HTTP status.
 */
package com.torbedor.readBasics.net.network.exception;

public class BaseException extends Exception {

    /** no answer: connection failed, timed out or was cancelled */
    public static final int NETWORK_ERROR = -1;
    /** the answer could not be parsed into the listener's type */
    public static final int PARSE_ERROR = -2;

    public final int code;

    public BaseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
