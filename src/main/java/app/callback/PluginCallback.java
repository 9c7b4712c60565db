/*
 * Declares what a host exposes to its plugins as one interface, where every member except
 * isLoginSuccess has a one-letter name. The signatures alone show what passes through it: plugin
 * ids as strings, Fragment and Activity instances, PluginTask records with a PluginTaskListener,
 * HashMap payloads and a PluginEvent. In return it hands back strings, ints, booleans, Drawables
 * or PluginTask arrays. No call order or shared state is fixed by the interface.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.event.PluginEvent;
import app.task.PluginTask;
import app.task.PluginTaskListener;

import java.util.HashMap;

/**
 * 宿主提供给插件的回调接口，插件通过它取得目录、Context、屏幕尺寸并通知宿主。
 */
public interface PluginCallback {

    /** 插件目录 */
    String s(String pluginId);

    /** 内部插件路径 */
    String g(String pluginId);

    /** 插件的 Context */
    Context m();

    Drawable y(Context context, int progressViewType, String style, String progressBarImgUrl, String logoImgUrl,
               Drawable btnProgressDrawable, View upDetailView);

    void n(String pluginId, int from, String retUrl);

    void i(Fragment f, int request_id);

    Drawable z(PluginTask task);

    PluginTask[] o(String whereSql);

    void q(String id);

    PluginTask a(int type, String value);

    boolean d();

    Drawable f(Context context, int preProgressIconID, String bgUrl, String maskBgUrl, String dynamicIconUrl);

    void b(String pluginId);

    void H(String pluginId, int statusCode);

    String D(String book_id);

    void r(PluginTask task, PluginTaskListener mListener);

    void h(Fragment f);

    void w(String pluginId, HashMap<String, String> readPopsInfo, boolean isPressed_Add2shetuan);

    void B(String pluginId, String versionName);

    void C(String pluginId, int isUntil, String msg);

    void u(String pluginId);

    void x(String pluginId, HashMap<String, String> pushinfos);

    /**
     * Unlike the other members, A takes the plugin id as an int rather than a String.
     */
    void A(int pluginId, String pkgname, int versionCode, String versionName, boolean isForce,
           HashMap<String, Object> extra);

    /** 应用是否已安装 */
    boolean F(String pkgname);

    String e(String xml);

    /** 屏幕高度 */
    int k();

    /** 屏幕宽度 */
    int t();

    /** 当前插件的目录 */
    String G();

    /** 安装 APK */
    boolean p(String filePath);

    int l();

    void E(int type, String pkgname);

    void j(PluginEvent event);

    void c(Activity a);

    String v();

    boolean isLoginSuccess();
}
