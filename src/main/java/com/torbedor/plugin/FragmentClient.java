/*
 * Empties the framework Fragment class's static class-name cache through reflection, holding the
 * map's own monitor while it clears it.
 */
package com.torbedor.plugin;

import android.app.Fragment;

import com.torbedor.utils.LOG;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Fragment 类缓存的清理。Fragment.instantiate 按类名缓存已加载的类，插件的 ClassLoader 替换后
 * 必须清掉，否则会继续使用旧插件里的类。
 */
public class FragmentClient {

    public static void clearCache() {
        try {
            // The field is private. Any reflection failure, such as the field being absent, is
            // caught below and only logged, leaving the cache as it was.
            Field field = Fragment.class.getDeclaredField("sClassMap");
            field.setAccessible(true);
            Map<?, ?> classMap = (Map<?, ?>) field.get(null);
            if (classMap != null) {
                synchronized (classMap) {
                    classMap.clear();
                }
            }
        } catch (Throwable e) {
            LOG.E("FragmentClient", e.getMessage());
        }
    }
}
