package app.login.callback;

import com.torbedor.login.open.bean.ZYUserInfo;

/**
 * 短信验证码登录流程回调接口
 *
 * 统一定义短信验证码发送和验证码登录的结果回传。
 */
public interface LoginFlowCallback {

    /** 短信验证码发送成功 */
    void onSmsSent(int retry);

    /** 短信验证码发送失败 */
    void onSmsFailure(String error);

    /** 验证码登录成功 */
    void onLoginSuccess(ZYUserInfo userInfo);

    /** 验证码登录失败 */
    void onLoginFailure(String errorMsg);
}
