/*
 * Stand-in for the QQ SDK (com.tencent.tauth, not served here): a failed QQ sign-in.
 */
package com.tencent.tauth;

/**
 * There is no errorDetail field here, unlike the real UiError.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
