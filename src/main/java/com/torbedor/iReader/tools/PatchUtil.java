/*
 * Applies a bsdiff patch in memory with jbsdiff and writes the result to newFilePath + ".patching"
 * first. The temporary file is renamed onto newFilePath only after its stream is closed. Any
 * exception, or a failed rename, ends with the temporary file deleted and false returned.
 */
package com.torbedor.iReader.tools;

import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * 增量包合成: 旧文件 + 差分包 (bsdiff 格式, BSDIFF40) = 新文件
 */
public class PatchUtil {

    public static final String TAG = "PatchUtil";

    /**
     * 合成成功时写出 newFilePath; 失败时不留下新文件
     *
     * @param oldFilePath   旧文件 (当前安装的插件/应用)
     * @param newFilePath   合成后的新文件
     * @param patchFilePath 差分包
     */
    public static boolean patch(String oldFilePath, String newFilePath, String patchFilePath) {
        String tmpPath = newFilePath + ".patching";
        OutputStream out = null;
        try {
            // Both files are read whole into memory, so memory use grows with the size of the old
            // file plus the patch.
            byte[] oldBytes = Files.readAllBytes(new File(oldFilePath).toPath());
            byte[] patchBytes = Files.readAllBytes(new File(patchFilePath).toPath());
            out = new FileOutputStream(tmpPath);
            Patch.patch(oldBytes, patchBytes, out);
            // The stream is closed before the rename so all bytes are written. It is set to null
            // so that FILE.close in finally has nothing left to close.
            out.close();
            out = null;
            // An existing target is removed before the rename. If the rename then fails,
            // newFilePath no longer exists on this path.
            FILE.delete(newFilePath);
            if (FILE.rename(tmpPath, newFilePath)) {
                return true;
            }
        } catch (Exception e) {
            LOG.E(TAG, "patch failed: " + e);
        } finally {
            FILE.close(out);
        }
        FILE.delete(tmpPath);
        return false;
    }
}
