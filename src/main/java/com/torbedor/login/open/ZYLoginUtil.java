/*
 * Acts as the static entry point of the login module, working over the user record kept by
 * UserInfoStore. Queries reread that record on every call and return an empty string when none
 * exists. The login and account-cancel screens are launched with a fresh UUID token under which
 * the caller's listener is registered, so the screen can look the listener up later. Visitor
 * accounts are requested through ZYLoginRegister, guarded by the requestingVisitorId flag, and
 * visitor listeners are notified when the request finishes. Logout and visitor events fan out over
 * copy-on-write sets that callers add to and remove from, and init must run once to configure the
 * login URLs.
 */
package com.torbedor.login.open;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.login.activity.AccountOffNoticeActivity;
import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.open.bean.RegisterInfo;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.login.open.loader.ZYLoginRegister;
import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYConfig;

import common.AuthorListenerRegistry;
import app.user.UserInfoStore;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @declare: 登录模块的入口 都是通过这个类进行交互修改
 */
public class ZYLoginUtil {

    public static final String TAG = "ZYLogin";
    /**
     * 持有监听列表，复用Callback,所有增删改的操作都是基于此CopyOnWriteArraySet//本身就是线程安全的
     */
    public static CopyOnWriteArraySet<Callback> callbacks = new CopyOnWriteArraySet<>();
    public static CopyOnWriteArraySet<VisitorCallback> visitorCallbacks = new CopyOnWriteArraySet<>();
    /**
     * True while a visitor registration request is in flight; volatile so the reset made on the
     * callback thread is seen by the next tryToGetVisitorId caller.
     */
    public static volatile boolean requestingVisitorId = false;
    /**
     * 标记该工具类是否初始化过了
     */
    public static volatile boolean initialized = false;

    //--------------------------------------------------------------------------------
    //----------------------------------所有对外公开的接口----------------------------------
    //--------------------------------------------------------------------------------

    /**
     * @param config
     * @return 是否初始化成功
     * @declare: 初始化登录模块
     */
    public static synchronized boolean init(ZYConfig config) {

        // The synchronized check-and-set lets only the first call apply its config; later calls
        // return false and leave the first config in place.
        if (initialized) {
            //重复初始化
            LOG.E(TAG, "ZYLoginUtil # init()  不可重复初始化");
            return false;
        }

        initialized = true;

        ZYLoginURL.init(config);
        return true;
    }

    /**
     * @return 当前是否登录状态
     * true ： 登录状态， false：游客模式
     */
    public static boolean isLogin() {
        // A record counts as logged in only with a non-empty user_id and a token whose data is
        // non-empty; a record with a user_id but no token data reads as not logged in.
        ZYUserInfo info = UserInfoStore.getUserInfo();//读取本地存储的用户信息
        if (info == null) {
            return false;
        }
        if (TextUtils.isEmpty(info.user_id)) {
            return false;
        }
        if (info.token == null || TextUtils.isEmpty(info.token.data)) {
            return false;
        }
        return true;
    }

    /**
     * @param activity 登录的activity
     * @param listener 登录回调的监听
     * @declare: 打开登录页面进行用户登录
     * 调起登录界面
     */
    public static void login(Activity activity, ZYAuthorListener listener) {
        /*
         * 1.当前是否有activity
         * 2.当前如果没有activity 是否需要自己取当前栈顶的activity
         */

        if (activity == null) {
            // With no activity given, the top of the activity stack is used; if that is also
            // absent or finishing, the call returns without ever invoking the listener.
            activity = ActivityStack.getInstance().getTopActivity();
        }

        if (activity == null || activity.isFinishing()) {
            LOG.E(TAG, "ZYLoginUtil # login()  activity 不可为null");
            return;
        }

        // The listener is registered under a fresh token, and only the token travels to the
        // screen, which can then fetch the listener from the registry.
        String token = ZYAuxiliaryUtils.createAuthorListenerUUID();
        AuthorListenerRegistry.register(token, listener);
        ZYLoginActivity.launch(activity, token);

    }

