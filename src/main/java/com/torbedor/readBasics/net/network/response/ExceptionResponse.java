/*
 * A plain value pair; both fields are public and can be changed after construction.
 */
package com.torbedor.readBasics.net.network.response;

/**
 * Why a request failed: code is the HTTP status, or one of BaseException's codes.
 */
public class ExceptionResponse {
    public int code;
    public String msg;

    public ExceptionResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
