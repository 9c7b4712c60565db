/*
 * Decides when plugin, font, voice and app packages are queued, started, paused, patched or
 * installed, with PluginDownloadManager as the shared task registry keyed by file path. User
 * actions (download, startDownload, toggleDownload) check existing tasks, installed versions,
 * network and free storage, then start a task through downloadByPath. Background passes
 * (startupCheck's delayed autoCheck, startAutoDownload, syncPluginsFromJson) collect silent tasks
 * by type, add up their sizes and start only files that are still missing, mostly on Wi-Fi.
 * verifyPendingPlugins turns downloaded diffs or zips into installed plugins, removes finished
 * tasks and restarts the rest.
 */
package app.download3;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.iReader.hotfix.SDCARD;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.db.SPHelperTemp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.DownloadExtra;
import app.download2.DownloadListLoader;
import app.download2.PluginDownloadManager;
import app.download2.PluginInfo;

import app.plugin.PackageUtil;

import app.plugin2.PluginInstaller;
import app.plugin2.InstallablePlugin;
import app.plugin2.PluginLauncher;

public class DownloadScheduler {

    /**
     * Set to true by processDownloadList each time it starts a task; nothing in this class sets it
     * back to false.
     */
    public static boolean autoDownloading = false;
    /**
     * Size limit in megabytes, compared with the value parsed from showSize by parseSizeMb.
     */
    public static final int LARGE_FILE_MB = 10;
    public static final int DEFAULT_PRIORITY = 2;

    /**
     * Callback target for list-loader results; it only forwards to processDownloadList.
     */
    public static void scheduleList(ArrayList<PluginInfo> infos) {
        processDownloadList(infos);
    }

    /**
     * Same as startDownload with downloadAnyway false, so the installed-version check can stop the
     * download.
     */
    public final static synchronized void download(Context context, PluginInfo pluginInfo) {
        startDownload(context, pluginInfo, false);
    }

    /**
     * Order of checks: bad input, a file already on disk, a task already running, installed
     * version, then queueing, network and storage. Passing downloadAnyway true skips only the
     * installed-version check.
     */
    public final static synchronized void startDownload(Context context, PluginInfo pluginInfo, boolean downloadAnyway) {
        if (pluginInfo == null) {
            ToastUtil.centerShow("应用下载失败");
            return;
        }
        if (pluginInfo.extra == null) {
            ToastUtil.centerShow("应用下载失败");
            return;
        }
        // A downloaded file goes straight to the package installer, and no task is touched. This
        // step reads pluginInfo.downloadInfo without a null check.
        if (FILE.isExist(pluginInfo.downloadInfo.filePathName)) {
            PackageUtil.installApk(context, pluginInfo.downloadInfo.filePathName);
            return;
        }
        String packageName = pluginInfo.extra.getPackageName();
        PluginInfo exist = PluginDownloadManager.getInstance().getInfo(pluginInfo.getFilePath());
        // A running task is only re-added with silent cleared, so promptManagePage can show its
        // prompt. It is not restarted.
        if (exist != null && exist.downloadInfo.downloadStatus == Download.STATUS_RUN) {
            exist.silent = false;
            PluginDownloadManager.getInstance().addTask(exist);
            return;
        }
        // The version check runs only when no task exists or the existing one has finished. If the
        // installed version is lower, the old task is removed so a new one is queued below. If it
        // is at least the wanted version, the method stops. If neither helper matches, the method
        // carries on and queues the task.
        if (((exist == null) || ((exist != null) && (exist.downloadInfo.downloadStatus == Download.STATUS_FINISH))) && !downloadAnyway) {
            if (PackageUtil.isVersionLower(context, packageName, pluginInfo.extra.getVersionCode())) {
                PluginDownloadManager.getInstance().removeTaskById(pluginInfo.downloadInfo.filePathName, true);
            } else if (PackageUtil.isVersionAtLeast(context, packageName, pluginInfo.extra.getVersionCode())) {
                ToastUtil.centerShow("应用已安装,不需要再次下载。");
                return;
            }
        }
        // The toast is shown only for a task that is new and not silent. Re-queuing a paused or
        // failed task shows nothing.
        if ((exist == null) && !pluginInfo.silent) {
            ToastUtil.centerShow(pluginInfo.name + " 已添加到下载管理");
        }
        // The task is added before the network and storage checks, so if either check fails it
        // stays queued but is not started.
        PluginDownloadManager.getInstance().addTask(pluginInfo);
        int net = NetWorkUtil.getNetType(context);
        if (net == NetWorkUtil.NET_TYPE_NONE) {
            ToastUtil.centerShow("请检查网络链接是否正常");
            return;
        }
        // A size string that cannot be parsed counts as 0, so the storage check then only needs
        // some free space.
        double totalSize = getTaskSizeMb(pluginInfo);
        if (!hasStorageFor(totalSize)) {
            ToastUtil.centerShow("apk下载空间不足");
            return;
        }
        if (!(net == NetWorkUtil.NET_TYPE_WIFI || totalSize <= LARGE_FILE_MB)) {
            int downloadStatus = pluginInfo.downloadInfo.downloadStatus;
        }
        // Starts the task that is registered under this path, not necessarily this same pluginInfo
        // object.
        downloadByPath(pluginInfo.downloadInfo.filePathName);
    }

