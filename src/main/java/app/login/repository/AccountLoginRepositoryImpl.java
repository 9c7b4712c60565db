/*
 * Adapts the static SmsSender and PhoneLogin calls to this package's callback interfaces. Each
 * request passes an anonymous callback that forwards success and failure. On failure the numeric
 * error code is dropped, so only the message reaches the caller.
 */
package app.login.repository;

import com.torbedor.login.open.bean.ZYUserInfo;

import app.account2.PhoneLogin;
import app.account2.SmsSender;
import app.login.listener.LoginCallback;
import app.login.listener.SendSmsCallback;

/**
 * Sends SMS codes through SmsSender and logs in through PhoneLogin; both answer on the main
 * thread.
 */
public class AccountLoginRepositoryImpl implements IAccountLoginRepository {

    /**
     * SmsSender takes no registration flag, so isUseOtherLoginWayReg is not sent. Its success
     * carries no retry value, so 0 is passed on.
     */
    @Override
    public void sendSmsCode(String phone, int type, boolean isUseOtherLoginWayReg, SendSmsCallback callback) {
        // type is passed to SmsSender unchanged.
        SmsSender.sendSms(phone, type, new SmsSender.SmsCallback() {
            @Override
            public void onSuccess() {
                // A null callback is allowed: the SMS is still requested and its result is
                // discarded.
                if (callback != null) {
                    callback.onSuccess(0);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    @Override
    public void loginWithSms(String phone, String code, LoginCallback callback) {
        // The login goes ahead even with a null callback. The user object is passed on exactly as
        // received.
        PhoneLogin.loginByPhone(phone, code, new PhoneLogin.PhoneLoginCallback() {
            @Override
            public void onSuccess(ZYUserInfo user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }
}
