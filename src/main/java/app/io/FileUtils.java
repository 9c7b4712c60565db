/*
 * Static helpers for whole-file work on paths: reading a file as UTF-8 text, writing a byte array,
 * and moving, deleting, sizing and checking files. Most methods that take a path turn an empty or
 * null path into a neutral result (false, 0 or null) instead of an exception. closeQuietly prints
 * close errors and then swallows them.
 */
package app.io;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    public static final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only regular files are removed; a directory or a missing path gives false.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.exists() && file.delete();
    }

    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * True for any existing entry that is not a directory, so special files count too.
     */
    public static boolean isFilePresent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return (!file.isDirectory() && file.exists());
    }

    /**
     * Returns null for a missing file, an empty file or any read error; the content is collected
     * fully in memory and then decoded as UTF-8.
     */
    public static String readFile(File file) {
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        String str = null;
        ByteArrayOutputStream byteIn = null;
        BufferedInputStream bis = null;
        try {
            byteIn = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            int count = 0;
            while ((count = bis.read(buffer, 0, buffer.length)) > 0) {
                byteIn.write(buffer, 0, count);
            }
            if (byteIn.size() > 0) {
                str = new String(byteIn.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(bis);
            closeQuietly(byteIn);
        }
        return str;

    }

    public static String readFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        return readFile(file);
    }

    public static boolean moveFile(String from, String to) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        // The target is deleted first so the rename can take its name; missing parent folders are
        // created, and the result is whatever renameTo returns.
        deleteFile(to);
        File srcFile = new File(from);
        File targetFile = new File(to);
        File parentFile = targetFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        return srcFile.renameTo(targetFile);
    }

    public static boolean writeBytesToFile(byte[] data, String output) {
        OutputStream os = null;
        try {
            File file = new File(output);
            // Either branch leaves no old content, because the FileOutputStream below creates or
            // truncates the file anyway.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(output));
            os.write(data);
            os.flush();
        } catch (Exception e) {
            // Any failure, including a null array or path, returns false; the stream is still
            // closed in finally.
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