    /**
     * 打开注销账号的提示界面
     * @param activity
     * @param listener
     */
    public static void cancel(Activity activity, ZYAuthorListener listener) {

        if (activity == null) {
            activity = ActivityStack.getInstance().getTopActivity();
        }

        if (activity == null || activity.isFinishing()) {
            LOG.E(TAG, "ZYLoginUtil # cancel()  activity 不可为null");
            return;
        }

        // Only logged-in users reach the cancel screen; visitors are refused with a log line, and
        // the listener is not called.
        if (!isLogin()) {
            LOG.E(TAG, "ZYLoginUtil # cancel()  当前为游客模式，不可注销");
            return;
        }

        String token = ZYAuxiliaryUtils.createAuthorListenerUUID();

        AuthorListenerRegistry.register(token, listener);
        AccountOffNoticeActivity.launch(activity, token);
    }


    /**
     * @return 返回token相关信息，token认证
     */
    public static String getZYsid() {
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        // Each getter of this kind rereads UserInfoStore and returns an empty string only when no
        // record exists; the field itself may still be null.
        return userInfo == null ? "" : userInfo.zysid;
    }

    /**
     * @return 对象请求认证
     */
    public static String getZYeid() {
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        return userInfo == null ? "" : userInfo.zyeid;
    }

    /**
     * @return 登录用户的用户名
     */
    public static String getUserName() {

        ZYUserInfo userInfo = UserInfoStore.getUserInfo();

        return userInfo == null ? "" : userInfo.user_id;
    }

    /**
     * @return 当前登录用户的显示nick
     */
    public static String getNick() {
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        return userInfo == null ? "" : userInfo.nick;
    }

    /**
     * @return 当前登录用户的显示手机
     */
    public static String getPhoneNum() {
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        return userInfo == null ? "" : userInfo.phone;
    }


    /**
     * @return int 获取唯一标识key
     */
    public static int getUserNameKey() {

        // Multiplies 1701 by every byte of the user name in the platform default charset, letting
        // int overflow wrap, then takes the remainder by 65535; for example, "ab" gives 1701×97×98
        // = 16169706, and 16169706 % 65535 = 48096. Negative bytes or wrapped products can make
        // the result negative.
        String userName = getUserName();
        int resultInt = 1701;
        if (TextUtils.isEmpty(userName)) {
            return 0;
        }

        byte[] usernameArrayByte = userName.getBytes();
        for (byte aByte : usernameArrayByte) {
            resultInt *= aByte;
        }

        return resultInt % 65535;
    }


    /**
     * @declare: 退出登录，清除本地用户信息并通知外部调用者
     */
    public static void loginOut() {
        // The record is cleared first and listeners are notified on a later turn of the current
        // handler, so they already see the logged-out state.
        UserInfoStore.clear();
        HandlerUtil.getCurrHandler().post(ZYLoginUtil::notifyLoginOut);
    }


    /**
     * @param callback 账户登录过程状态反馈
     * @declare: 添加监听
     */
    public static void register(Callback callback) {
        if (callback == null) return;
        callbacks.add(callback);

    }

    /**
     * @param callback
     * @declare: 添加游客监听
     */
    public static void registerVisitor(VisitorCallback callback) {

        //已有游客id时立即回调
        if (!TextUtils.isEmpty(getVisitorId()) && callback != null) {
            callback.onRegister();
        }

        // The callback is kept even after the immediate call above, so it also hears later
        // registrations; because getVisitorId reads user_id, a logged-in user triggers that
        // immediate call too.
        if (callback != null) {
            visitorCallbacks.add(callback);
        }
    }

    /**
     * @param callback 账户登录状态的回调
     *                 移除监听
     */
    public static void unregister(Callback callback) {
        if (callback == null) return;

        callbacks.remove(callback);
    }

    /**
     * @param callback
     * @declare: 移除游客模式监听
     */
    public static void unregisterVisitor(VisitorCallback callback) {
        if (callback == null) return;
        visitorCallbacks.remove(callback);
    }

    /**
     * @declare: 通知外部调用者 退出登录
     */
    public static void notifyLoginOut() {
        if (callbacks == null) return;

        for (Callback one : callbacks) {
            if (one == null) continue;
            one.onLoginOut();
        }
    }

    /**
     * @declare: 通知外部调用者 游客注册成功
     */
    public static void notifyVisitorRegister() {
        if (visitorCallbacks == null) return;

        for (VisitorCallback one : visitorCallbacks) {
            if (one == null) continue;
            one.onRegister();
        }
    }

