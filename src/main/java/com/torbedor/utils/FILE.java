/*
 * Path-string helpers that check, create, delete, rename, copy and measure files and directories,
 * plus small name and extension parsers. Every string entry point first rejects null or empty
 * paths through STR.isEmpty and then wraps the path in java.io.File. IO failures are logged
 * through LOG and come back as false, 0 or -1 rather than as exceptions. Writers such as
 * createEmptyFile, rename and copy call createDirWithFile first, so the parent directory exists
 * before the target is opened.
 */
package com.torbedor.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory helpers on path strings.
 */
public class FILE {

    /**
     * False for null or empty paths; otherwise true for any existing entry, whether file or
     * directory.
     */
    public static boolean isExist(String path) {
        return !STR.isEmpty(path) && new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        return !STR.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        if (STR.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing directory counts as success without calling mkdirs, which would return false
        // for it; a regular file at the path fails both checks.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the directory part of path (everything up to its last "/"), so a file can be written
     * there; a path ending with "/" is itself created.
     */
    public static boolean createDirWithFile(String path) {
        if (STR.isEmpty(path)) {
            return false;
        }
        int index = path.lastIndexOf('/');
        // A name with no slash, or whose only slash is the first character (e.g. "/x"), has no
        // directory to make, so it succeeds without touching the disk.
        if (index <= 0) {
            return true;
        }
        // The slash stays in the substring: for "a/b/c.txt" this creates "a/b/", and for "a/b/" it
        // creates the whole path.
        return createDir(path.substring(0, index + 1));
    }

    /**
     * Creates an empty file (and its directory) unless one is there already.
     */
    public static boolean createEmptyFile(String path) {
        if (STR.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        // The result is ignored; if the directory could not be made, createNewFile fails below and
        // its exception is logged.
        createDirWithFile(path);
        try {
            return file.createNewFile();
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean delete(String path) {
        if (STR.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories also go to File.delete, which removes only empty ones; deleteDirectory
        // handles a tree.
        return file.exists() && file.delete();
    }

    /**
     * Deletes a file by renaming it first, so a file still held open elsewhere does not block a new
     * one of the same name.
     */
    public static boolean deleteFileSafe(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // The suffix is the current time in milliseconds, so "/d/a.txt" becomes
        // "/d/a.txt.<millis>" before it is removed.
        File renamed = new File(file.getAbsolutePath() + "." + System.currentTimeMillis());
        if (file.renameTo(renamed)) {
            return renamed.delete();
        }
        return file.delete();
    }

    public static boolean deleteFileSafe(String path) {
        return !STR.isEmpty(path) && deleteFileSafe(new File(path));
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a plain file or an unreadable directory, so the loop is skipped
        // and the last line deletes the entry directly.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Child results are not checked; any child left behind keeps the directory
                    // non-empty, and the final delete then returns false.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static long getSize(String path) {
        if (STR.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Directories and missing paths both give 0, so 0 alone does not tell an empty file from
        // no file.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Renames from to to, replacing a file already at to.
     */
    public static boolean rename(String from, String to) {
        if (STR.isEmpty(from) || STR.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(to);
        if (dst.exists()) {
            // The delete result is not checked; renameTo below decides the outcome.
            dst.delete();
        }
        createDirWithFile(to);
        return src.renameTo(dst);
    }

    /**
     * Copies the file; returns the bytes copied, or -1 on failure.
     */
    public static long copy(String from, String to) {
        if (!isExist(from) || STR.isEmpty(to)) {
            return -1;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            createDirWithFile(to);
            in = new FileInputStream(from);
            // false opens the target for overwrite, so existing content is truncated rather than
            // appended to.
            out = new FileOutputStream(to, false);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // total counts the bytes written. A 20000-byte file is read as 8192, 8192 and 3616
                // and returns 20000; an empty source returns 0, which is still success.
                total += len;
            }
            out.flush();
            return total;
        } catch (Exception e) {
            LOG.e(e);
            return -1;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Logs and swallows close errors, so finally blocks can call it without a try of their own.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Sets permissions from an octal mode such as "644" (owner and others; group follows others).
     */
    public static boolean chmod(String mode, String path) {
        if (STR.isEmpty(mode) || mode.length() < 3 || !isExist(path)) {
            return false;
        }
        File file = new File(path);
        // Only the last three characters are read, and the middle (group) digit is never used, so
        // "0644" works the same as "644".
        int owner = mode.charAt(mode.length() - 3) - '0';
        int other = mode.charAt(mode.length() - 1) - '0';
        // ownerOnly false applies the other digit to everyone, owner included, and the owner digit
        // can then only add rights. For "644" everyone gets read and loses write and execute; then
        // the owner regains read and gains write, giving rw for the owner and r for the rest.
        boolean ok = file.setReadable((other & 4) != 0, false);
        ok &= file.setWritable((other & 2) != 0, false);
        ok &= file.setExecutable((other & 1) != 0, false);
        if ((owner & 4) != 0) {
            ok &= file.setReadable(true, true);
        }
        if ((owner & 2) != 0) {
            ok &= file.setWritable(true, true);
        }
        if ((owner & 1) != 0) {
            ok &= file.setExecutable(true, true);
        }
        // ok turns false if any one setter reports failure, though the later setters still run.
        return ok;
    }

    public static boolean isApk(String path) {
        // The check ignores case, so "Book.APK" counts.
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /**
     * The file name without directory and without its last extension.
     */
    public static String getNameNoPostfix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: "a/b/c.tar.gz" gives "c.tar", and ".bashrc"
        // stays ".bashrc".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Unlike getNameNoPostfix, this accepts a dot at position 0, so ".bashrc" gives "bashrc";
        // "a/b/readme" gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The privacy mark file survives a reset of the preferences: its presence records consent.
     */
    public static boolean hasPrivacyMarkFile(String dir, String name) {
        // dir and name are joined as plain strings, so dir must end with a separator.
        return isExist(dir + name);
    }

    public static boolean savePrivacyMarkFile(String dir, String name) {
        // Only an empty file is written; an existing one is left as it is and still counts as
        // success.
        return createEmptyFile(dir + name);
    }
}
