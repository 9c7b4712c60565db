/*
 * Receives the outcome of a phone login: the user on success, or a message on failure.
 */
package app.login.listener;

import com.torbedor.login.open.bean.ZYUserInfo;

/**
 * Result of a login with phone number and SMS code.
 */
public interface LoginCallback {

    void onFailure(String error);

    void onSuccess(ZYUserInfo userInfo);
}
