/*
 * Builds on-device paths for plugin files under a private plugins directory, reads small text
 * values from a plugin's directory or from an entry inside a zip archive, and checks whether the
 * app's own version name lies inside a plugin manifest's declared version range.
 * getInsidePluginPath resolves and caches the base directory that the APK, native-library,
 * dex-cache and installed-list paths are built on. The text read by getPathInfo becomes the
 * subfolder and file stem used in those per-plugin paths. The reflection helpers search a class
 * and then its superclasses for a declared member and make it accessible before use.
 */
package com.torbedor.iReader.hotfix;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginPath {
    public static final String PLUGINWEB_APK_SUFF = ".apk";
    public static final String PLUGINWEB_MAINIFEST_FILE = "assets/plugin.meta";
    public static final String PLUGIN_INSTALLED_LIST_FILE_NAME = "installedlist.plugin";
    /**
     * Not final, so it can be reassigned at runtime; it names the file inside each plugin's
     * directory that getPathInfo reads.
     */
    public static String PLUGIN_LIB_PATH = "pathinfo";
    /**
     * Stays null until the first getInsidePluginPath call fills it; later calls reuse that value.
     */
    public static String sInsidePluginPath;

    /**
     * Accepts null, and any Throwable from close is dropped, so callers can use it in cleanup
     * without their own try block.
     */
    public static final void close(Closeable x) {
        try {
            if (x != null) x.close();
        } catch (Throwable e) {
        }
    }

    public static String getAPKPath(String pluginName) {
        // When the plugin has no path file, getPathInfo returns null and string concatenation puts
        // the literal text "null" into the path.
        return getAPKPath(pluginName, getPathInfo(pluginName));
    }

    public static String getAPKPath(String pluginName, String path) {
        // Example: plugin "pdf" with path "v2" gives <base>pdf/v2.apk, where <base> ends with "/".
        return getInsidePluginPath() + pluginName + "/" + path + PLUGINWEB_APK_SUFF;
    }

    public static String getDataDataRoot() {
        return HotfixManager.getApplication().getApplicationInfo().dataDir + "/";
    }

    public static String getDexCacheParentDirectPath() {
        return getInsidePluginPath() + "dalvik-cache/";
    }

    /**
     * An empty or null pathInfo returns soName unchanged.
     */
    public static String getFinalSoName(String soName, String pathInfo) {
        if (TextUtils.isEmpty(pathInfo)) {
            return soName;
        }
        try {
            // Inserts pathInfo before the last dot: "libfoo.so" with "_3" becomes "libfoo_3.so". A
            // name with no dot makes substring(0, -1) throw, so the catch returns soName as is.
            return soName.substring(0, soName.lastIndexOf(".")) + pathInfo + soName.substring(soName.lastIndexOf("."));
        } catch (Throwable e) {
            e.printStackTrace();
            return soName;
        }
    }

    /**
     * Resolved once and cached. The data dir path is used if it exists or can be created with
     * read, write and execute access. Otherwise getDir("plugins") is used, and if that throws, the
     * data dir path is used anyway. The result always ends with "/".
     */
    public static String getInsidePluginPath() {
        if (sInsidePluginPath == null) {
            File file = new File(getDataDataRoot() + "plugins/");
            boolean isExsits = file.exists();
            if (!isExsits) {
                isExsits = file.mkdirs();
            }
            if (isExsits && file.canRead() && file.canWrite() && file.canExecute()) {
                sInsidePluginPath = getDataDataRoot() + "plugins/";
            } else {
                try {
                    sInsidePluginPath = HotfixManager.getApplication().getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath() + "/";
                } catch (Throwable e) {
                    sInsidePluginPath = getDataDataRoot() + "plugins/";
                }
            }
        }
        return sInsidePluginPath;
    }

    public static String getInstalledPluginListFilePath() {
        return getInsidePluginPath() + PLUGIN_INSTALLED_LIST_FILE_NAME;
    }

    public static String getLibFileInside(String pluginName) {
        // Native libraries are looked up only under the armeabi folder inside the plugin's
        // path-info subfolder.
        return getInsidePluginPath() + pluginName + "/" + getPathInfo(pluginName) + "/lib/armeabi/";
    }

    /**
     * Searches the class's declared methods first and then each superclass in turn, so the match
     * closest to clazz wins. Returns null if no class in the chain declares a method with exactly
     * these parameter types. Lookup exceptions are swallowed so that the search can go on upward.
     */
    public static Method getMethod(Class clazz, String methodName, Class... parameterTypes) {
        Method localMethod = null;
        Class localClass = clazz;
        while (localMethod == null && localClass != null) {
            try {
                localMethod = localClass.getDeclaredMethod(methodName, parameterTypes);
                if (localMethod != null) {
                    localMethod.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (localMethod == null) {
                localClass = localClass.getSuperclass();
            }
        }
        return localMethod;
    }

    /**
     * Returns the whole file decoded as UTF-8 with no trimming, so a trailing newline stays part
     * of the value. Returns null when the file is absent or reading fails with an Exception.
     */
    public static String getPathInfo(String pluginName) {
        BufferedInputStream in = null;
        ByteArrayOutputStream outStream = null;
        String path = null;
        try {
            String filename = getInsidePluginPath() + pluginName + "/" + PLUGIN_LIB_PATH;
            File file = new File(filename);
            if (file.exists()) {
                in = new BufferedInputStream(new FileInputStream(filename));
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    int rd = in.read(buffer, 0, 4096);
                    // read returns -1 at end of stream; zero-length reads just loop again.
                    if (rd <= -1) {
                        break;
                    }
                    outStream.write(buffer, 0, rd);
                }
                path = new String(outStream.toByteArray(), "UTF-8");
                outStream.close();
            } else {
                close(null);
                close(null);
                return null;
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            close(in);
            close(outStream);
            throw th;
        }
        close(in);
        close(outStream);
        return path;
    }

    /**
     * A null result here makes isSupportPlugin's split throw, which that method's catch turns into
     * false.
     */
    public static String getPlatFormVersion() {
        try {
            return HotfixManager.getApplication().getPackageManager().getPackageInfo(HotfixManager.getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPluginBaseDir() {
        return SDCARD.getStorageDir() + "iReader/plugins/";
    }

    /**
     * Empty entries are skipped. Example: {"0", "", "00"} gives true. A non-numeric entry throws
     * NumberFormatException to the caller.
     */
    public static boolean isAllZero(String[] version) {
        if (version == null || version.length == 0) {
            return true;
        }
        int length = version.length;
        for (int i = 0; i < length; i++) {
            String s = version[i];
            if (!TextUtils.isEmpty(s) && Integer.valueOf(s).intValue() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or non-numeric bound, or a missing app version, throws inside the try and yields
     * false. A bound made only of zeros is not checked.
     */
    public static boolean isSupportPlugin(Plug_Manifest manifest) {
        if (manifest == null) {
            return false;
        }
        try {
            int length;
            int i;
            // The dot is escaped because split takes a regex; an unescaped "." would match every
            // character.
            String[] min = manifest.minVersion.split("\\.");
            String[] max = manifest.maxVersion.split("\\.");
            String[] ori = getPlatFormVersion().split("\\.");
            if (!isAllZero(min)) {
                boolean isHighMatch = true;
                if (min.length < ori.length) {
                    length = min.length;
                } else {
                    length = ori.length;
                }
                i = 0;
                // Compares the parts position by position over the shorter length. The first part
                // that differs decides the result: larger than the app's part fails, smaller
                // passes.
                while (i < length) {
                    if (Integer.valueOf(min[i]).intValue() > Integer.valueOf(ori[i]).intValue()) {
                        return false;
                    }
                    if (Integer.valueOf(min[i]).intValue() < Integer.valueOf(ori[i]).intValue()) {
                        isHighMatch = false;
                        break;
                    }
                    i++;
                }
                // If all shared parts are equal and min has more parts, the check fails. Example:
                // min "1.2.1" against app "1.2" gives false, and so does min "1.2.0", while min
                // "1.2" against app "1.2.0" passes.
                if (isHighMatch && min.length > ori.length) {
                    return false;
                }
            }
            if (!isAllZero(max)) {
                if (max.length < ori.length) {
                    length = max.length;
                } else {
                    length = ori.length;
                }
                boolean isLowMatch = true;
                i = 0;
                while (i < length) {
                    if (Integer.valueOf(max[i]).intValue() < Integer.valueOf(ori[i]).intValue()) {
                        return false;
                    }
                    if (Integer.valueOf(max[i]).intValue() > Integer.valueOf(ori[i]).intValue()) {
                        isLowMatch = false;
                        break;
                    }
                    i++;
                }
                // This mirrors the min check. Max "2.0" against app "2.0.1" gives false because
                // the parts are equal and max is shorter, while max "2.1" against "2.0.5" gives
                // true at the second part.
                return !isLowMatch || max.length >= ori.length;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing for a null target or empty name. Walks superclasses as getMethod does, and
     * reports a missing field on stderr with no newline instead of throwing.
     */
    public static void setField(Object target, String fieldName, Object value) {
        if (target != null && !TextUtils.isEmpty(fieldName)) {
            Field field = null;
            Class localClass = target.getClass();
            while (field == null && localClass != null) {
                try {
                    field = localClass.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                    }
                } catch (Throwable th) {
                }
                if (field == null) {
                    localClass = localClass.getSuperclass();
                }
            }
            if (field != null) {
                try {
                    field.set(target, value);
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            }
            System.err.print(fieldName + " is not found in " + target.getClass().getName());
        }
    }

    /**
     * Returns the contents of the first entry whose name exactly matches inZipFileName and holds
     * at least one byte. Returns null if the archive is missing, no entry matches, or reading
     * fails.
     */
    public static String unzipFileStringByRegForPlug(String fileName, String inZipFileName) {
        String str = null;
        FileInputStream in = null;
        ZipInputStream inZip = null;
        ByteArrayOutputStream outStream = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            inZip = new ZipInputStream(in);
            byte[] buffer = new byte[4096];
            ZipEntry zipEntry;
            // an empty matching entry does not end the search; later entries of the same name are tried
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (!zipEntry.getName().equals(inZipFileName)) {
                    continue;
                }
                outStream = new ByteArrayOutputStream();
                int size = 0;
                while (true) {
                    int rd = inZip.read(buffer, 0, 4096);
                    if (rd == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, rd);
                    size += rd;
                }
                if (size > 0) {
                    // Decodes with the platform default charset, unlike getPathInfo, which uses
                    // UTF-8.
                    str = outStream.toString();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                close(in);
                close(inZip);
                close(outStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return str;
    }
}
