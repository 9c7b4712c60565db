/*
 * Stand-in for the QQ SDK (com.tencent.tauth, not served here): receives the outcome of a QQ
 * sign-in. See Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
