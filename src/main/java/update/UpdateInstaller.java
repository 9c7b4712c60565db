/*
 * Both paths end in PackageUtil.installApk on the same download path. The diff path first rebuilds
 * that file from the installed package's sourceDir and the diff.
 */
package update;

import android.content.Context;

import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;

import app.plugin.PackageUtil;

/**
 * 新版安装包的安装: 全量包直接安装, 增量包先与当前安装包合成
 */
public class UpdateInstaller {

    public static final String DIFF_SUFFIX = ".diff";

    /**
     * 安装已下载的全量包 PATH.getAppDownloadPathName()
     */
    public static void installFullUpdate(Context context) {
        PackageUtil.installApk(context, PATH.getAppDownloadPathName());
    }

    /**
     * 当前安装包 + 已下载的差分包 (全量包路径 + ".diff") 合成全量包后安装
     */
    public static void installDiffUpdate(Context context) {
        String apkPath = PATH.getAppDownloadPathName();
        String diffPath = apkPath + DIFF_SUFFIX;
        // With no diff on disk, the method returns without installing anything.
        if (!FILE.isExist(diffPath)) {
            return;
        }
        boolean patched = PatchUtil.patch(context.getApplicationInfo().sourceDir, apkPath, diffPath);
        // The diff is deleted whether the patch worked or not, so a failed patch needs a new
        // download.
        FILE.deleteFileSafe(diffPath);
        if (!patched) {
            LOG.E("UpdateInstaller", "diff update failed: " + diffPath);
            return;
        }
        PackageUtil.installApk(context, apkPath);
    }
}
