/*
 * Bridges a web page's app-download UI to native download, package and navigation calls. Page
 * requests arrive as JSON through handleAction, handleApkAction, checkAppStatus and the openPage
 * methods, and become download tasks, app launches, installs or page jumps. Download broadcasts
 * and install events flow back through handleDownloadBroadcast and sendInstallStatus. These build
 * an ApkInfo, render its status JSON and pass it to the callback the page registered on the web
 * view. A RegisterProgressCallback action must have stored that registration before any event is
 * reported, and ApkInfo.toJson derives each status from the download record, the installed package
 * and the file on disk.
 */
package app.apk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtil;
import util.PackageUtil;
import router.PageJumper;
import download.DownloadController;

public class ApkDownloadBridge {

    /**
     * Action names are compared case-insensitively in handleApkAction; they are public and
     * non-final, so reassigning one changes which string selects that branch.
     */
    public String actionDownload = "download";
    public String actionOpen = "open";
    public String actionInstall = "install";
    public String actionPause = "pause";
    public String actionUninstall = "uninstall";

    /**
     * Reports connectivity by calling the page's netWorkCheck with true when online; a getNetType
     * of -1 counts as offline and any other value as online.
     */
    public void notifyNetworkStatus(final AbsDownloadWebView webView) {
        boolean netStatus;
        if (Device.getNetType() == -1) {
            netStatus = true;
        } else {
            netStatus = false;
        }

        final boolean isOffline = netStatus;
        // The call is posted to the web view so loadUrl runs on the view's thread; isOffline is a
        // final copy because the anonymous Runnable can only capture final locals.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:netWorkCheck(" + !isOffline + ")");
            }
        });
    }

    /**
     * Forwards download-manager broadcasts to the page. It returns silently when the view or
     * bundle is null, the bundle has no FileName, or the action is empty. Cancel broadcasts take
     * the package from the bundle, and other actions take it from the download record found by
     * full path. Either way the page is called only with a valid registration whose packageName is
     * empty or matches.
     */
    public void handleDownloadBroadcast(CustomWebView webView, String action,
                                        Bundle bundle) {
        if (webView == null || bundle == null) {
            return;
        }

        final String name = bundle.getString("FileName");
        if (StringUtil.isEmpty(name)) {
            return;
        }

        // uptimeMillis is monotonic, so the 500 ms window below is not disturbed by wall-clock
        // changes.
        long now = SystemClock.uptimeMillis();
        if (StringUtil.isEmpty(action)) {
            return;
        }

        if (action.equals("com.torbedor.iReader.download.Change")) {
            // Throttle change notifications to one per 500 ms; one that passes is reported below
            if (now <= JsCallback.lastChangeTime + 500) {
                return;
            }
            JsCallback.lastChangeTime = now;
        }
        if (action
                .equals("com.torbedor.iReader.download.Cancel")) {
            // A missing package name becomes "", which never equals a non-empty registered
            // package, so such a cancel reaches only a registration without a package filter.
            String packageName = bundle.getString("PackageName");
            if (StringUtil.isEmpty(packageName)) {
                packageName = "";
            }

            // toJson resolves status from the file name here, not from the package.
            ApkInfo apk = new ApkInfo(packageName, "", name, "");
            AbsDownloadWebView.RegisterApkMethod registerApkMethod = webView
                    .getRegisterApkMethod();
            // Without a valid registration the broadcast is dropped; a registration with an empty
            // packageName receives events for every package.
            if (registerApkMethod != null && registerApkMethod.isValid()) {
                if (!StringUtil.isEmpty(registerApkMethod.packageName)
                        && !registerApkMethod.packageName.equals(packageName)) {
                    return;
                }
            } else {
                return;
            }
            JsCallback.callJs(webView, registerApkMethod.callbackName, apk.toJson(webView.getContext())
                    .toString());
            return;
        } else {
            // Every non-cancel action, including a Change that passed the throttle, is resolved
            // through the same full path the download config builds from the file name.
            String path = FileDownloadConfig.getDownloadFullPath(name);
            FileDownloadInfor property = FileDownloadManager.getInstance()
                    .getProperty(path);
            // A record without extension data has no package name to match, so nothing is reported
            // for it.
            if (property != null && property.mFileInforExt != null) {
                ApkInfo apk = new ApkInfo(property.mFileInforExt.getPackageName(), "", name, "");
                AbsDownloadWebView.RegisterApkMethod registerApkMethod = webView
                        .getRegisterApkMethod();
                // Unlike the cancel branch, an invalid registration here just ends the method
                // without calling the page.
                if (registerApkMethod != null && registerApkMethod.isValid()) {
                    if (!StringUtil.isEmpty(registerApkMethod.packageName)
                            && !registerApkMethod.packageName
                            .equals(property.mFileInforExt.getPackageName())) {
                        return;
                    }
                    JsCallback.callJs(webView, registerApkMethod.callbackName,
                            apk.toJson(webView.getContext()).toString());
                }
            }
        }
    }

    /**
     * Reports one package's status; the empty apkName makes toJson search the download list by
     * package name. Only a non-null registration is required here: neither isValid nor the package
     * filter is checked.
     */
    public void sendInstallStatus(CustomWebView webView,
                                  String packageName) {
        if (StringUtil.isEmpty(packageName) || webView == null) {
            return;
        }

        ApkInfo apk = new ApkInfo(packageName, "", "", "");
        AbsDownloadWebView.RegisterApkMethod registerApkMethod = webView
                .getRegisterApkMethod();
        if (registerApkMethod == null) {
            return;
        }
        JsCallback.callJs(webView, registerApkMethod.callbackName, apk.toJson(webView.getContext())
                .toString());
    }

    /**
     * Dispatches a page action by case-insensitive name; unknown names, an empty action and a null
     * payload are ignored.
     */
    public void handleAction(Activity mActivity, AbsDownloadWebView mWebView, String action,
                             JSONObject jsonObject) {
        if (!StringUtil.isEmpty(action) && jsonObject != null) {
            if (action.equalsIgnoreCase("addSoft")) {
                this.handleAddSoft(mActivity,jsonObject);
            } else if (action.equalsIgnoreCase("UseApp")) {
                this.handleUseApp(mActivity,mWebView,jsonObject);
            }
        }

    }

    /**
     * Routes a UseApp request by its AppAction field. Url defaults to "", and any exception from
     * parsing, navigation or registration is logged and not rethrown.
     */
    private void handleUseApp(Activity mActivity,AbsDownloadWebView mWebView,JSONObject jsonObject) {
        try {
            String url = jsonObject.optString("Url", "");
            String actionName = jsonObject.optString("AppAction", "");
            if (actionName.equalsIgnoreCase("apkDown")) {
                // optJSONObject yields null when AppData is absent, and the factory receives that
                // null as is.
                this.downloadApk(mActivity,url,jsonObject.optJSONObject("AppData"));
            } else if (actionName.equalsIgnoreCase("apkPage")) {
                PageJumper.openUrl(mActivity, url);
            } else if (actionName.equalsIgnoreCase("CheckAppStatus")) {
                this.checkAppStatus(mActivity,mWebView,jsonObject);
            } else {
                if (actionName.equalsIgnoreCase("RegisterDownloadedCallback")) {
                    return;
                }

                if (actionName
                        .equalsIgnoreCase("BeginHtmlGame")) {
                    PageJumper.openUrl(mActivity, url);
                    return;
                } else if (actionName.equalsIgnoreCase("OpenApp")) {
                    PackageUtil.launchApp(mActivity, jsonObject.optString("packName"));
                    return;
                } else if (actionName
                        .equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                    // Single and batch registrations are parsed the same way and stored on the
                    // view. handleDownloadBroadcast and sendInstallStatus later read the
                    // registration back through getRegisterApkMethod.
                    AbsDownloadWebView.RegisterApkMethod registerApkMethod = new AbsDownloadWebView.RegisterApkMethod();
                    registerApkMethod.parse(jsonObject);
                    mWebView.registerApkMethod(registerApkMethod);
                    return;
                } else if (actionName
                        .equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                    AbsDownloadWebView.RegisterApkMethod registerApkMethod = new AbsDownloadWebView.RegisterApkMethod();
                    registerApkMethod.parse(jsonObject);
                    mWebView.registerApkMethod(registerApkMethod);
                    return;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void downloadApk(Activity mActivity,String url,JSONObject appDataJson) {
        FileDownloadInfor fileDownloadInfor = DownloadTaskFactory.fromAppData(appDataJson, url);
        DownloadController.startDownload(mActivity, fileDownloadInfor);
    }

    /**
     * addSoft hands the whole payload to the factory, not a nested object.
     */
    private void handleAddSoft(Activity mActivity, JSONObject jsonObject) {
        FileDownloadInfor fileDownloadInfor = DownloadTaskFactory.fromSoftData(jsonObject);
        DownloadController.startDownload(mActivity, fileDownloadInfor);
    }

    /**
     * Logs an analytics event with pos set to 2 before opening the capture screen on the current
     * activity.
     */
    public void startCapture(JSONObject jsonObject) {
        IPlatform platform = new PlatForm();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("pos", "2");
        platform.event("sd05", hashMap);
        platform.startCaptureActivity(APP.getCurrActivity());
    }

    /**
     * Answers a page's status query for a list of apps. A missing AppList, or an entry without
     * PackageName or Id, throws JSONException and no reply is sent. ApkName defaults to "", and
     * entries with an empty package name are skipped. The reply {"result":[...]} is built on the
     * calling thread and delivered to Callback on the UI thread.
     */
    public void checkAppStatus(Activity activity, final WebView webView, JSONObject jb) {
        try {
            final String callback = jb.optString("Callback", "");
            final JSONObject jo = new JSONObject();
            final JSONArray ja = jb.getJSONArray("AppList");
            int count = ja == null ? 0 : ja.length();
            final JSONArray res = new JSONArray();
            ApkInfo info;
            JSONObject temp;
            String packageName, id, apk, source;

            for (int i = 0; i < count; i++) {
                temp = ja.getJSONObject(i);
                packageName = temp.getString("PackageName");
                id = temp.getString("Id");
                apk = temp.optString("ApkName", "");
                source = temp.optString("InstallSource");
                if (StringUtil.isEmpty(packageName)) {
                    continue;
                }

                info = new ApkInfo(packageName, id, apk, source);
                // temp is reused to hold the computed status; toJson always returns an object, so
                // every kept entry yields one result.
                temp = info.toJson(activity);
                if (temp != null) {
                    res.put(temp);
                }
            }

            jo.put("result", res);
            // Serialised before posting, so the Runnable carries a fixed string.
            final String str = jo.toString();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JsCallback.callJs(webView, callback, str);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Data is treated as a page position for PageJumper.openPage; a null payload or empty Data
     * does nothing.
     */
    public void openPage(Activity activity, JSONObject jsonObject) {
        String postion = "";
        if (jsonObject != null) {
            postion = jsonObject.optString("Data", "");
        }

        if (!StringUtil.isEmpty(postion)) {
            PageJumper.openPage(activity, postion, true);
        }
    }

    /**
     * Same as openPage, except Data is opened as a URL.
     */
    public void openPageWithData(Activity activity, JSONObject jsonObject) {
        String postion = "";
        if (jsonObject != null) {
            postion = jsonObject.optString("Data", "");
        }

        if (!StringUtil.isEmpty(postion)) {
            PageJumper.openUrl(activity, postion);
        }
    }

    /**
     * Runs a named action on the app described by the APKDATA JSON, with ApkUrl defaulting to "".
     * The payload is parsed and the task built before the empty checks, so unparseable APKDATA
     * ends in a logged JSONException.
     */
    public void handleApkAction(Activity activity, String apkAction, String APKDATA) {
        try {
            JSONObject jsonObject = new JSONObject(APKDATA);
            String apkUrl = jsonObject.optString("ApkUrl", "");
            FileDownloadInfor fileDownloadInfor = DownloadTaskFactory.fromAppData(jsonObject, apkUrl);
            if (StringUtil.isEmpty(apkAction) || StringUtil.isEmpty(APKDATA)) {
                return;
            }

            if (apkAction.equalsIgnoreCase(actionDownload)) {//下载应用
                DownloadController.startDownload(activity, fileDownloadInfor);
            } else if (apkAction.equalsIgnoreCase(actionOpen)) {//打开应用
                //判断应用是否已经安装
                if (fileDownloadInfor.mFileInforExt != null && PackageUtil.isInstalled(activity, fileDownloadInfor.mFileInforExt.getPackageName())) {
                    PackageUtil.launchApp(activity, fileDownloadInfor.mFileInforExt.getPackageName());
                } else {
                    DownloadController.startDownload(activity, fileDownloadInfor);
                }
            } else if (apkAction.equalsIgnoreCase(actionInstall)) {//安装应用
                //判断应用是否已经下载完成
                String apkPath = fileDownloadInfor.getFilePath();
                // install uses the file at the task's path only if it already exists; otherwise it
                // starts the download first.
                if (FILE.isExist(apkPath)) {
                    PackageUtil.installApk(activity, apkPath); //安装
                } else {
                    DownloadController.startDownload(activity, fileDownloadInfor);
                }
            } else if (apkAction.equalsIgnoreCase(actionPause)) {//暂停下载
                DownloadController.pauseDownload(activity, fileDownloadInfor);
            } else if (apkAction.equalsIgnoreCase(actionUninstall)) {
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * Identifies one app for the page and computes its status on demand. Nothing is cached, so
     * each toJson call reflects the current download and package state.
     */
    public final static class ApkInfo {
        public String packageName;
        public String id;
        public String apkName;
        public String installSource;


        /**
         * Status codes sent to the page under KEY_STATUS; toJson starts every lookup at
         * STATUS_DOWNLOAD.
         */
        public static final int STATUS_DOWNLOAD = 100;
        public static final int STATUS_DOWNLOADING = 200;
        public static final int STATUS_INSTALLED = 300;
        public static final int STATUS_DOWNLOADED = 400;
        public static final int STATUS_WAITING = 500;
        public static final int STATUS_ERROR = 600;
        /**
         * Reached only from STATUS_INSTALLED in toJson, never directly from a download state.
         */
        public static final int STATUS_INSTALLED_OUTDATED = 301;

        public static final String KEY_PACKAGE_NAME = "PackageName";
        public static final String KEY_ID = "Id";
        public static final String KEY_STATUS = "Status";
        public static final String KEY_VERSION = "Version";
        public static final String KEY_PROGRESS = "Progress";
        public static final String KEY_APK_NAME = "ApkName";

        public static final String KEY_INSTALL_SOURCE = "InstallSource";

        public ApkInfo(String packageName, String id, String apkName, String installSource) {
            this.packageName = packageName;
            this.id = id;
            this.apkName = apkName;
            this.installSource = installSource;
        }

        /**
         * Computes the page-facing status in three stages. It finds the download record by file
         * name, or by package name when apkName is empty, and maps its download state to a status.
         * For download or downloaded, the installed package or a file on disk may then override
         * that. Version is the installed versionCode or -1, and Progress is the record's
         * mPercentage or 0. A JSONException leaves a partly filled object, which is still
         * returned.
         */
        public JSONObject toJson(Context context) {
            FileDownloadInfor fileDownloadInfor;
            JSONObject jb = new JSONObject();
            try {
                int status = STATUS_DOWNLOAD;
                double downloadProgress = 0;
                int version = -1;

                fileDownloadInfor = null;
                String fullPath = FileDownloadConfig.getDownloadFullPath(apkName);
                if (StringUtil.isEmpty(apkName)) {
                    // No file name given: look the download up by package name
                    ArrayList<FileDownloadInfor> files = FileDownloadManager.getInstance().getFilePropertys(6);
                    // The first record whose extension package name equals packageName wins;
                    // records without extension data or a package name are skipped, and an empty
                    // packageName matches nothing.
                    int count = files == null ? 0 : files.size();
                    for (int i = 0; i < count; i++) {
                        FileDownloadInfor temp = files.get(i);
                        if (temp.mFileInforExt == null) {
                            continue;
                        }
                        if (StringUtil.isEmpty(packageName)) {
                            continue;
                        }
                        if (StringUtil.isEmpty(temp.mFileInforExt.getPackageName())) {
                            continue;
                        }
                        if (!temp.mFileInforExt.getPackageName().equals(packageName)) {
                            continue;
                        }
                        fileDownloadInfor = temp;
                        break;
                    }
                } else {
                    fileDownloadInfor = FileDownloadManager.getInstance().getProperty(
                            fullPath);
                }

                if (fileDownloadInfor != null) {
                    downloadProgress = fileDownloadInfor.mDownload_INFO.mPercentage;
                    // States 2 and 1 give waiting and downloading only for records not flagged
                    // mAutoDownload; an auto download is reported as STATUS_DOWNLOAD. State 4
                    // gives downloaded only while the file still exists, and every other state
                    // gives STATUS_DOWNLOAD.
                    switch (fileDownloadInfor.mDownload_INFO.downloadStatus) {
                        case 2:
                            if (!fileDownloadInfor.mAutoDownload) {
                                status = STATUS_WAITING;
                            } else {
                                status = STATUS_DOWNLOAD;
                            }
                            break;

                        case 1:
                            if (!fileDownloadInfor.mAutoDownload) {
                                status = STATUS_DOWNLOADING;
                            } else {
                                status = STATUS_DOWNLOAD;
                            }
                            break;
                        case 4:
                            if (FILE.isExist(fileDownloadInfor.getFilePath())) {
                                status = STATUS_DOWNLOADED;
                            } else {
                                status = STATUS_DOWNLOAD;
                            }
                            break;

                        default:
                            status = STATUS_DOWNLOAD;
                            break;
                    }
                }

                // The installed check runs only when nothing is waiting or downloading. Example:
                // with versionCode 12 installed, a record whose extension versionCode is 12 gives
                // installed, while 13 keeps the earlier status. With no record at all, any
                // installed version counts as installed.
                if (STATUS_DOWNLOAD == status || STATUS_DOWNLOADED == status) {
                    PackageInfo info = PackageUtil.getPackageInfo(context, packageName);
                    if (info != null) {
                        version = info.versionCode;
                        if ((fileDownloadInfor == null)
                                || (fileDownloadInfor.mFileInforExt != null && fileDownloadInfor.mFileInforExt
                                .getVersionCode() == info.versionCode)) {
                            status = STATUS_INSTALLED;
                        }

                        // Example: installed versionName "2.1.0-x" with installSource "-x" turns
                        // installed into STATUS_INSTALLED_OUTDATED; a blank source or blank
                        // versionName leaves it installed.
                        if (status == STATUS_INSTALLED && !StringUtil.isBlank(installSource) && !StringUtil.isBlank(info.versionName) && info.versionName.endsWith(installSource)) {
                            status = STATUS_INSTALLED_OUTDATED;
                        }
                    } else if (FILE.isExist(fullPath)) {//判断文件是不是存在
                        status = STATUS_DOWNLOADED;
                    }
                }

                // Keys match the PackageName and Id fields that checkAppStatus reads from each
                // AppList entry, so the page can pair replies with its request.
                jb.put(KEY_PACKAGE_NAME, packageName);
                jb.put(KEY_ID, id);
                jb.put(KEY_STATUS, status);
                jb.put(KEY_VERSION, version);
                jb.put(KEY_PROGRESS, downloadProgress);
            } catch (JSONException e) {
            }

            return jb;
        }
    }
}
