/*
 * Wraps PackageManager and intent calls for querying, installing, launching and removing apps.
 * getPackageInfo is the central lookup: on success it records the package name in
 * InstalledPackageCache, and isInstalled and isVersionAtLeast consult that cache before asking
 * PackageManager again. Most lookups catch their failures and return a default instead, and the
 * defaults differ (-1, 0, "", null or false), so callers must check the value each method uses.
 * The intent helpers add NEW_TASK so they can be started from a non-activity context.
 */
package app.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.download3.InstalledPackageCache;

import com.torbedor.utils.APPUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * @ClassName: PackageUtil
 * @Description: TODO(获取相关信息 eg.包名、版本信息...)
 */
public class PackageUtil {

    /**
     * @param ctx
     * @return String
     *
     * @Title: getAppLabel
     * @Description: TODO(获取App的label)
     */
    public static final String getAppLabel(Context ctx) {
        // Stays "" when the package cannot be found.
        String label = "";
        try {
            ApplicationInfo applicationInfo =
                ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            label = (String) ctx.getPackageManager().getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return label;
    }

    /**
     * @param ctx
     * @param packageName
     * @return PackageInfo
     * @Title: getPackageInfo
     * @Description: TODO(获取应用包信息)
     */
    public static final PackageInfo getPackageInfo(Context ctx, String packageName) {
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            if (pkgInfo != null) {
                // Only successful lookups reach the cache; this class adds names but never removes
                // them.
                InstalledPackageCache.add(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pkgInfo;
    }

    /**
     * @param ctx
     * @param packageName
     * @param versionCode
     * @return PackageInfo
     * @Title: getPackageInfoIfVersion
     * @Description: TODO(获取指定版本信息)
     */
    public static final PackageInfo getPackageInfoIfVersion(Context ctx, String packageName,
                                                            int versionCode) {

        try {
            PackageInfo pkgInfo = getPackageInfo(ctx, packageName);
            // A package that is not installed gives null, and reading versionCode then throws,
            // which is caught below, so the result is null; only an exact match returns, e.g.
            // installed 120 and asked 120 returns the info, asked 119 returns null.
            if (pkgInfo.versionCode == versionCode) {
                return pkgInfo;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @param ctx
     * @return int
     *
     * @Title: getVersionCode
     * @Description: TODO(获取版本号)
     */
    public static final int getVersionCode(Context ctx) {
        // -1 marks a failed lookup here, while getVersionCodeOf uses 0 for the same case.
        int version = -1;
        String packageName = getPackageNameOf(ctx);
        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            version = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return version;
    }

    /**
     * @param ctx
     * @return String
     *
     * @Title: getVersionName
     * @Description: TODO(获取版本名称)
     */
    public static final String getVersionName(Context ctx) {
        String versionName = "";
        String packageName = getPackageNameOf(ctx);
        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return versionName;
    }

    /**
     * @param context
     * @param packageName
     * @return int
     *
     * @Title: getVersionCodeOf
     * @Description: TODO(获取指定包的版本号)
     */
    public static final int getVersionCodeOf(Context context, String packageName) {
        // 0 when the package is not found; unlike getPackageInfo this lookup does not touch the
        // cache.
        int version = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            version = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * @param ctx
     * @param packageName
     * @return String
     *
     * @Title: getVersionNameOf
     * @Description: TODO(获取指定包的版本名称)
     */
    public static final String getVersionNameOf(Context ctx, String packageName) {

        String versionName = "";

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;

    }

    /**
     * @param ctx
     * @return String
     *
     * @Title: getPackageNameOf
     * @Description: TODO(获取包名)
     */
    public static final String getPackageNameOf(Context ctx) {
        // A null context yields "".
        return (ctx == null ? "" : ctx.getPackageName());
    }

    /**
     * @param ctx
     * @return boolean
     * @Title: isBrowserInstalled
     * @Description: TODO(判断浏览器是否存在)
     */
    public static final boolean isBrowserInstalled(Context ctx) {
        boolean result = false;
        try {
            // Checks one fixed component; the result is true only when that exact activity
            // resolves, and any Throwable gives false.
            ComponentName compName = new ComponentName("com.android.browser",
                "com.android.browser" + ".BrowserActivity");
            ActivityInfo activityInfo = ctx.getPackageManager().getActivityInfo(compName, 0);
            if (activityInfo != null) {
                return true;
            }
        } catch (Throwable t) {
        }

        return result;
    }

    /**
     * @param ctx
     * @param packageName
     * @param version
     * @return boolean
     *
     * @Title: isOlderVersion
     * @Description: TODO(判断是否存在老版本)
     */
    public static final boolean isOlderVersion(Context ctx, String packageName, int version) {
        PackageInfo pkg = getPackageInfo(ctx, packageName);
        // A package that is not installed counts as not older; e.g. installed 5 and version 7
        // gives true.
        if (pkg == null) {
            return false;
        }
        return pkg.versionCode < version;
    }

    /**
     * @param ctx
     * @param file
     * @return void
     * @Title: installApk
     * @Description: TODO(安装APK)
     */
    public static final void installApk(Context ctx, String file) {
        installApkFile(ctx, file, true);
    }

    /**
     * @param ctx
     * @param file
     * @param checkPermission
     *                        install: 安装本地APK 1. 修改APK文件的访问权限；644，方便安装时读取到APK文件
     */
    public static final void installApkFile(Context ctx, String file, boolean checkPermission) {
        if (STR.isEmptyNull(file))
            return;
        // The permission change runs before any other check, even for a path that is rejected
        // next.
        FILE.chmod("644", file);

        String filePathLowCase = file.toLowerCase();
        // The apk check runs only when checkPermission is true, and it is given the lower-cased
        // path.
        if (checkPermission && !(FILE.isApk(filePathLowCase))) {
            return;
        }
        File apkFile = new File(file);
        // A missing or unreadable file ends the call with no error and no intent.
        if (apkFile.exists() && apkFile.canRead()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N a file URI in an intent throws FileUriExposedException, so a
            // FileProvider content URI is used; its authority must match a provider declared with
            // APPLICATION_ID plus ".provider", and the read grant lets the installer open it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(ctx, APPUtil.APPLICATION_ID + ".provider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            ctx.startActivity(intent);
        }
    }

    /**
     * @param ctx
     * @param pkgName
     * @param version
     * @return boolean
     *
     * @Title: isVersionLower
     * @Description: TODO(判断已安装应用的版本是否低于指定版本)
     */
    public static final boolean isVersionLower(Context ctx, String pkgName, int version) {

        if (STR.isEmptyNull(pkgName))
            return false;

        try {
            // A package that is not installed makes getPackageInfo return null; the
            // NullPointerException on versionCode is caught and the result is false.
            return getPackageInfo(ctx, pkgName).versionCode < version;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param ctx
     * @param packageName
     * @return boolean
     *
     * @Title: isInstalled
     * @Description: TODO(是否安装)
     */
    public static final boolean isInstalled(Context ctx, String packageName) {
        try {
            // A cached name answers true without asking PackageManager, even if the package was
            // removed after it was cached.
            if (InstalledPackageCache.contains(packageName)) {
                return true;
            }
            return getPackageInfo(ctx, packageName) != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param ctx
     * @param packageName
     * @param version
     * @return boolean
     *
     * @Title: isInstalledVersion
     * @Description: TODO(指定版本是否安装)
     */
    public static boolean isInstalledVersion(Context ctx, String packageName, int version) {
        try {
            return getPackageInfoIfVersion(ctx, packageName, version) != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param ctx
     * @param packageName
     * @param version
     * @return boolean
     * @Title: isVersionAtLeast
     * @Description: TODO(判断已安装应用的版本是否大于等于指定版本)
     */
    public static final boolean isVersionAtLeast(Context ctx, String packageName, int version) {
        try {
            // If the package is gone, getVersionCodeOf returns 0, so this check fails for any
            // version above 0 and the fresh lookup below decides; e.g. version 100 with 120
            // installed returns true here.
            if (InstalledPackageCache.contains(packageName) && version <= getVersionCodeOf(ctx, packageName)) {
                return true;
            }

            PackageInfo pkg = getPackageInfo(ctx, packageName);
            return pkg != null && version <= pkg.versionCode;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param ctx
     * @param filePath
     * @return PackageInfo
     *
     * @Title: getArchiveInfo
     * @Description: TODO(通过Apk路径获取包信息)
     */
    public static final PackageInfo getArchiveInfo(Context ctx, String filePath) {

        PackageInfo pkgInfo = null;

        if (STR.isEmptyNull(filePath))
            return null;

        try {
            PackageManager pm = ctx.getPackageManager();
            // GET_ACTIVITIES fills the activities array; PackageManager returns null when the file
            // cannot be parsed as a package.
            pkgInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            LOG.e(e);
        }
        return pkgInfo;
    }

    public static final Class<?> loadClassFromDex(Context ctx, String zipDexPath,
                                                  String classPath) throws Exception {
        // The app data directory receives the optimized dex; no native library path is given, and
        // with the system class loader as parent the loaded code sees framework classes but not
        // the app's own classes. Any failure propagates to the caller.
        String libDir = ctx.getApplicationInfo().dataDir;
        DexClassLoader cl =
            new DexClassLoader(zipDexPath, libDir, null, ClassLoader.getSystemClassLoader());
        return cl.loadClass(classPath);
    }

    public static final boolean isArchiveValid(Context ctx, String filePath) {
        // "Valid" here means only that PackageManager could parse the file as a package.
        return STR.isEmptyNull(filePath) ? false : getArchiveInfo(ctx, filePath) != null;
    }

    public static final void launchApp(Context ctx, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // startActivity then throws and the error is logged.
            ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void launchAppWithParam(Context ctx, String packageName, String param) {
        try {
            // A null launch intent makes putExtra throw, which is caught silently; the launched
            // app receives param as the string extra "LaunchParam".
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.putExtra("LaunchParam", param);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * @param ctx
     * @param url
     * @return void
     * @Title: openUrl
     * @Description: TODO(通过系统浏览器打开链接)
     */
    public static final void openUrl(Context ctx, String url) {
        if (STR.isEmptyNull(url)) {
            return;
        }
        // No exception is caught here, so a failure from startActivity, such as no activity
        // handling the URI, reaches the caller.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    /**
     * @param ctx
     * @param packageName
     * @Title: uninstallApp
     * @Description: TODO(卸载应用)
     */
    public static final void uninstallApp(Context ctx, String packageName) {
        // Opens the system uninstall screen for the package; whether it is installed is not
        // checked first.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(uninstallIntent);
    }
}
