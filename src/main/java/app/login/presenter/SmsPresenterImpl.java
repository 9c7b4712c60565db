/*
 * Forwards SMS code requests and code-based sign-in to a login repository and relays each result
 * to the view. The repository is created along with the presenter, and both flows return at once,
 * with no callback, when it has been set to null. Results arrive through callbacks that read the
 * view field when they fire, so after onDestroy clears it any later result is dropped. No thread
 * switch is made here; callbacks run on whatever thread the repository uses.
 */
package app.login.presenter;

import com.torbedor.login.open.bean.ZYUserInfo;

import app.login.callback.LoginFlowCallback;
import app.login.listener.LoginCallback;
import app.login.listener.SendSmsCallback;
import app.login.repository.AccountLoginRepositoryImpl;
import app.login.repository.IAccountLoginRepository;

/**
 * 短信验证码登录 Presenter 实现
 *
 * 通过 IAccountLoginRepository 发送短信验证码和执行验证码登录。
 */
public class SmsPresenterImpl implements SmsPresenter {

    /** 数据仓库，负责实际的请求执行 */
    public IAccountLoginRepository repository = new AccountLoginRepositoryImpl();
    /** View 回调引用，onDestroy 时置空防止内存泄漏 */
    public LoginFlowCallback view;

    public SmsPresenterImpl(LoginFlowCallback view) {
        this.view = view;
    }

    @Override
    public void sendSmsCode(String phone, int type, boolean isUseOtherLoginWayReg) {
        // The repository is a public field, so outside code can replace or null it; a null
        // repository makes this a silent no-op.
        if (repository == null) {
            return;
        }
        // 回调中判断 View 是否存活
        repository.sendSmsCode(phone, type, isUseOtherLoginWayReg, new SendSmsCallback() {
            @Override
            public void onFailure(String error) {
                if (view != null) {
                    view.onSmsFailure(error);
                }
            }

            @Override
            public void onSuccess(int retry) {
                if (view != null) {
                    view.onSmsSent(retry);
                }
            }
        });
    }

    /** 验证码登录，登录成功后通过回调将 ZYUserInfo 传递给 View */
    @Override
    public void loginWithSms(String phone, String code) {
        if (repository == null) {
            return;
        }
        repository.loginWithSms(phone, code, new LoginCallback() {
            @Override
            public void onFailure(String error) {
                if (view != null) {
                    view.onLoginFailure(error);
                }
            }

            @Override
            public void onSuccess(ZYUserInfo userInfo) {
                // The user info is handed over as received; this presenter does no registration or
                // storage of its own.
                if (view != null) {
                    view.onLoginSuccess(userInfo);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
