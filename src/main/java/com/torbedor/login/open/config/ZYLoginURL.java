/*
 * Picks the login server host from a process-wide environment setting and lists the request paths
 * that callers append to that host. The setting defaults to release and can be fixed once through
 * init.
 */
package com.torbedor.login.open.config;

import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYConfig;

public class ZYLoginURL {

    public static final String P3 = "17720004";
    public static final String PACKAGE_NAME = "com.torbedor.ireadercartoon"; // 用于区分登录平台


    public  static final String TAG = "ZYLogin";

    public static final String URL_HOST_GRAY = "https://gray.login.example";//灰度环境
    public static final String URL_HOST_SANDBOX = "https://sandbox.login.example";//sandbox：沙盒环境
    public static final String URL_HOST_ONLINE = "https://www.login.example";// online: 正式环境

    public static volatile ZYConfig zyLoginConfig = ZYConfig.RELEASE;

    /**
     * Maps GRAY, SANDBOX and RELEASE to their hosts. Any other value, including null if the field
     * is assigned directly, falls back to the online host.
     */
    public static String getHost(){
        if (zyLoginConfig == ZYConfig.GRAY) return URL_HOST_GRAY;
        if (zyLoginConfig == ZYConfig.SANDBOX) return URL_HOST_SANDBOX;
        if (zyLoginConfig == ZYConfig.RELEASE) return URL_HOST_ONLINE;
        return URL_HOST_ONLINE;
    }


    public static final String URL_PATH_LOGIN = "/taiji_user/open/login/loginByPhone";//手机号验证码登录

    public static final String URL_PATH_LOGIN_THIRD = "/taiji_user/open/login/loginByOAuthWithCode";//三方登录

    public static final String URL_PATH_GET_VISITOR = "/taiji_user/open/user/getVisitor";//获取i号

    public static final String URL_PATH_SEND_SMS = "/taiji_user/open/sms/sendSms";//发送验证码

    public static final String URL_PATH_PHONE_CODE_VERIFY = "/taiji_user/open/user/checkDelUser";//手机号+验证码删除用户

    public static final String URL_PATH_THIRD_PLATE_VERIFY = "/taiji_user/open/user/checkThirdDelUser";//第三方授权删除用户

    public static final String URL_PATH_DELETE_USER = "/taiji_user/open/user/delUser";//删除用户


    /**
     * Set by the first successful init, and nothing in this class resets it.
     */
    public static volatile boolean mHasInit;

    public synchronized static boolean init(ZYConfig zyLoginConfig){
        if (zyLoginConfig == null){
            LOG.E(TAG,"ZYLoginURL # init()  config不可为空");
            return false;
        }
        // This check comes after the null test, so a null call leaves the flag unset and a later
        // valid call still succeeds. A second valid call returns false and keeps the first
        // setting.
        if (mHasInit)return false;
        mHasInit = true;
        ZYLoginURL.zyLoginConfig = zyLoginConfig;
        return true;
    }

}