    /**
     * Returns false when there is no application context, so getNetType is never called without
     * one.
     */
    public static boolean isWifi() {
        if (ContextUtils.getContext() == null) {
            return false;
        }
        return NetWorkUtil.getNetType() == NetWorkUtil.NET_TYPE_WIFI;
    }

    /**
     * Handles only the m, mb, k and kb suffixes, in any case. For example, "12.5M" gives 12.5,
     * "3MB" gives 3 and "512KB" gives 512/1024 = 0.5. A bare "100" or "1G" gives 0. A non-numeric
     * prefix throws NumberFormatException.
     */
    public static double parseSizeMb(String showSize) {
        if (STR.isEmptyNull(showSize)) {
            return 0;
        }
        String lowerCase = showSize.toLowerCase();
        if (lowerCase.endsWith("m")) {
            return Double.parseDouble(lowerCase.substring(0, lowerCase.length() - 1));
        }
        if (lowerCase.endsWith("mb")) {
            return Double.parseDouble(lowerCase.substring(0, lowerCase.length() - 2));
        }
        if (lowerCase.endsWith("k")) {
            return Double.parseDouble(lowerCase.substring(0, lowerCase.length() - 1)) / 1024;
        }
        if (lowerCase.endsWith("kb")) {
            return Double.parseDouble(lowerCase.substring(0, lowerCase.length() - 2)) / 1024;
        }
        return 0;
    }

