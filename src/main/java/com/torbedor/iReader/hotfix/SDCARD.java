/*
 * Reports whether external storage is mounted, caching the answer in a static flag, and derives
 * the storage root and its free space from that. Without a mounted card the root is just "/", and
 * both free-space methods treat that as zero space. getStorageFreeSpace works in whole megabytes
 * and getStorageFreeSpaceSize in bytes.
 */
package com.torbedor.iReader.hotfix;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

public class SDCARD {
    public static final int MIN_SDCARD_AVIABLE_MIN_FREESPACE = 10;
    /**
     * Tri-state cache: -1 not yet checked, 0 not mounted, 1 mounted.
     */
    public static int isHasSdcard = -1;

    public static final boolean canDownloadApk(double apkSize) {
        // apkSize is in the same megabyte unit as the free space, so a 20 MB APK needs at least
        // 120 MB free.
        return getStorageFreeSpace() >= 100.0d + apkSize;
    }

    @SuppressLint({"SdCardPath"})
    public static String getSDCardDir() {
        String dir = "";
        if (hasSdcard()) {
            try {
                dir = Environment.getExternalStorageDirectory().toString();
            } catch (Throwable th) {
                th.printStackTrace();
                dir = "/sdcard";
            }
        }
        // Without a card dir stays "", so the result is "/", which the free-space methods check
        // for.
        return dir + "/";
    }

    public static String getStorageDir() {
        return getSDCardDir();
    }

    public static int getStorageFreeSpace() {
        if (getSDCardDir().equals("/")) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(getStorageDir());
            // Bytes are computed in long to avoid int overflow, then truncated to whole MB: 4096 ×
            // 2560 = 10485760 bytes gives 10.
            return (int) ((((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks())) / 1048576);
        } catch (Exception e) {
            // This value is just above hasFreeSpace's threshold, so a failed query still counts as
            // having free space.
            return 11;
        }
    }

    public static long getStorageFreeSpaceSize() {
        if (getSDCardDir().equals("/")) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(getStorageDir());
            return ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
        } catch (Exception e) {
            return 11;
        }
    }

    public static boolean hasFreeSpace() {
        // Strictly greater: exactly 10 MB free counts as not enough.
        return getStorageFreeSpace() > 10;
    }

    public static boolean hasSdcard() {
        return hasSdcard(true);
    }

    /**
     * With isCache false, storage state is always queried and the flag updated. With caching, a
     * flag of 0 stays false without a new query, so a card mounted later is seen only through
     * hasSdcard(false).
     */
    public static boolean hasSdcard(boolean isCache) {
        try {
            if (!isCache) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    isHasSdcard = 0;
                    return false;
                }
                isHasSdcard = 1;
                return true;
            } else if (isHasSdcard > 0) {
                return true;
            } else {
                if (isHasSdcard == -1) {
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        isHasSdcard = 1;
                        return true;
                    }
                    isHasSdcard = 0;
                }
                return false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }
}
