/*
 * Abstracts SMS sending and phone login. Both methods return void, so results arrive only through
 * the given callback.
 */
package app.login.repository;

import app.login.listener.LoginCallback;
import app.login.listener.SendSmsCallback;

/**
 * Where SMS codes are sent and phone logins are made.
 */
public interface IAccountLoginRepository {

    void sendSmsCode(String phone, int type, boolean isUseOtherLoginWayReg, SendSmsCallback callback);

    void loginWithSms(String phone, String code, LoginCallback callback);
}
