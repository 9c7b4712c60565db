package app.plugin;

/**
 * 第三方平台回调监听，由 LaunchParams 携带给 LaunchHandler。
 */
public interface PluginCallback {
}
