/*
 * Builds on-disk locations for plugins, such as zip, diff, APK or jar, the pathinfo file, the
 * native library folder and the dex cache, from a plugin name, and loads a plugin's resources from
 * a resource id. Name prefixes, checked by isWebPlugin, isHotFix and isTtsPlugin, decide which
 * base directory getPlugDir picks, and most path builders start from getPlugDir. The pathinfo file
 * in a plugin directory holds the name used for the APK and lib paths: writePathInfo stores it,
 * getPathInfo reads it, and getAPKPath and getLibFileInside rely on it. Static state is the cached
 * CPU type and the in-memory booklist map, shared by all callers.
 */
package com.torbedor.plugin.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;
import com.torbedor.utils.Zip;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PluginUtil {
    public static final String PLUGINWEB_APK_SUFF = ".apk";
    public static final String PLUGIN_APK_SUFF = ".jar";
    /**
     * Numeric plugin type ids; none of the methods here read them.
     */
    public static final int PLUGIN_PDF = 1;
    public final static int PLUGIN_TTS = 2;
    public final static int PLUGIN_DICT = 3;
    public final static int PLUGIN_OFFICE = 4;
    public final static int PLUGIN_WEB = 5;
    public static final String PLUGIN_SUFF = ".i";
    public static final String CRASH_TIME = "hotfix_crash_time";

    public static final String PLUGIN_ID = "pluginId";
    public static final String PLUGIN_VERSION = "pluginVersion";
    public static final String URL = "url";
    public static final String PLUGIN_LIB_PATH = "pathinfo";
    public static final String PLUGIN_MANIFEST_FILE = "plugin.meta";
    public static final String PLUGIN_ACTION_SUCCESS = "actionSuccess";


    public static final String READER_MAIN_CLASS = "com.torbedor.cartoonreader.ui.ActivityCartoon";
    public static final String READER_MAIN_SEARCH_CLASS = "com.torbedor.iReader.search.SearchActivity";
    public static final String BOOKDETAIL_MAIN_CLASS = "com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment";

    public static final String COMMON_PLUGIN_MAIN_CLASS = "com.torbedor.common.plugin.CommonPlugin";
    public final static String MAIN = "main";

    public static final String EXP_PLUG_WEB_PREFIX = "pluginweb";
    public static final String EXP_PLUG_WEB_DIFF_PREFIX = "pluginwebdiff";
    public static final String EXP_PLUG_HOT_FIX_PREFIX = "hotfix";

    public static final String EXP_BOOKSTORE2 = "pluginwebdiff_bookstore2"; // 书城插件地址
    public static final String EXP_COMMON = "pluginwebdiff_common"; // 通用插件地址
    public static final String EXP_COMMON2 = "pluginwebdiff_common2"; // 通用插件地址2
    public static final String EXP_CLASS = "hotfix_class";

    public static final String EXP_OFFICE = "plugin_office";
    public static final String EXP_DICT = "plugin_dict2"; // 查词插件地址
    public static final String EXP_TTS = "plugin_tts"; // 听书插件地址

    public static final String EXP_PDF_NEW = "pluginwebdiff_pdf";

    public static final String EXP_VIDEO = "pluginwebdiff_video";

    public static final String EXP_BOOKSTORE = "pluginwebdiff_bookstore_shortstory"; // 书城短故事插件地址

    public static final String EXP_BOOKSHELF = "pluginwebdiff_bookshelf_shortstory"; // 书架短故事插件地址

    public static final String EXP_FIND = "pluginwebdiff_find_shortstory"; // 发现短故事插件地址

    public static final String EXP_MINE = "pluginwebdiff_mine_shortstory"; // 我的短故事插件地址

    public static final String EXP_READER = "pluginwebdiff_reader_shortstory"; // 阅读器短故事插件地址

    public static final String EXP_CONFIG = "pluginwebdiff_config_shortstory";

    public static final String EXP_SEARCH = "pluginwebdiff_search_shortstory"; // 搜索页短故事插件地址

    public static final String EXP_BOOKDETAIL = "pluginwebdiff_bookdetail_shortstory"; // 书详短故事插件地址

    public static final String EXP_NET = "net";

    public static final String EXP_GROUP = "pluginwebdiff_group";

    public static final String EXP_CIRCLEDETAIL = "pluginwebdiff_group";

    public static final String EXP_CATEGORY = "pluginwebdiff_bookcategory";

    public static final String EXP_AD = "pluginwebdiff_ctad"; //广告

    public static final String EXP_BUSINESS = "pluginwebdiff_business"; //商务合作

    public static final String EXP_MOVIE = "pluginwebdiff_movie"; //影视

    public static final String EXP_GAME = "pluginwebdiff_game"; //游戏

    public static final String EXP_ZXING = "pluginwebdiff_zxing";

    public static final String EXP_BOOKSTORE4 = "pluginwebdiff_bookstore4";

    public static final String EXP_BOOKSTORE5 = "pluginwebdiff_bookstore5";


    public static final int NO_VERSION = 0;

    /**
     * CPU type codes produced by getCpuArchitecture and mapped to a lib folder by getLibFile.
     */
    public final static int CPU_ARM = 1;
    public final static int CPU_X86 = 2;
    public final static int CPU_MIPS = 3;
    public final static int CPU_V8A = 4;

    /**
     * Cache for getCpuArchitecture; -1 means not yet detected, and once set it is reused for the
     * life of the process.
     */
    public static int cpuArchitecture = -1;


    public static void mkdirViaShell(String path) {
        try {
            // Runtime.exec starts the mkdir process and returns without waiting, so the directory
            // may not exist yet when this returns; its exit status is not checked.
            Runtime.getRuntime().exec(new String[]{"mkdir", path});
        } catch (IOException e) {
            // An IOException from starting the process is rethrown unchecked, so callers get a
            // RuntimeException rather than a result.
            throw new RuntimeException(e);
        }
    }

    public static void closeNavigationBar(Activity activity) {
    }

    public static void activityBottomIn(Activity newActivity) {
    }

    public static void activityRightInRightOut(Activity newActivity) {
    }

    public static void activityLeftInLeftOut(Activity newActivity) {
    }

    public static void setBottomInWindowAnim(Window window) {
    }

    public static void setBookDetailWindowAnim(Window window) {
    }

    /**
     * Returns null when the id's package byte has no plugin in getPluginNameByResId, or when any
     * step throws; the exception message is only logged.
     */
    public static Resources getPluginResource(int resId) {
        try {
            String pluginName = getPluginNameByResId(resId);
            if (!TextUtils.isEmpty(pluginName)) {
                Method method;
                // AssetManager is created and given the plugin archive via its addAssetPath method
                // through reflection; the display metrics and configuration come from the host
                // context, so the plugin resources match the current screen.
                AssetManager assetManager = AssetManager.class.newInstance();
                method = assetManager.getClass().getMethod("addAssetPath", String.class);
                // The path info from PluginManager is passed along; if it is empty, getAPKPath
                // falls back to the pathinfo file on disk.
                method.invoke(assetManager, getAPKPath(pluginName, PluginManager.getLoadedDiffPluginPathinfo(pluginName)));
                Resources superRes = ContextUtils.getContext().getResources();
                return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return null;
    }

    // 按资源id的高8位（package id）找到对应插件名
    public static String getPluginNameByResId(int resId) {
        String res = null;
        // An arithmetic shift keeps only the top byte: 0x74010002 >> 24 is 0x74, which is 116,
        // giving EXP_COMMON; 0x7F000001 gives 127, which has no case, so the result is null.
        switch (resId >> 24) {
            case 104:
                res = EXP_BOOKSHELF;
                break;
            case 105:
                res = EXP_FIND;
                break;
            case 111:
                res = EXP_AD; //广告
                break;
            case 112:
                res = EXP_READER;
                break;
            case 114:
                res = EXP_BOOKSTORE2;
                break;
            case 115:
                res = EXP_MINE;
                break;
            case 116:
                res = EXP_COMMON;
                break;
            case 118:
                res = EXP_BOOKSTORE;
                break;
            case 119:
                res = EXP_GROUP;
                break;
            case 120:
                res = EXP_CONFIG;
                break;
            case 121:
                res = EXP_SEARCH;
                break;
            case 123:
                res = EXP_PDF_NEW;
                break;
            case 124:
                res = EXP_BOOKDETAIL;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * <p>Description  获取最新版本</p>
     */
    public static double getPluginNewestVersion(String pluginName) {
        // Always returns the constant 9999, whatever name is passed.
        return 9999;
    }

    public static void createDir(String dir) {
        FILE.createDir(dir);
    }

    public static void deleteDirectory(File dir) {
        // A path that is not a directory, including one that does not exist, is left alone.
        if (!dir.isDirectory()) {
            return;
        }
        // Recurses depth first, so each child is removed before the directory itself is deleted.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                deleteFile(file);
            }
        }
        deleteFile(dir);
    }

    public static void deleteFile(File file) {
        // The file is renamed to its own path with the current milliseconds appended, for example
        // a.jar to a.jar1700000000000, and the renamed file is deleted; neither result is checked,
        // so a failure goes unreported.
        File tmpFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(tmpFile);
        tmpFile.delete();
    }

    public static void deleteFilesInDirectory(String zipPath) {
        File dir = new File(zipPath);
        // listFiles gives null for a missing path or a non-directory, and then nothing is done.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only regular files at the top level are deleted; subdirectories and their contents
            // stay.
            if (file.isFile()) {
                deleteFile(file);
            }
        }
    }

    /**
     * <p>Description  根据插件名获取zip全路径</p>
     */
    public static String getZipPath(String pluginName) {
        // Web and hotfix plugins keep the zip inside their own folder, for example pluginweb_x
        // gives the inside plugin path plus "pluginweb_x/pluginweb_x"; any other plugin uses the
        // download location from FileDownloadConfig.
        if (isWebPlugin(pluginName)) {
            return getPlugDir(pluginName) + pluginName;
        } else if (isHotFix(pluginName)) {
            return getPlugDir(pluginName) + pluginName;
        } else {
            return FileDownloadConfig.getDownloadFullPath(pluginName);
        }
    }

    /**
     * <p>Description  获取so库文件路径</p>
     */
    public static String getLibFileInside(String pluginName) {
        return getLibFileInside(pluginName, getPathInfo(pluginName));
    }

    public static String getLibFileInside(String pluginName,
                                          String pathInfo) {
        // Joins the inside plugin path, name, path info and ABI folder; with path info v2 on a
        // 64-bit device this ends in "pluginName/v2/lib/arm64-v8a".
        return PATH.getInsidePluginPath() + pluginName + "/" + pathInfo + "/" + getLibFile(getCpuArchitecture());
    }

    public static String getLibFile(int type) {
        String res = "";
        // The arm and arm64 folders have no trailing slash while x86, mips and the default have
        // one; an unknown type falls back to "lib/armeabi/".
        switch (type) {
            case CPU_ARM:
                res = "lib/armeabi";
                break;
            case CPU_X86:
                res = "lib/x86/";
                break;
            case CPU_MIPS:
                res = "lib/mips/";
                break;
            case CPU_V8A:
                res = "lib/arm64-v8a";
                break;
            default:
                res = "lib/armeabi/";
        }
        return res;
    }

    public static int getCpuArchitecture() {
        if (cpuArchitecture != -1) {
            return cpuArchitecture;
        }
        // Only CPU_ARM or CPU_V8A is ever chosen here; CPU_X86 and CPU_MIPS are never detected.
        cpuArchitecture = CPU_ARM;
        if (is64Cpu()) {
            cpuArchitecture = CPU_V8A;
        }
        LOG.D("pluginlog", "CPUTYPE:" + cpuArchitecture);
        return cpuArchitecture;
    }

    public static boolean is64Cpu() {
        boolean is64Cpu = false;
        // From Android M on, the process bitness decides. On Lollipop before M, the last segment
        // of the app's native library dir is checked, so ".../lib/arm64" is 64-bit and
        // ".../lib/arm" is not. Below Lollipop the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            is64Cpu = android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String nativeLibraryDir = ContextUtils.getContext().getApplicationInfo().nativeLibraryDir;
            if (!TextUtils.isEmpty(nativeLibraryDir)) {
                String strs[] = nativeLibraryDir.split("/");
                if (strs != null && strs.length >= 1) {
                    String last = strs[strs.length - 1];
                    if (!TextUtils.isEmpty(last)) {
                        if (last.contains("64")) {
                            is64Cpu = true;
                        }
                    }
                }
            } else {
                // Used only when nativeLibraryDir is empty: the device's first supported ABI must
                // be exactly "arm64-v8a", and any Throwable leaves the result false.
                try {
                    String abi = null;
                    if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                        abi = Build.SUPPORTED_ABIS[0];
                    }
                    if ("arm64-v8a".equals(abi)) {
                        is64Cpu = true;
                    }
                } catch (Throwable e) {
                }

            }
        }
        return is64Cpu;
    }

    /**
     * <p>Description  获取差分包涉及的旧版的zip包</p>
     */
    public static String getOldVersionZipPath(String pluginName) {
        // Old zip kept in the plugin base dir as name plus ".i", for example plugin_dict2 gives
        // "plugin_dict2.i".
        return PATH.getPluginBaseDir() + pluginName + PLUGIN_SUFF;
    }

    /**
     * <p>Description  差分包路径</p>
     */
    public static String getDiffZipPath(String pluginName) {
        // The diff sits beside the zip from getZipPath, with ".diff" appended.
        return getZipPath(pluginName) + ".diff";
    }

    /**
     * <p>Description  获取插件APK路径</p>
     */
    public static String getAPKPath(String pluginName, String pathInfo) {
        // Empty path info is replaced by the pathinfo file's content; if that file is missing,
        // pathInfo stays null and string concatenation yields "null" in the path.
        if (TextUtils.isEmpty(pathInfo)) {
            pathInfo = getPathInfo(pluginName);
        }
        // Web and hotfix plugins get ".apk", all others ".jar"; for example hotfix_class with path
        // info v3 gives the inside plugin path plus "hotfix_class/v3.apk".
        if (isWebPlugin(pluginName) || isHotFix(pluginName)) {
            return getPlugDir(pluginName) + pathInfo + PLUGINWEB_APK_SUFF;
        } else {
            return getPlugDir(pluginName) + pathInfo + PLUGIN_APK_SUFF;
        }
    }

    public static String getAPKPath(String pluginName) {
        return getAPKPath(pluginName, getPathInfo(pluginName));
    }

    public static boolean writePathInfo(String pluginName, String pathInfo) {
        String pathInfoPath = getPlugDir(pluginName) + PLUGIN_LIB_PATH;
        File pathInfoFile = new File(pathInfoPath);
        boolean res = true;
        FileOutputStream fOut = null;
        try {
            if (!pathInfoFile.exists()) {
                // createNewFile throws if the plugin directory does not exist; that is caught
                // below and the method returns false.
                pathInfoFile.createNewFile();
            }
            // FileOutputStream truncates, so the new path info replaces any earlier content rather
            // than appending.
            fOut = new FileOutputStream(pathInfoFile);
            fOut.write(pathInfo.getBytes());
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            res = false;
        } finally {
            // The stream is closed in finally, so it is released on both success and failure; a
            // close error is only logged and does not change the result.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }
        return res;
    }

    public static String getPathInfo(String pluginName) {
        String res = null;
        String pathInfoPath = getPlugDir(pluginName) + PLUGIN_LIB_PATH;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            // Returns null when the pathinfo file is missing or any read error happens, since the
            // catch is empty.
            if (FILE.isExist(pathInfoPath)) {
                bis = new BufferedInputStream(new FileInputStream(pathInfoPath));
                bos = new ByteArrayOutputStream();
                byte data[] = new byte[4096];
                int count;
                // Reads the whole file in 4096-byte chunks, then decodes it as UTF-8 with no
                // trimming, so a trailing newline would end up in built paths.
                while ((count = bis.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, count);
                }
                byte[] tmp = bos.toByteArray();
                res = new String(tmp, "UTF-8");
                bos.close();
            }
        } catch (Exception ex) {
        } finally {
            FILE.close(bis);
            FILE.close(bos);
        }
        return res;
    }

    public static void setBooklistAdded(String id) {
        // Entries are only ever set to true and never removed, so the map grows with each distinct
        // id for the process lifetime.
        booklistAddedMap.put(id, true);
    }

    public static boolean isBooklistAdded(String id) {
        // True only when the id is present and mapped to true; an unknown id gives false.
        if (booklistAddedMap.containsKey(id) && booklistAddedMap.get(id)) {
            return true;
        } else {
            return false;
        }
    }

    public static Map<String, Boolean> booklistAddedMap = new HashMap<String, Boolean>();

    public static boolean isWebPlugin(String pluginName) {
        // The prefix "pluginweb" also covers every "pluginwebdiff_" name, so all EXP_ names with
        // that prefix count as web plugins, as do names starting with "module_".
        return !TextUtils.isEmpty(pluginName) && (pluginName.startsWith(EXP_PLUG_WEB_PREFIX) || pluginName.startsWith("module_"));

    }

    public static boolean isAutoUpdatePlugin(String pluginName) {
        //插件自启动
        return EXP_BOOKSTORE.equals(pluginName);
    }

    public static boolean isTtsPlugin(String pluginName) {
        return EXP_TTS.equals(pluginName);
    }

    public static boolean isHotFix(String pluginName) {
        // Any name starting with "hotfix" matches, including EXP_CLASS.
        return !TextUtils.isEmpty(pluginName) && pluginName.startsWith(EXP_PLUG_HOT_FIX_PREFIX);
    }

    public static String getPlugDir(String pluginName) {
        String plugDir = "";
        // Web, hotfix and TTS plugins live under the inside plugin path; all others, for example
        // plugin_dict2 or plugin_office, go under the plugin base dir. The result always ends with
        // "/".
        if (isWebPlugin(pluginName) || isHotFix(pluginName) || isTtsPlugin(pluginName)) {
            plugDir = PATH.getInsidePluginPath() + pluginName + "/";
        } else {
            plugDir = PATH.getPluginBaseDir() + pluginName + "/";
        }
        return plugDir;
    }

    public static boolean unZipPlugin(String pluginName, String zipPath) {
        Zip unzip = new Zip();
        // The unzip target is getPlugDir, so the archive is extracted into the same folder that
        // getAPKPath and getPathInfo later read.
        return unzip.unzipForPlugin(pluginName, zipPath, getZipPath(pluginName), getPlugDir(pluginName), true);
    }

    public static String getFinalSoName(String plug, String soName) {
        return PluginPath.getFinalSoName(plug, soName);
    }

    public static String getDexCacheParentDirectPath(String pluginName) {
        String res = "";
        // An empty name gives the shared dex cache root; otherwise a per-plugin subfolder ending
        // in "/".
        if (TextUtils.isEmpty(pluginName)) {
            res = PATH.getDexCacheParentDirectPath();
        } else {
            res = PATH.getDexCacheParentDirectPath() + pluginName + "/";
        }
        // The directory is created on demand, so calling this getter can change the disk.
        if (!FILE.isDirExist(res)) {
            FILE.createDirWithFile(res);
        }
        return res;
    }

    public static String getDexCacheFilePath(String pluginName, String zipName) {
        // For example pluginweb_x with zip name a gives the dex cache root plus
        // "pluginweb_x/a.dex", and the folder is created if missing.
        return PluginUtil.getDexCacheParentDirectPath(pluginName) + zipName + ".dex";
    }

    @SuppressLint("SdCardPath")
    public static String getCrashTimeFilePath(Context context) {
        String res = null;
        try {
            // getExternalCacheDir can return null when external storage is not available; the
            // resulting exception is caught and the fixed sdcard path built from the package name
            // is used instead.
            res = context.getExternalCacheDir().getAbsolutePath() + File.separator + CRASH_TIME;
        } catch (Throwable e) {
            res = "/sdcard/Android/data/" + context.getPackageName() + "/cache/" + CRASH_TIME;
        }
        return res;
    }
}
