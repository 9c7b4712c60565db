package app.login.callback;

/**
 * 登录结果回调接口
 *
 * 登录（密码/验证码）成功后由 LoginPresenterImpl 执行注册流程，
 * 通过此回调告知 View 层结果。
 */
public interface LoginResultCallback {

    /** 登录成功 */
    void onSuccess();

    /** 登录失败，携带错误信息 */
    void onFailure(String msg);
}