    /**
     * @declare: 通知外部调用者 游客注册失败
     */
    public static void notifyVisitorError() {

        if (visitorCallbacks == null) return;

        for (VisitorCallback one : visitorCallbacks) {
            // Only listeners implementing VisitorListener hear about failures; plain
            // VisitorCallback instances get nothing.
            if (one instanceof VisitorListener) {
                ((VisitorListener) one).onError();
            }
        }
    }


    /**
     * @return getSet
     */
    public static CopyOnWriteArraySet<ZYLoginUtil.Callback> getSet() {
        return callbacks;
    }

    /**
     * @return 返回当前的用户信息
     */
    public static ZYUserInfo getUserInfo() {
        return UserInfoStore.getUserInfo();
    }

    /**
     * @declare: 获取 唯一标识id
     */
    public static String getVisitorId() {
        // Reads the same field as getUserName, so a visitor id and a logged-in user's id both come
        // from user_id.
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        return userInfo == null ? "" : userInfo.user_id;
    }

    /**
     * @return 当前的用户登录方式
     */
    public static String getLoginType() {
        ZYUserInfo userInfo = UserInfoStore.getUserInfo();
        return userInfo == null ? "" : userInfo.loginType;
    }

    /**
     * 游客模式下，触发请求游客id
     */
    public static void tryToGetVisitorId() {
        // Three guards, checked in order: a request already running, a logged-in user, or an
        // existing visitor id each ends the call with no request and no callback.
        if (requestingVisitorId) {
            LOG.E(TAG, "ZYLoginUtil # tryToGetVisitorId() 正在请求i号");
            return;
        }

        if (isLogin()) {
            LOG.E(TAG, "ZYLoginUtil # tryToGetVisitorId() 该用户已登录，不用重复获取游客账号");
            return;
        }

        if (!TextUtils.isEmpty(getVisitorId())) {
            LOG.E(TAG, "ZYLoginUtil # tryToGetVisitorId() 该用户已有i号，不用重复获取游客账号 : " + getVisitorId());
            return;
        }

        // Set before the request starts and cleared first in both outcomes, so a failed attempt
        // can be retried.
        requestingVisitorId = true;

        ZYLoginRegister.register(new ZYLoginRegister.Callback() {

            @Override
            public void onFailure(int code, String errorDesc) {
                setRequestingVisitorId(false);
                LOG.E(TAG, "ZYLoginUtil #  tryToGetVisitorId()  onFailure " + errorDesc);
                notifyVisitorFailure();
            }

            @Override
            public void onSucceed(RegisterInfo info) {
                setRequestingVisitorId(false);
                LOG.E(TAG, "ZYLoginUtil #  tryToGetVisitorId()  onSucceed " + (info == null ? "null" : info.toString()));
                // 游客模式下，本地保存游客账号
                UserInfoStore.saveRegisterInfo(info);
                notifyVisitorRegistered();
            }

        });

    }

    /**
     * @declare:通知游客注册成功
     */
    public static void notifyVisitorRegistered() {
        notifyVisitorRegister();
    }

    /**
     * @declare:通知游客注册失败
     */
    public static void notifyVisitorFailure() {
        notifyVisitorError();
    }


    /**
     * Returns the value it was given.
     */
    public static boolean setRequestingVisitorId(boolean requestingVisitorId) {
        ZYLoginUtil.requestingVisitorId = requestingVisitorId;
        return requestingVisitorId;
    }


    //--------------------------------------------------------------------------------
    //------------------------------------对外接口回调类----------------------------------
    //--------------------------------------------------------------------------------

    /**
     * 登录,登出时的回调
     */
    public interface Callback {

        /**
         * @declare: 登录时回调
         */
        void onLogin(ZYUserInfo info);

        /**
         * @declare: 注销时回调
         */
        void onCancel();

        /**
         * @declare: 退出登录时回调
         */
        void onLoginOut();


    }

    /**
     * 对外暴露的游客模式
     */
    public interface VisitorCallback {

        void onRegister();

    }

    /**
     * 对外暴露的游客模式
     */
    public interface VisitorListener extends VisitorCallback {

        /**
         * Called by notifyVisitorError when a visitor registration request fails.
         */
        void onError();

    }


}
