package app.login.presenter;

/**
 * 登录 Presenter 接口
 *
 * 定义手机号登录（密码登录和验证码登录）的业务逻辑入口。
 */
public interface LoginPresenter {

    /**
     * 密码登录
     * @param phone 手机号
     * @param password 密码
     */
    void login(String phone, String password);

    /**
     * 验证码登录
     * @param phone 手机号
     * @param code 验证码
     */
    void loginByCode(String phone, String code);

    /**
     * 清理资源，释放 View 引用，防止内存泄漏
     */
    void onDestroy();
}
