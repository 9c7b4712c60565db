package app.launch;

import android.content.Context;

import app.plugin.PluginCallback;

/**
 * 启动参数载体
 * <p>
 * 封装第三方平台启动所需的参数，在方法之间传递。
 * </p>
 *
 */
public class LaunchParams {

    /** 应用 Key */
    public String appKey;

    /** 应用 Secret */
    public String appSecret;

    /** Context */
    public Context context;

    /** 第三方回调监听 */
    public PluginCallback listener;

    /**
     * 构造启动参数
     *
     * @param appKey    应用 Key
     * @param appSecret 应用 Secret
     * @param context   Context
     * @param listener  第三方回调监听
     */
    public LaunchParams(String appKey, String appSecret, Context context, PluginCallback listener) {
        // Each argument is stored as given with no null checks, and all fields stay public and
        // writable after construction.
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.context = context;
        this.listener = listener;
    }
}
