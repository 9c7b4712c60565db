/*
 * Reacts to download status callbacks. When the task's own stored status is finished, it
 * broadcasts completion, reports an optional callback URL, checks the file size on disk and then
 * installs according to the task type. Other callbacks are handled by the numeric status passed
 * in. Full-update packages go to UpdateInstaller or the package installer, and APKs go through
 * dispatchFinished to PluginInstaller. Plugin diff updates are first patched into a full archive
 * and verified, then passed to dispatchFinished. PluginDownloadManager creates one of these as its
 * default listener and calls onDownloadStatus from its notify, failure and broadcast methods.
 */
package app.download2;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.plugin.R;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.action.ActionManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.plugin.PackageUtil;
import app.plugin2.PluginBase;
import app.plugin2.PluginInstaller;
import app.plugin2.PluginLauncher;
import app.download3.DownloadScheduler;
import update.UpdateInstaller;

/**
 * 文件下载结果的监听器
 */
public class DownloadResultHandler implements DownloadStatusListener {

    /**
     * 执行线程
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public final LinkedHashMap<String, Integer> pendingStatusMap = null;

    /**
     * 处理完成状态的下载任务
     *
     * @param info 任务信息
     */
    private void dispatchFinished(PluginInfo info) {
        // Returns without installing unless the task's own stored status is finished, whatever
        // status the callback carried.
        if (info.downloadInfo.downloadStatus != Download.STATUS_FINISH) {
            return;
        }

        //插件存在时交给安装器处理
        PluginBase base = PluginLauncher.getPlugin(info.pluginId);
        // Installation only happens when PluginLauncher already knows this plugin id. With no
        // PluginBase, the finished file is left where it is and nothing else is done.
        if (base != null) {
            PluginInstaller.getInstance().install(base, info);
        }
    }