    /**
     * Any parse exception becomes 0, so a task with a bad size string adds nothing to the size
     * totals.
     */
    public static double getTaskSizeMb(PluginInfo pluginInfo) {
        try {
            return parseSizeMb(pluginInfo.showSize);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The test is strictly greater than, so free space equal to the need fails.
     */
    public static boolean hasStorageFor(double needMb) {
        return SDCARD.getStorageFreeSpace() > needMb;
    }

    /**
     * Loads list mode 1 asynchronously. The KEY_FONT_LIST flag is set to true whatever retCode is,
     * and startupCheck reads that flag on later runs.
     */
    public static void fetchFontList() {
        new DownloadListLoader(new DownloadListLoader.LoadCallback() {
            @Override
            public void onResult(int retCode, ArrayList<PluginInfo> infos) {
                scheduleList(infos);
                SPHelperTemp.getInstance().setBoolean("KEY_FONT_LIST", true);
            }
        }).loadListMode(1, true);
    }

    /**
     * Each JSON element queues at most one silent plugin-update task. Any exception, such as a bad
     * element or a version string that Double.valueOf rejects, silently ends the loop and skips
     * verifyPendingPlugins.
     */
    public final static void syncPluginsFromJson(String jsonStr) {
        try {
            if (STR.isEmptyNull(jsonStr)){
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonStr);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String type = obj.optString("type", "");
                String version = obj.optString("version", "");
                String downloadType = obj.optString("downloadType", "");
                String downloadUrl = obj.optString("downloadUrl", "");
                // an entry without a readable version is skipped, the others are still queued
                if (Double.isNaN(obj.optDouble("version"))) {
                    continue;
                }
                // A remote version that is not newer than the installed or bundled default version
                // is skipped. For example, installed 3.0 with remote "3.0" is skipped, and remote
                // "3.1" is queued.
                ConcurrentHashMap<String, Plug_Manifest> pluginMap = PluginManager.getInstalledPlugin();
                HashMap<String, Double> defaultPluginMap = PluginManager.getDefaultPlugin();
                if (pluginMap != null && pluginMap.get(type) != null && pluginMap.get(type).getVersion() >= Double.valueOf(version)) {
                    continue;
                }
                if (defaultPluginMap != null && defaultPluginMap.get(type) != null && defaultPluginMap.get(type) >= Double.valueOf(version)) {
                    continue;
                }
                DownloadExtra extra = new DownloadExtra();
                extra.put("downloadtype", downloadType);
                String downloadPath = PluginUtil.getZipPath(type);
                String diffUrl = obj.optString("diffUrl", "");
                // When a diff exists, the task downloads the diff to the diff path. The full URL
                // is kept as "updateURL" so restartAsFullDownload can fall back to it.
                if (!TextUtils.isEmpty(diffUrl)) {
                    extra.put("updateURL", downloadUrl);
                    downloadUrl = diffUrl;
                    downloadPath = PluginUtil.getDiffZipPath(type);
                    extra.put(DownloadExtra.KEY_DIFF_UPDATE, "true");
                }
                // Creates the plugin directory before queueing so the download path has a parent
                // directory.
                FILE.createDir(PluginUtil.getPlugDir(type));
                PluginInfo pluginInfo = new PluginInfo(PluginInfo.TYPE_PLUGIN_UPDATE, downloadPath, 0, downloadUrl, "", type, "", "", "", "", Double.valueOf(version), "", true, extra);
                // Silent tasks never trigger the manage-page prompt in promptManagePage.
                pluginInfo.silent = true;
                PluginDownloadManager.getInstance().addTask(pluginInfo);
            }
            // Once everything is queued, this installs whatever is already on disk and starts the
            // rest.
            verifyPendingPlugins();
        } catch (Exception e) {
        }
    }

    /**
     * A running task is paused. Anything else, whether paused, finished or not registered, goes
     * through download, which repeats all of its checks.
     */
    public final static synchronized void toggleDownload(Context context, PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        String filePathName = pluginInfo.getFilePath();
        PluginInfo info = PluginDownloadManager.getInstance().getInfo(filePathName);
        if (info != null) {
            if (info.downloadInfo.downloadStatus == Download.STATUS_RUN) {
                PluginDownloadManager.getInstance().pauseTask(filePathName);
            } else {
                download(context, pluginInfo);
            }
        } else {
            download(context, pluginInfo);
        }
    }

    /**
     * Drops the diff task and queues the full package from the stored "updateURL" at the normal
     * zip path. The extra object is shared with the new task, so removing the diff key also
     * switches that task to the non-diff branch of verifyPendingPlugins.
     */
    public static void restartAsFullDownload(PluginInfo pluginInfo) {
        PluginDownloadManager.getInstance().removeTaskById(pluginInfo.getFilePath(), true);
        pluginInfo.extra.remove(DownloadExtra.KEY_DIFF_UPDATE);
        PluginInfo fullInfo = new PluginInfo(
                PluginInfo.TYPE_PLUGIN_UPDATE,
                PluginUtil.getZipPath(pluginInfo.pluginId),
                0,
                pluginInfo.extra.getString("updateURL"),
                "",
                pluginInfo.pluginId,
                "",
                "",
                "",
                "",
                pluginInfo.version,
                "",
                true,
                pluginInfo.extra
        );
        fullInfo.silent = true;
        PluginDownloadManager.getInstance().addTask(fullInfo);
        // The zip is missing or was just deleted, so verifyPendingPlugins normally finds no file
        // for the new task and starts it.
        verifyPendingPlugins();
    }

    /**
     * Restarts silent voice tasks whose file is missing and which are not running. With no
     * application context, nothing is started.
     */
    public static void resumeMissing() {
        ArrayList<PluginInfo> pluginInfos = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_VOICE);
        int count = pluginInfos == null ? 0 : pluginInfos.size();
        if (ContextUtils.getContext() == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            PluginInfo info = pluginInfos.get(i);
            String filePathName = info.getFilePath();
            if (!FILE.isExist(filePathName) && info.downloadInfo.downloadStatus != Download.STATUS_RUN) {
                downloadByPath(filePathName);
            }
        }
    }

