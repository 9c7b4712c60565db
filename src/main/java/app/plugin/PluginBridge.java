package app.plugin;

import android.content.Context;

import app.plugin2.PluginLoadListener;

/**
 * @ClassName: PluginBridge
 * @Description: TODO(插件桥接类)
 */
public interface PluginBridge {


    /**
     * @return java.lang.String
     * @Title: getPluginVersion
     * @Description: TODO(获取插件版本号)
     */
    String getPluginVersion();


    /**
     * @return java.lang.String
     * @Title: getPluginInfo
     * @Description: TODO(获得插件信息)
     */
    String getPluginInfo(String param);

    /**
     * @param context
     * @param activity TODO(启动指定界面)
     */
    void startPlugin(Context context, String activity);

    /**
     * @param packageName
     * @param listener    TODO(开放callback给插件)
     */
    void setCallback(String packageName, PluginLoadListener listener);


}