    /**
     * The status argument and info.downloadInfo.downloadStatus are read separately: the finished
     * branch keys off the stored status, and the switch at the end uses the argument. Full-update
     * and unlisted types fall through from the finished branch into the switch, while APK and
     * plugin-update types return early.
     */
    @Override
    public void onDownloadStatus(PluginInfo info, int status) {
        if (null == info) {
            return;
        }

        //下载完成
        if (info.downloadInfo.downloadStatus == Download.STATUS_FINISH) {
            // Uses the same action and extras as PluginDownloadManager.broadcastTaskStatus, but
            // progress is fixed at 1.0 and status at finished.
            Intent intent = new Intent("action_plugin_download");
            intent.putExtra("pluginId", info.pluginId);
            intent.putExtra("pluginVersion", info.version);
            if (info.downloadInfo != null) {
                intent.putExtra("downloadProgress", 1D);
                intent.putExtra("downloadSize", info.downloadInfo.
                        downloadSize);
                intent.putExtra("totalSize", info.downloadInfo.fileTotalSize);
                intent.putExtra("status", Download.STATUS_FINISH);
            }
            ActionManager.sendBroadcast(intent);

            Application context = ContextUtils.getContext();
            // All three values fall back to an empty string when there is no extra, so the report
            // below runs only when the extra supplies a non-empty callback URL.
            String callbackUrl = info.extra == null ? "" : info.extra
                    .getString(DownloadExtra.KEY_CALLBACK_URL);
            String appId = info.extra == null ? "" : info.extra.getString
                    ("appId");
            String source = info.extra == null ? "" : info.extra.getSource();
            if (!STR.isEmptyNull(callbackUrl)) {
                DownloadExtra.reportCallback(callbackUrl, appId, source,
                        "download");
            }

            //文件大小与期望值不符合
            long fileSize = FILE.getSize(info.getFilePath());
            // A finished file whose length on disk differs from the expected total is treated as
            // broken: its download info is reset and no install is attempted. For example, an
            // expected 1,048,576 bytes with 1,040,000 on disk stops here.
            if (fileSize != info.downloadInfo.fileTotalSize) {
                info.downloadInfo.reset();
                //非静默下载时提示异常

                if (!info.silent) {
                    ToastUtil.centerShow(R.string.file_download_size_error);
                }
                return;
            }
            // 全量更新包
            if (info.type == PluginInfo.TYPE_FULL_UPDATE) {
                if (null != info.extra) {
                    LOG.I("LOG", "----ext.mFinshInstall:" + info
                            .extra.isFinishInstall());
                    // With install-on-finish set, a non-empty diff-update key selects the diff
                    // path and anything else selects the full path. Otherwise the APK is installed
                    // directly only when install-when-done is set and the task is not silent.
                    if (info.extra.isFinishInstall()) {
                        if (!TextUtils.isEmpty(info.extra.getString
                                (DownloadExtra.KEY_DIFF_UPDATE))) {
                            //增量包
                            UpdateInstaller.installDiffUpdate(context);
                        } else {
                            UpdateInstaller.installFullUpdate(context);
                        }

                    } else if (info.extra.isInstallWhenDone() && !info.silent) {
                        PackageUtil.installApk(context, info.downloadInfo
                                .filePathName);
                    }
                }
            } else if (info.type == PluginInfo.TYPE_APK) {
                dispatchFinished(info);
                return;
            } else if (info.type == PluginInfo.TYPE_PLUGIN_UPDATE) {
                //增量包产生完整包
                if (info.extra != null && !TextUtils.isEmpty(info.extra.getString(DownloadExtra.KEY_DIFF_UPDATE))
                        && FILE.isExist(info.getFilePath())
                        && FILE.isExist(PluginUtil.getAPKPath(info.pluginId))) {
                    // Applies the downloaded patch to the installed plugin APK to write the full
                    // archive at the plugin's zip path, then deletes the patch. This runs only
                    // when the diff key is set and both files exist; otherwise the downloaded file
                    // goes straight to install.
                    PatchUtil.patch(PluginUtil.getAPKPath(info.pluginId), PluginUtil
                            .getZipPath(info.pluginId), info
                            .getFilePath());
                    FILE.deleteFileSafe(new File(info.getFilePath()));
                    // If patching produced no archive, the task is restarted as a full download
                    // instead of being installed.
                    if (!FILE.isExist(PluginUtil.getZipPath(info.pluginId))) {
                        //不存在 新生成的 zip文件 ，就重新下载
                        // 触发新的下载任务
                        DownloadScheduler.restartAsFullDownload(info);
                        return;
                    }

                    //判断合成后的包是否完整
                    PackageInfo packageArchiveInfo = ContextUtils.getContext()
                            .getPackageManager().getPackageArchiveInfo(PluginUtil
                                    .getZipPath(info.pluginId),
                                    PackageManager.GET_META_DATA);
                    // Parsing the merged archive with the package manager checks that it is a
                    // readable package. When no package or application info comes back, the
                    // archive is deleted and a full download is scheduled.
                    if (packageArchiveInfo == null || packageArchiveInfo
                            .applicationInfo == null) {
                        FILE.deleteFileSafe(new File(PluginUtil.getZipPath(info
                                .pluginId)));
                        //触发新的下载任务
                        DownloadScheduler.restartAsFullDownload(info);
                        return;
                    }
                }
                //安装
                dispatchFinished(info);
                return;
            }
        }

        //按回调状态处理
        switch (status) {
            // Status 1 is what markTaskFailed passes; a failure toast is shown unless the task is
            // silent.
            case 1:
                if (!info.silent) {
                    ToastUtil.centerShow("网络繁忙，下载出错");
                }
                break;
            // Status 4 is what broadcastTaskStatus sends, and what notifyListeners sends last
            // after a cancel. Handling depends only on task type, and other types do nothing here.
            case 4:
                if (info.type == PluginInfo.TYPE_EXTRA || info.type == PluginInfo.TYPE_PLUGIN_PKG) {
                    retryDownload(info);
                } else if (info.type == PluginInfo.TYPE_EXTERNAL_PKG) {
                    pauseDownload(info);
                }
                break;
        }
    }

    private void retryDownload(PluginInfo info) {
    }

    private void pauseDownload(PluginInfo info) {
    }

    private void notifyProgress(PluginInfo info, int status) {
    }

    public static final void logStatus(PluginInfo info) {
    }
}
