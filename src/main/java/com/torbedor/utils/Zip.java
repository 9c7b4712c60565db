/*
 * Extracts ZIP archives to disk or to a string, and gzips byte arrays in memory. The disk paths
 * all go through extract, which takes an optional name prefix and an overwrite flag. The string
 * and gzip helpers read or write in memory only. Failures are logged and reported as false or
 * null, not thrown.
 */
package com.torbedor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extraction (whole archive, one folder, one entry as text) and gzip of byte arrays.
 */
public class Zip {

    /**
     * Extracts the whole archive into folder. Existing files are kept unless overwrite is set.
     */
    public boolean unzip(String zipFile, String folder, boolean overwrite) {
        // A null prefix means every entry is extracted.
        return extract(zipFile, folder, null, overwrite);
    }

    /**
     * Extracts a plugin's archive at zipPath into its plugin directory.
     *
     * @param pluginZipPath where the plugin's own archive is kept (named in the log)
     */
    public boolean unzipForPlugin(String pluginName, String zipPath, String pluginZipPath, String plugDir, boolean overwrite) {
        boolean ok = extract(zipPath, plugDir, null, overwrite);
        if (!ok) {
            LOG.E("Zip", "unzip plugin " + pluginName + " failed: " + zipPath + " (" + pluginZipPath + ") -> " + plugDir);
        }
        return ok;
    }

    /**
     * Extracts the entries under dirInZip ("assets" for "assets/...") into destDir, keeping their
     * paths. True when the archive could be read.
     */
    public static boolean unZipDirFile(String zipFile, String destDir, String dirInZip) {
        // A trailing slash is added, so "assets" matches "assets/x" but not "assetsX/y".
        String prefix = dirInZip.endsWith("/") ? dirInZip : dirInZip + "/";
        return extract(zipFile, destDir, prefix, true);
    }

    private static boolean extract(String zipFile, String destDir, String prefix, boolean overwrite) {
        // A missing archive or an empty destination fails at once.
        if (!FILE.isExist(zipFile) || STR.isEmpty(destDir)) {
            return false;
        }
        // Entry names are appended as they are, keeping their folders: "assets/a.png" lands at
        // dest + "assets/a.png".
        String dest = destDir.endsWith("/") ? destDir : destDir + "/";
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                // Names containing ".." are skipped, as are names outside the prefix when one is
                // given.
                if (name.contains("..") || (prefix != null && !name.startsWith(prefix))) {
                    continue;
                }
                File out = new File(dest + name);
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Without overwrite an existing file is left untouched and its entry is skipped.
                if (out.exists() && !overwrite) {
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Opens the file in truncate mode, so an overwritten file holds only the new
                // bytes.
                OutputStream os = new FileOutputStream(out, false);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((len = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    FILE.close(os);
                }
            }
            // True once the archive was read to its end, even if no entry matched the prefix.
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(zin);
        }
    }

    /**
     * The first non-empty entry named inZipFileName, as UTF-8 text; null when the archive or the
     * entry is missing.
     */
    public static String unzipFileStringByRegForPlug(String zipFile, String inZipFileName) {
        if (!FILE.isExist(zipFile)) {
            return null;
        }
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Matches the whole entry name exactly.
                if (!entry.getName().equals(inZipFileName)) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len;
                while ((len = zin.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // An empty match is passed over, and the search goes on to a later entry of the
                // same name.
                if (out.size() > 0) {
                    return out.toString("UTF-8");
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            FILE.close(zin);
        }
        return null;
    }

    public static byte[] gZip(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // Closing before toByteArray writes the gzip trailer, without which the output would
            // be cut short.
            gzip.close();
            return bos.toByteArray();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static byte[] unGZip(byte[] data) {
        if (data == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Bytes that are not valid gzip throw, and the method returns null.
            return bos.toByteArray();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }
}