    /**
     * Plugin and voice tasks are handled first. Then silent full-update tasks are handled in two
     * passes, a size total and then the starts.
     */
    public final static void startAutoDownload() {
        LOG.I("LOG", "startAutoDownload startAutoDownload");
        verifyPendingPlugins();
        resumeMissing();
        ArrayList<PluginInfo> autoList = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_FULL_UPDATE);
        int autoCount = autoList == null ? 0 : autoList.size();
        int currentNetType = NetWorkUtil.getNetType();
        // stays -1 only while no item is counted; the first one counted starts the sum at 0
        double sumSize = -1;
        for (int i = 0; i < autoCount; i++) {
            PluginInfo pluginInfo = autoList.get(i);
            DownloadExtra extra = pluginInfo.extra;
            // Diff tasks are counted on any network. Other tasks are counted only on Wi-Fi, and
            // off Wi-Fi a running one is paused. For example, on mobile data with a 2 MB diff and
            // a running 30 MB full task, the sum is 2 and the full task is paused.
            if ((extra != null && extra.isDiffUpdate()) && pluginInfo.getFilePath().endsWith(".diff")) {
                sumSize = Math.max(sumSize, 0) + getTaskSizeMb(pluginInfo);
                continue;
            }
            if (currentNetType == NetWorkUtil.NET_TYPE_WIFI) {
                sumSize = Math.max(sumSize, 0) + getTaskSizeMb(pluginInfo);
            } else if (pluginInfo.downloadInfo.downloadStatus == Download.STATUS_RUN) {
                PluginDownloadManager.getInstance().pauseTask(pluginInfo.getFilePath());
            }
        }
        boolean canDownload = SDCARD.canDownloadApk(sumSize);
        // Nothing was counted, because there were no diffs and no Wi-Fi, so nothing is started.
        if (sumSize == -1) {
            return;
        }
        if (!canDownload) {
            return;
        }
        Application context = ContextUtils.getContext();
        if (context == null) {
            return;
        }
        for (int i = 0; i < autoCount; i++) {
            PluginInfo info = autoList.get(i);
            String filePathName = info.getFilePath();
            if (FILE.isExist(filePathName)) {
                continue;
            }
            // A task starts only if all of these hold: it is a diff or the network is Wi-Fi; it is
            // not running; for a diff, the file at its path minus ".diff" does not already exist;
            // and no package is installed at the target version.
            if ((info.extra != null && info.extra.isDiffUpdate() && filePathName.endsWith(".diff"))
                    || currentNetType == NetWorkUtil.NET_TYPE_WIFI) {
                if (!(info.downloadInfo.downloadStatus == Download.STATUS_RUN
                        || (filePathName != null
                        && filePathName.endsWith(".diff")
                        && FILE.isExist(filePathName.substring(0, filePathName.lastIndexOf(".diff")))))) {
                    if (info.extra == null || !PackageUtil.isInstalledVersion(context, info.extra.getPackageName(), info.extra.getVersionCode())) {
                        downloadByPath(filePathName);
                    }
                }
            }
        }
    }

    /**
     * A version of -1 means no installed or default copy exists. pro_installed marks a task as
     * done, and done tasks are removed while the others are started.
     */
    public final static void verifyPendingPlugins() {
        ArrayList<PluginInfo> pendingList = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_PLUGIN_UPDATE);
        int pendingCount = pendingList == null ? 0 : pendingList.size();
        if (ContextUtils.getContext() == null) {
            return;
        }
        for (int i = 0; i < pendingCount; i++) {
            Boolean pro_installed = false;
            PluginInfo pluginInfo = pendingList.get(i);
            String filePathName = pluginInfo.getFilePath();
            Double installedVersion = -1d;
            Double defaultVersion = -1d;
            if (PluginManager.getInstalledPlugin().containsKey(pluginInfo.pluginId)) {
                installedVersion = (double) PluginManager.getInstalledPlugin().get(pluginInfo.pluginId).getVersion();
            }
            if (PluginManager.getDefaultPlugin().containsKey(pluginInfo.pluginId)) {
                defaultVersion = PluginManager.getDefaultPlugin().get(pluginInfo.pluginId);
            }
            // Diff tasks patch the current APK path into the zip path and then delete the diff. A
            // missing zip, or one that PackageManager cannot read as an archive, is replaced by a
            // full download. The return ends this pass because restartAsFullDownload runs this
            // method again.
            if (pluginInfo.extra != null && !TextUtils.isEmpty(pluginInfo.extra.getString(DownloadExtra.KEY_DIFF_UPDATE))){
                if (!FILE.isExist(filePathName)) {
                    pro_installed = false;
                } else {
                    PatchUtil.patch(PluginUtil.getAPKPath(pluginInfo.pluginId), PluginUtil.getZipPath(pluginInfo.pluginId), filePathName);
                    FILE.deleteFileSafe(new File(pluginInfo.getFilePath()));
                    if (!FILE.isExist(PluginUtil.getZipPath(pluginInfo.pluginId))){
                        restartAsFullDownload(pluginInfo);
                        return;
                    }
                    PackageInfo info = ContextUtils.getContext().getPackageManager().getPackageArchiveInfo(PluginUtil.getZipPath(pluginInfo.pluginId),
                            PackageManager.GET_META_DATA);
                    if (info == null || info.applicationInfo == null){
                        FILE.deleteFileSafe(new File(PluginUtil.getZipPath(pluginInfo.pluginId)));
                        restartAsFullDownload(pluginInfo);
                        return;
                    }
                    InstallablePlugin installer = (InstallablePlugin) PluginLauncher.getPlugin(pluginInfo.pluginId);
                    Plug_Manifest manifest = installer.loadManifest();
                    // The plugin's loaded manifest must be at least the wanted version and newer
                    // than both the default and installed versions. Otherwise the file is deleted
                    // so it is downloaded again. For example, with installed 2.0 and task 2.1,
                    // manifest 2.1 is installed and manifest 2.0 is discarded.
                    if (manifest == null || !(manifest.getVersion() >= pluginInfo.version)
                            || !(manifest.getVersion() > defaultVersion) || !(manifest.getVersion() > installedVersion)) {
                        FILE.deleteFileSafe(new File(filePathName));
                        pro_installed = false;
                    } else {
                        PluginInstaller.getInstance().install(installer, pluginInfo);
                        pro_installed = true;
                    }
                }
            }else {
                if (!FILE.isExist(filePathName)) {
                    pro_installed = false;
                } else {
                    InstallablePlugin installer = (InstallablePlugin) PluginLauncher.getPlugin(pluginInfo.pluginId);
                    Plug_Manifest manifest = installer.loadManifest();
                    // Same version rule as the diff branch, applied to a full download already on
                    // disk.
                    if (manifest == null || !(manifest.getVersion() >= pluginInfo.version)
                            || !(manifest.getVersion() > defaultVersion) || !(manifest.getVersion() > installedVersion)) {
                        FILE.deleteFileSafe(new File(filePathName));
                        pro_installed = false;
                    } else {
                        PluginInstaller.getInstance().install(installer, pluginInfo);
                        pro_installed = true;
                    }
                }
            }
            // A task already covered by the installed or default version counts as done even if
            // its file was missing. For example, task 1.5 with default 1.5 is removed.
            if (pluginInfo.version <= installedVersion || pluginInfo.version <= defaultVersion){
                pro_installed = true;
            }
            if (pro_installed) {
                PluginDownloadManager.getInstance().removeTaskById(pluginInfo.getFilePath(), true);
            } else if (pluginInfo.downloadInfo.downloadStatus != Download.STATUS_RUN) {
                downloadByPath(filePathName);
            }
        }
    }

    /**
     * Fonts: when the list was never fetched, or no silent extra tasks are stored, the list is
     * fetched. Otherwise the stored tasks are processed. Plugin packages follow the same pattern,
     * but a fetch happens only on Wi-Fi, using list mode 7.
     */
    public final static void autoCheck(boolean hasFontShortLists) {
        if (!hasFontShortLists) {
            fetchFontList();
        } else {
            ArrayList<PluginInfo> fontList = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_EXTRA);
            int fontListCount = fontList == null ? 0 : fontList.size();
            if (fontListCount == 0) {
                fetchFontList();
            } else {
                processDownloadList(fontList);
            }
        }
        ArrayList<PluginInfo> pluginList = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_PLUGIN_PKG);
        int pluginListCount = pluginList == null ? 0 : pluginList.size();
        if (pluginListCount == 0) {
            if (NetWorkUtil.getNetType() != NetWorkUtil.NET_TYPE_WIFI) {
                return;
            }
            new DownloadListLoader(new DownloadListLoader.LoadCallback() {
                @Override
                public void onResult(int retCode, ArrayList<PluginInfo> infos) {
                    scheduleList(infos);
                }
            }).loadListMode(7, true);
        } else {
            processDownloadList(pluginList);
        }
    }

    public final static void startupCheck() {
        // Until a font list has been fetched once, stored silent font tasks are cancelled and
        // removed, so the fetched list replaces them.
        boolean hasFontShortLists = SPHelperTemp.getInstance().getBoolean("KEY_FONT_LIST", false);
        if (!hasFontShortLists) {
            ArrayList<PluginInfo> fontList = PluginDownloadManager.getInstance().getSilentInfosByType(PluginInfo.TYPE_EXTRA);
            if (fontList != null && fontList.size() > 0) {
                for (int i = 0; i < fontList.size(); i++) {
                    PluginInfo info = fontList.get(i);
                    if (info != null && info.downloadInfo != null) {
                        PluginDownloadManager.getInstance().cancelAndRemove(info.downloadInfo.filePathName, true, false);
                    }
                }
            }
        }
        // Wi-Fi is checked now, when the check is scheduled. processDownloadList checks it again
        // when the delayed check runs.
        if (!isWifi()) {
            return;
        }
        if (HandlerUtil.getCurrHandler() != null) {
            // 3 * 60 * 1000 = 180000 ms, so autoCheck runs three minutes later. Without a current
            // handler, it never runs.
            HandlerUtil.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoCheck(hasFontShortLists);
                }
            }, 3 * 60 * 1000);
        }
    }

    /**
     * Only a path registered in PluginDownloadManager can be started. An unknown path, or no
     * application context, does nothing.
     */
    public static void downloadByPath(String downPath) {
        Application context = ContextUtils.getContext();
        PluginInfo pluginInfo = PluginDownloadManager.getInstance().getInfo(downPath);
        if (context == null || pluginInfo == null) {
            return;
        }
        PluginDownloadManager.getInstance().startTask(pluginInfo.downloadInfo.filePathName);
        promptManagePage(pluginInfo);
    }

    /**
     * Marks extra tasks whose file exists as finished, which changes the caller's objects. This
     * happens even off Wi-Fi, where the method then returns without starting anything.
     */
    public static void processDownloadList(ArrayList<PluginInfo> infos) {
        ArrayList<PluginInfo> listedInfos = new ArrayList<>();
        int count = infos == null ? 0 : infos.size();
        for (int i = 0; i < count; i++) {
            PluginInfo pluginInfo = infos.get(i);
            if (pluginInfo == null) {
                continue;
            }
            if (pluginInfo.type == PluginInfo.TYPE_EXTRA
                    && FILE.isExist(pluginInfo.getFilePath())) {
                pluginInfo.downloadInfo.downloadStatus = Download.STATUS_FINISH;
            }
            listedInfos.add(pluginInfo);
        }
        if (NetWorkUtil.getNetType() != NetWorkUtil.NET_TYPE_WIFI) {
            return;
        }
        int autoCount = listedInfos.size();
        // stays -1 only while no item is counted; the first one counted starts the sum at 0
        double sumSize = -1;
        // Missing files add to the size total. A file that exists but whose task is still running
        // is paused. For example, missing items of 4 MB and 6 MB plus one existing file give a sum
        // of 10.
        for (int i = 0; i < autoCount; i++) {
            PluginInfo pluginInfo = listedInfos.get(i);
            if (!FILE.isExist(pluginInfo.getFilePath())) {
                sumSize = Math.max(sumSize, 0) + getTaskSizeMb(pluginInfo);
            } else {
                if (pluginInfo.downloadInfo.downloadStatus == Download.STATUS_RUN) {
                    PluginDownloadManager.getInstance().pauseTask(pluginInfo.getFilePath());
                }
            }
        }
        boolean canDownload = SDCARD.canDownloadApk(sumSize);
        if (sumSize == -1) {
            return;
        }
        if (!canDownload) {
            return;
        }
        for (int i = 0; i < autoCount; i++) {
            final PluginInfo pluginInfo = listedInfos.get(i);
            // Only extra and plugin-package tasks are started. Other types only count toward the
            // size total.
            if ((pluginInfo.type != PluginInfo.TYPE_EXTRA
                    && pluginInfo.type != PluginInfo.TYPE_PLUGIN_PKG)) {
                continue;
            }
            String downPath = pluginInfo.getFilePath();
            if ((!FILE.isExist(downPath)) && pluginInfo.downloadInfo.downloadStatus != Download.STATUS_RUN) {
                autoDownloading = true;
                downloadByPath(pluginInfo.getFilePath());
            }
        }
    }

    /**
     * Shows the prompt only when the extra asks for it and the task is not silent.
     */
    public static void promptManagePage(PluginInfo info) {
        if (info != null && info.extra != null && info.extra.isShowManagePrompt()) {
            if (info.silent) {
                return;
            }
            ToastUtil.centerShow("进入下载管理页面");
        }
    }

}
