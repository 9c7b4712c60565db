/*
 * Holds the Application it was created with in a public field; the static setField forwards its
 * arguments unchanged to PluginPath.setField.
 */
package helper;

import android.app.Application;

import com.torbedor.iReader.hotfix.PluginPath;

/**
 * 插件运行时的反射助手，由 IReaderApplication 在 onCreate 中创建。
 */
public class PluginHelper {

    public Application application;

    public PluginHelper(Application application) {
        this.application = application;
    }

    /**
     * Sets a field declared by the object's class or any superclass; see PluginPath.setField.
     */
    public static void setField(Object object, String fieldName, Object value) {
        PluginPath.setField(object, fieldName, value);
    }
}
