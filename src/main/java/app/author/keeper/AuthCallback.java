/*
 * Receives a login result whose status is success 1, cancel 2 or fail 3.
 */
package app.author.keeper;

/**
 * 授权结果回调。
 */
public interface AuthCallback {
    int STATUS_CANCEL = 2;
    int STATUS_FAIL = 3;
    int STATUS_SUCCESS = 1;

    void onResult(String key, int status, AuthInfo authInfo, String extraData);
}
