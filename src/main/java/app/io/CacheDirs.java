/*
 * Resolves and creates the app's hidden cache and download folders on external storage, and caches
 * whether that storage is mounted. init must run first, because it fills the two static folder
 * fields that getCacheDir reads. When the context returns no external folder, a path is built from
 * the storage root instead.
 */
package app.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirs {

    public static File cacheDir;
    public static File externalFilesDir;
    /**
     * -1 means not checked yet, 1 means mounted, 0 means not mounted.
     */
    public static int externalStorageState = -1;

    /**
     * Returns null until init has set cacheDir and that folder exists; otherwise the subfolder is
     * created on demand.
     */
    public static File getCacheDir() {
        File dir = null;
        if (cacheDir != null && cacheDir.exists()) {
            dir = new File(cacheDir, ".v");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static File getInfoFile(String key) {
        // Hashing the key means keys with slashes or other path characters still map to one flat
        // file name in the cache folder.
        String name = Md5Utils.md5String(key) + "_info";
        return new File(getCacheDir(), name);
    }

    public static File getExternalCacheAdDir(Context context) {
        File dir = null;
        if (context == null) {
            return null;
        }
        dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = new File(getExternalRootPath() + "Android/data/" + context.getPackageName() + "/cache/");
        }
        dir = new File(dir, ".ad");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getExternalDownloadDir(Context context) {
        File dir = null;
        if (context == null) {
            return null;
        }
        dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getExternalRootPath() + "Android/data/" + context.getPackageName() + "/files/Download/");
        }
        if (dir != null) {
            dir = new File(dir, ".zyad");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * When storage is not mounted this returns just "/", so the fallback paths become absolute
     * paths under the filesystem root.
     */
    public static String getExternalRootPath() {
        String path = "";
        if (isExternalStorageReady()) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        path += "/";
        return path;
    }

    public static boolean isExternalStorageReady() {
        return checkExternalStorage(true);
    }

    /**
     * With enableDetect the first result is cached and reused, even a 0, so a later mount is seen
     * only by calling with false, which always queries Environment and updates the cache.
     */
    public static boolean checkExternalStorage(boolean enableDetect) {
        boolean available = false;
        if (enableDetect) {
            if (externalStorageState > 0) {
                available = true;
            }
            else if (externalStorageState == -1) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    available = true;
                    externalStorageState = 1;
                } else {
                    externalStorageState = 0;
                }
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                available = true;
                externalStorageState = 1;
            } else {
                externalStorageState = 0;
            }
        }
        return available;
    }

    public static void init(Context context) {
        cacheDir = CacheDirs.getExternalCacheAdDir(context);
        externalFilesDir = CacheDirs.getExternalDownloadDir(context);
    }
}
