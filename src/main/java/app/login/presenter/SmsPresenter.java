package app.login.presenter;

/**
 * 短信验证码 Presenter 接口
 *
 * 定义短信验证码发送和验证码登录的业务逻辑入口。
 */
public interface SmsPresenter {

    /**
     * 发送短信验证码
     * @param phone 手机号
     * @param type 验证码类型
     * @param isUseOtherLoginWayReg 透传给数据仓库的标记
     */
    void sendSmsCode(String phone, int type, boolean isUseOtherLoginWayReg);

    /**
     * 验证码登录
     * @param phone 手机号
     * @param code 短信验证码
     */
    void loginWithSms(String phone, String code);

    /**
     * 清理资源，释放 View 引用
     */
    void onDestroy();
}
