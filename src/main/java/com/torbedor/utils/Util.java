/*
 * Assorted helpers: click throttling with shared static state, dp conversion, reflection access to
 * methods and fields through the class hierarchy, and UTF-8 text file reading and writing built on
 * FILE. The reflection helpers catch every Throwable, log it through LOG and return null or do
 * nothing, so callers must read null as "not found or failed". The file helpers create the parent
 * directory before writing and return null or false instead of throwing.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Assorted helpers: reflection, small text files, sizes, click throttling.
 */
public class Util {
    /** Clicks closer together than this count as one. */
    private static final long QUICK_CLICK_INTERVAL = 500;
    /**
     * The time of the last inQuickClick call, on the elapsedRealtime clock; 0 until the first
     * call.
     */
    private static long sLastClickTime;

    public static void close(Closeable closeable) {
        // Delegates to FILE.close, which ignores null and logs close failures.
        FILE.close(closeable);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2(ContextUtils.getContext(), dip);
    }

    public static int dipToPixel2(Context context, int dip) {
        if (context == null) {
            // Without a context, the dip value is returned unscaled.
            return dip;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dip at density 2.75 is 27.5 +
        // 0.5, cast to 28.
        return (int) (dip * density + 0.5f);
    }

    /**
     * True when called again within QUICK_CLICK_INTERVAL ms after the previous call.
     */
    public static synchronized boolean inQuickClick() {
        long now = SystemClock.elapsedRealtime();
        // a clock that went back (a new run of the test clock) does not count as quick
        boolean quick = sLastClickTime > 0 && now >= sLastClickTime && now - sLastClickTime < QUICK_CLICK_INTERVAL;
        sLastClickTime = now;
        return quick;
    }

    public static boolean isAboveAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Turns the accessibility manager off for this process so a WebView does not feed it.
     */
    public static void disableAccessibility(Context context) {
        if (context == null) {
            return;
        }
        try {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing changes when the manager is missing or already disabled.
            if (manager == null || !manager.isEnabled()) {
                return;
            }
            Method setState = getMethod(manager.getClass(), "setState", int.class);
            if (setState != null) {
                // setState is looked up by name through the class hierarchy; if no class declares
                // it, nothing is invoked.
                setState.invoke(manager, 0);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Finds a method declared by the class or one of its superclasses, made accessible; null if
     * none declares it.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Class<?> c = clazz;
        while (c != null) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                // setAccessible lets private and package-private methods be invoked.
                return method;
            } catch (Throwable e) {
                // Any lookup failure, not only a missing method, moves on to the superclass; after
                // Object the loop ends and null is returned.
                c = c.getSuperclass();
            }
        }
        return null;
    }

    private static Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        while (c != null) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                // The walk is the same as in getMethod: the nearest declaring class wins, so a
                // subclass field hides a superclass field of the same name.
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * The value of the named field (declared by the object's class or a superclass), or null.
     */
    public static Object getField(Object object, String name) {
        if (object == null) {
            return null;
        }
        Field field = findField(object.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            // For a static field, Field.get ignores the object; primitive values come back boxed.
            return field.get(object);
        } catch (Throwable e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * Sets the first field of that name found from the object's class upwards.
     */
    public static void setField(Object object, String name, Object value) {
        if (object == null) {
            return;
        }
        Field field = findField(object.getClass(), name);
        if (field == null) {
            return;
        }
        try {
            // Only the nearest declaration is set, and a same-named superclass field keeps its
            // value; a value of the wrong type makes set fail, which is logged.
            field.set(object, value);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Sets the field in every class of the hierarchy that declares one of that name.
     */
    public static void setFieldAllClass(Object object, String name, Object value) {
        if (object == null) {
            return;
        }
        // Walks from the object's class up to Object and sets every level that declares the name,
        // so shadowed copies all get the value.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
            } catch (NoSuchFieldException e) {
                // not declared at this level
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readString(String path) {
        if (!FILE.isExist(path)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once, so a multi-byte character split
            // across 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file.
     */
    public static boolean writeString(String path, String content) {
        // A null content is refused, but "" writes an empty file.
        if (STR.isEmpty(path) || content == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            FILE.createDirWithFile(path);
            // false truncates any existing content.
            out = new FileOutputStream(new File(path), false);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A JSON file's text, trimmed.
     */
    public static String readJson(String path) {
        String text = readString(path);
        // A missing file stays null rather than becoming "".
        return text == null ? null : text.trim();
    }

    /**
     * Replaces the characters a file name may not hold with "_".
     */
    public static String getLegalFileName(String name) {
        if (name == null) {
            return "";
        }
        // Backslash, slash, colon, asterisk, question mark, quote, angle brackets, bar, line
        // breaks and tabs each become "_": "a/b:c?.txt" gives "a_b_c_.txt".
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    /**
     * The image extension of a url (before any query), "jpg" when it has none known.
     */
    public static String getImageSuffix(String url) {
        if (url == null) {
            return "jpg";
        }
        String path = url;
        // The query is cut off first, so "x/a.png?w=1" is read as "x/a.png".
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String ext = FILE.getExt(path).toLowerCase();
        switch (ext) {
            case "png":
            case "gif":
            case "webp":
            case "jpeg":
            case "bmp":
            case "jpg":
                return ext;
            default:
                // Unknown or missing extensions become "jpg", while "jpeg" is kept as written.
                return "jpg";
        }
    }
}
