/*
 * Turns a plugin entry (id, launch type, target class, extras) into something that can run: a
 * Fragment instance, an explicit Intent, or a started activity. launchForResult is the main path:
 * activity targets are started directly, and fragment targets are started inside a container
 * activity in the host package, which receives the fragment's class name as an extra. Both factory
 * methods and the launcher share the mutable extras Bundle, so keys added by one call stay visible
 * to the next.
 */
package plugin.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.plugin2.PluginHost;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

/**
 * 插件启动器：根据类型创建对应的Intent/Fragment并启动
 */
public class PluginLauncher {

    /** 启动类型：Activity */
    public static final int TYPE_ACTIVITY = 1;

    /** 启动类型：Fragment */
    public static final int TYPE_FRAGMENT = 2;

    /** 插件ID */
    public String pluginId;

    /** 启动类型：TYPE_ACTIVITY 或 TYPE_FRAGMENT */
    public int type;

    /** 目标类 */
    public Class targetClass;

    /** 传递的参数 */
    public Bundle extras;

    /**
     * Returns null unless type is TYPE_FRAGMENT; for the search plugin id it first stores a
     * PluginHost under "platForm" in extras, and that key stays in the shared Bundle afterwards.
     */
    public Fragment createFragment() {
        if (type != TYPE_FRAGMENT) {
            return null;
        }
        if ("pluginwebdiff_search_shortstory".equalsIgnoreCase(pluginId)) {
            if (extras != null) {
                extras.putSerializable("platForm", new PluginHost("pluginwebdiff_search_shortstory"));
            }
        }
        try {
            // newInstance needs an accessible no-arg constructor; any failure, including a
            // targetClass that is not a Fragment, is logged and yields null.
            Fragment f = (Fragment) targetClass.newInstance();
            f.setArguments(extras);
            return f;
        } catch (Throwable e) {
            LOG.E("Enter", e.getMessage());
        }
        return null;
    }

    /**
     * Returns null unless type is TYPE_ACTIVITY; extras are copied into the Intent only when
     * present.
     */
    public Intent createIntent(Activity activity) {
        if (type != TYPE_ACTIVITY) {
            return null;
        }
        if ("pluginwebdiff_search_shortstory".equalsIgnoreCase(pluginId)) {
            if (extras != null) {
                extras.putSerializable("platForm", new PluginHost("pluginwebdiff_search_shortstory"));
            }
        }
        Intent intent = new Intent(activity, targetClass);
        if (extras != null)
            intent.putExtras(extras);
        return intent;
    }

    private boolean interceptLaunch(Activity activity, int requestCode) {
        return false;
    }

    public boolean handleFallback(Activity activity) {
        return false;
    }

    public boolean launch(Activity activity, int requestCode) {
        return launchForResult(true, activity, requestCode);
    }

    public boolean launchForResult(boolean hasPage, Activity activity, int requestCode) {
        if (activity == null) {
            return false;
        }
        if (interceptLaunch(activity, requestCode)) {
            return true;
        }
        if (extras == null) {
            extras = new Bundle();
        }
        // The skip flag is written before createIntent so that it is among the extras the Intent
        // receives.
        if (type == TYPE_ACTIVITY) {
            extras.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            activity.startActivityForResult(createIntent(activity), requestCode);
            return true;
        } else if (type == TYPE_FRAGMENT) {
            ComponentName componentName;
            // A missing is_full_screen key reads as false and selects the regular container rather
            // than the immersive one.
            if (extras.getBoolean("is_full_screen")) {
                componentName = new ComponentName(
                        ContextUtils.getContext().getPackageName(),
                        "com.torbedor.ireadercartoon.ui.activity.ActivityContainerImmersion");
            } else {
                componentName = new ComponentName(
                        ContextUtils.getContext().getPackageName(),
                        "com.torbedor.ireadercartoon.ui.activity.ActivityContainer");
            }
            Intent intent = new Intent();
            intent.setComponent(componentName);
            extras.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            intent.putExtras(extras);
            // Only the class name travels, so the container has to resolve and instantiate the
            // fragment itself.
            intent.putExtra("targetClass", targetClass.getName());
            // isFromLogin is the inverse of "newActivity": absent or false gives true.
            boolean isFromLogin = extras == null
                    || !extras.getBoolean("newActivity");
            intent.putExtra("isFromLogin", isFromLogin);
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        // Any type other than the two constants launches nothing.
        return false;
    }
}
