/*
 * Runs one resumable HTTP file download into a temp path. When CDN switching is on, it moves to
 * backup CDN addresses after transfer exceptions or a rejected file. start() and reStart() build
 * an HttpChannel whose event listener updates the sizes and status in mDownloadInfo, then calls
 * every registered DownloadListener with finish, error and progress events. Each request asks for
 * "bytes=N-", where N is the temp file's current size, so a paused download resumes where it
 * stopped. CDN switches go through requestWithCdn, which counts them in mRequestCount, maps each
 * new URL to the one it replaced and builds up a CdnReport. init() must run first, because most
 * methods use mDownloadInfo without a null check.
 */
package com.torbedor.plugin.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpExceptionListener;
import com.torbedor.network.URL;
import com.torbedor.network.dns.DnsManager;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.FILE;
import com.torbedor.utils.IPUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One resumable download: builds an HttpChannel, tracks progress in mDownloadInfo, notifies
 * DownloadListener listeners and can retry through alternate CDN hosts.
 */
public class Download implements Serializable {

    public static final long serialVersionUID = -118624299459668687L;
    public static final int STATUS_START = -2;
    /**
     * 错误
     */
    public static final int STATUS_ERROR = -1;
    /**
     * 停止状态
     */
    public static final int STATUS_STOP = 0;
    /**
     * 正在下载
     */
    public static final int STATUS_RUN = 1;
    /**
     * 暂停
     */
    public static final int STATUS_PAUSE = 2;
    /**
     * 等待下载
     */
    public static final int STATUS_WAIT = 3;
    /**
     * 下载完成(下载成功)
     */
    public static final int STATUS_FINISH = 4;
    /**
     * 处理状态
     */
    public static final int STATUS_PROCESS = 5;
    /**
     * 已安装
     */
    public static final int STATUS_INSTALLED = 6;
    public static final int STATUS_UPDATE = 7;
    public static final int STATUS_LOADING_FEE = 8;
    public static final int MAX_RETRY_COUNT = 3;
    public int mRetryCount;
    public String mErrorMsg;
    public DOWNLOAD_INFO mDownloadInfo;
    /**
     * Set only by the five-argument init; init(DOWNLOAD_INFO) leaves it as it was.
     */
    public int mFileSize;
    public HttpChannel mHttpChannel;
    public List<DownloadListener> mDownloadListenerList;
    /**
     * Set true by start() and false by onFinish, onError, pause and both cancel methods.
     */
    public volatile boolean mRunning = false;
    public boolean mIsDownloadSyncBook;
    public HashMap<String, Object> paramsMap = new HashMap<>(); /*用于存储当前下载器参数的，可通过这个里面获取一些参数内容*/
    public String mFileType;
    /**
     * Handed to each new HttpChannel in setupHttpChannel, so a change applies from the next start,
     * reStart or CDN switch.
     */
    public int mRecvBufSize = 0;
    /**
     * When true, the channel's own retries are set to zero and CdnExceptionListener handles
     * failures instead; it also enables the checkFile step at finish.
     */
    public boolean mSwitchCdnEnabled;
    /**
     * Checked by the error event and by both CDN paths, so a cancelled download raises no error
     * and starts no new CDN request; start() and reStart() clear it.
     */
    public volatile boolean mCancelled;
    public CdnReport mCdnReport;  /*Cdn报告*/
    public String mCurrentCdnUrl;  /*当前URL*/
    /**
     * Number of CDN switches in the current run. It is incremented at the end of requestWithCdn
     * and reset only by start(); the limits in the finish check and in CdnExceptionListener
     * compare against it.
     */
    public volatile int mRequestCount;
    /**
     * requestWithCdn looks up the new URL here to fill CdnReport.url with the address it replaced.
     */
    public HashMap<String, String> mCdnUrlMap = new HashMap<>();  /*切换后的CDN地址与原地址的映射*/
    public String mCloudTmpPath;
    /**
     * Bound to the main looper; CdnExceptionListener posts CDN restarts to it rather than running
     * them inside the exception callback.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Download() {

    }

    /**
     * These static accessors read and write this instance's CDN state for the anonymous event
     * listener and CdnExceptionListener.
     */
    public static boolean isCancelled(Download download) {
        return download.mCancelled;
    }

    public static boolean isSwitchCdnEnabled(Download download) {
        return download.mSwitchCdnEnabled;
    }

    public static String getCurrentCdnUrl(Download download) {
        return download.mCurrentCdnUrl;
    }

    public static String setCurrentCdnUrl(Download download, String currentCdnUrl) {
        download.mCurrentCdnUrl = currentCdnUrl;
        return currentCdnUrl;
    }

    public static int getRequestCount(Download download) {
        return download.mRequestCount;
    }

    public static HashMap<String, String> getCdnUrlMap(Download download) {
        return download.mCdnUrlMap;
    }

    public static void restartRequestWithCdn(Download download, String cdnUrl, String exceptionInfo) {
        download.requestWithCdn(cdnUrl, exceptionInfo);
    }

    public static CdnReport getCdnReport(Download download) {
        return download.mCdnReport;
    }

    public static Handler getMainHandler(Download download) {
        return download.mMainHandler;
    }

    /**
     * Replaces mHttpChannel with a freshly configured channel but does not send a request; callers
     * set Range and call getUrlFileContinue afterwards. checkCdn is true from start() and
     * reStart() and false from requestWithCdn, so a file fetched after a CDN switch skips
     * checkFile at finish.
     */
    private void setupHttpChannel(final boolean checkCdn) {
        if (mDownloadInfo != null) {
            // Without range resume, the leftover temp file is removed before the new request.
            if (!mDownloadInfo.isRange) {
                FILE.delete(mDownloadInfo.mTmpFilePath);
            }
        }
        // Any previous channel is cancelled and released before the new one is assigned.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel = null;
        }
        mErrorMsg = "";
        //网络（任务通道）初始化
        mHttpChannel = new HttpChannel();
        mHttpChannel.setRecvBufSize(mRecvBufSize);
        /* 启用CDN切换时由异常监听负责重试 */
        mHttpChannel.setMaxRetryCount(mSwitchCdnEnabled ? 0 : MAX_RETRY_COUNT);

        // The base getHeaders() returns null, so headers are set only when a subclass overrides
        // it.
        if (getHeaders() != null) {
            mHttpChannel.setRequestProperty(getHeaders());
        }
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventCode, Object object) {
                switch (eventCode) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        // A cancelled download ignores error events, so cancel() never ends in
                        // onError.
                        if (!isCancelled(Download.this)) {
                            //出现错误
                            mErrorMsg = "EVENT_ON_ERROR=" + (object == null ? "" : object.toString());
                            //错误状态
                            onError();
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_RECV:
                        DATA_ON_RECV onRecv = (DATA_ON_RECV) object;
                        // The total is derived on the first receive event only. With fileCurrSize
                        // 400 and contentLength 600 it becomes 1000, and later events leave it
                        // alone because it is no longer 0.
                        if (mDownloadInfo.fileTotalSize == 0) {
                            mDownloadInfo.fileTotalSize = onRecv.contentLength + mDownloadInfo.fileCurrSize;
                            onFileTotalSize();
                        }
                        // Adds the bytes received by this request to the size the temp file had
                        // when the request started.
                        mDownloadInfo.downloadSize = mDownloadInfo.fileCurrSize + onRecv.recvLength;
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_FILE:
                        // A finish event with no temp file on disk is handled as an error.
                        if (!FILE.isExist(mDownloadInfo.mTmpFilePath)) {
                            mErrorMsg = "EVENT_ON_FINISH_FILE,isExist=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                            onError();
                            return;
                        }

                        boolean ret = true;
                        if (checkCdn && isSwitchCdnEnabled(Download.this)) {

                            // The current CDN URL is recorded lazily: the channel's CDN URL if it
                            // has one, otherwise the download URL.
                            if (TextUtils.isEmpty(getCurrentCdnUrl(Download.this))) {
                                setCurrentCdnUrl(Download.this, TextUtils.isEmpty(httpChannel.getCdnUrl()) ? mDownloadInfo.mDownloadURL : httpChannel.getCdnUrl());
                            }
                            String currentCdnUrl = getCurrentCdnUrl(Download.this);
                            ret = checkFile(mDownloadInfo.mTmpFilePath);
                            if (!ret) {
                                String fixedCdnUrl = DnsManager.getInstance().getFixedCdnUrl(currentCdnUrl, getFileType(), getRequestCount(Download.this));
                                // A switch needs a non-empty next URL, no cancel, and
                                // mRequestCount below 3. At counts 0, 1 and 2 a new CDN request
                                // goes out; at 3 the failure path below runs.
                                if (!STR.isEmpty(fixedCdnUrl) && getRequestCount(Download.this) < 3
                                        && !isCancelled(Download.this)) {
                                    // The rejected temp file is deleted before the switch, and the
                                    // new URL is mapped to the one it replaces for the report.
                                    FILE.delete(mDownloadInfo.mTmpFilePath);
                                    getCdnUrlMap(Download.this).put(fixedCdnUrl, getCurrentCdnUrl(Download.this));
                                    restartRequestWithCdn(Download.this, fixedCdnUrl, "com.torbedor.CRCError");
                                    return;
                                }
                                if (getCdnReport(Download.this) != null) {
                                    getCdnReport(Download.this).fixed = 0;
                                    getCdnReport(Download.this).report();
                                }
                                // No CDN left to try: the bad file is removed and the error reported.
                                FILE.deleteFileSafe(mDownloadInfo.mTmpFilePath);
                                mErrorMsg = "EVENT_ON_FINISH_FILE,checkFile=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                                onError();
                                return;
                            }

                        }

                        // Reached only with ret true: a successful finish marks an existing report
                        // fixed = 1 and clears backupExceptions before report().
                        if (getCdnReport(Download.this) != null && ret) {
                            CdnReport cdnReport = getCdnReport(Download.this);
                            cdnReport.fixed = 1;
                            cdnReport.backupExceptions = null;
                            cdnReport.report();
                        }

                        // When the temp and final paths differ, the file is renamed into place. A
                        // failed rename deletes the temp file and raises an error instead of
                        // calling onFinish.
                        if (!mDownloadInfo.mTmpFilePath.equals(mDownloadInfo.filePathName)) {
                            if (!FILE.rename(mDownloadInfo.mTmpFilePath, mDownloadInfo.filePathName)) {
                                FILE.deleteFileSafe(mDownloadInfo.mTmpFilePath);
                                mErrorMsg = "EVENT_ON_FINISH_FILE,rename=false,filePathName=" + mDownloadInfo.filePathName;
                                onError();
                                return;
                            }
                        }
                        onFinish();
                        break;
                    case AbsHttpChannel.EVENT_ON_FILE_PROGRESS:
                        //下载进度
                        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
                        mDownloadInfo.mPercentage = DOWNLOAD_INFO.createProgress(mDownloadInfo.fileTotalSize,
                                mDownloadInfo.fileCurrSize);
                        onRecv();
                        break;
                }
            }
        });
    }

    /* 使用切换后的CDN地址重新发起下载，并记录切换信息 */
    private void requestWithCdn(String cdnUrl, String exceptionInfo) {
        // Does nothing once cancelled. Otherwise it builds a channel with checkCdn false, attaches
        // CdnExceptionListener before the request and resumes from the temp file's current size.
        if (mCancelled) {
            return;
        }
        setupHttpChannel(false);
        mHttpChannel.setOnHttpExceptionListener(new CdnExceptionListener());
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(cdnUrl, mDownloadInfo.mTmpFilePath);
        // The first switch creates the report. url is looked up in mCdnUrlMap, so callers must map
        // cdnUrl to the replaced address before calling; both callers do this.
        if (mCdnReport == null) {
            mCdnReport = new CdnReport();
            mCdnReport.url = mCdnUrlMap.get(cdnUrl);
            mCdnReport.exception = exceptionInfo;
            mCdnReport.domain = DnsManager.getInstance().getHost(mCdnReport.url);
            mCdnReport.dnsServer = IPUtils.getRandomDNSServer();
            mCdnReport.backupDomains = DnsManager.getInstance().getHost(cdnUrl);
        } else {
            // Later switches append to comma-separated lists. After switching to host a and then
            // host b, backupDomains reads "a,b", and backupExceptions holds the exception strings
            // from the second switch onward.
            if (mCdnReport.backupExceptions == null) {
                mCdnReport.backupExceptions = new StringBuilder(exceptionInfo);
            } else {
                mCdnReport.backupExceptions.append("," + exceptionInfo);
            }
            mCdnReport.backupDomains = mCdnReport.backupDomains + "," + DnsManager.getInstance().getHost(cdnUrl);
        }
        // Counted after the request is issued, so the limit checks see the number of switches
        // already made.
        mRequestCount++;
    }

    /**
     * Hook for extra request headers; the null returned here is skipped by setupHttpChannel.
     */
    public Map<String, String> getHeaders() {

        return null;
    }

    /**
     * The flag given here is DOWNLOAD_INFO's isFileNameRange; resuming by range is always turned
     * on.
     */
    public void init(String downloadURL, String filePathName, int fileSize, boolean isFileNameRange) {
        init(downloadURL, filePathName, fileSize, isFileNameRange, true);
    }

    /**
     * Resets the retry count and replaces mDownloadInfo with a new one built from these arguments.
     */
    public void init(String downloadURL, String filePathName, int fileSize, boolean isFileNameRange, boolean isRange) {
        mFileSize = fileSize;
        mRetryCount = 0;
        mDownloadInfo = new DOWNLOAD_INFO(filePathName, downloadURL, fileSize, isRange, isFileNameRange);
    }

    public void save() {
    }

    /**
     * Reuses the given DOWNLOAD_INFO as is; mFileSize is not updated.
     */
    public void init(DOWNLOAD_INFO downloadInfo) {
        mRetryCount = 0;
        mDownloadInfo = downloadInfo;
    }

    /**
     * Listeners live in a lazily created CopyOnWriteArrayList with no duplicates. Its snapshot
     * iteration lets a listener add or remove listeners while being notified.
     */
    public void addDownloadListener(DownloadListener downloadListener) {
        if (mDownloadListenerList == null) {
            mDownloadListenerList = new CopyOnWriteArrayList<>();
        }
        if (!mDownloadListenerList.contains(downloadListener)) {
            mDownloadListenerList.add(downloadListener);
        }
    }

    /**
     * Ignored before init.
     */
    public void setDownloadStatus(int downloadStatus) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = downloadStatus;
        }
    }

    /**
     * Hook called when the total size is first derived from a receive event; it is empty in this
     * class.
     */
    public void onFileTotalSize() {

    }

    /**
     * Starts a fresh run. It appends URL parameters, clears the cancel flag, switch count, report
     * and current CDN URL, then requests from the temp file's size. For a 2048-byte temp file the
     * header is "bytes=2048-", which asks for byte 2048 to the end.
     */
    public void start() {
        //下载路径，标识串
        mDownloadInfo.mDownloadURL = URL.appendURLParam(mDownloadInfo.mDownloadURL);
        mCancelled = false;
        mRunning = true;
        mRequestCount = 0;
        mCdnReport = null;
        mCurrentCdnUrl = null;
        //网络请求对象初始化
        setupHttpChannel(true);
        mDownloadInfo.downloadStatus = STATUS_RUN;

        //网络下载过程中采用断点续传的方式
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        if (mHttpChannel == null) {
            mErrorMsg = "mHttpChannel == null";
            onError();
            return;
        }
        //链接通道
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
        if (mSwitchCdnEnabled) {
            mHttpChannel.setOnHttpExceptionListener(new CdnExceptionListener());
        }
    }

    /**
     * Clears mRunning and sets STATUS_FINISH before the listener check, so the status changes even
     * when no listener is registered.
     */
    public void onFinish() {
        mRunning = false;
        mDownloadInfo.downloadStatus = STATUS_FINISH;
        if (mDownloadListenerList == null) {
            return;
        }
        for (DownloadListener listener : mDownloadListenerList) {
            listener.onDownloadFinish();
        }
    }

    /**
     * Called after a CDN-enabled download finishes; returning false triggers a CDN switch, or an
     * error when no switch is left. The default accepts every file.
     */
    public boolean checkFile(String tmpFilePath) {

        return true;
    }

    public void finish() {

    }

    /**
     * Sets STATUS_PAUSE and passes each listener the mErrorMsg that the caller set just before.
     */
    public void onError() {
        mRunning = false;
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        if (mDownloadListenerList == null) {
            return;
        }

        for (DownloadListener listener : mDownloadListenerList) {
            listener.onDownloadError(mErrorMsg);
        }
    }

    /**
     * Passes listeners the live mDownloadInfo object itself, not a copy.
     */
    public void onRecv() {
        if (mDownloadListenerList == null) {
            return;
        }
        for (DownloadListener listener : mDownloadListenerList) {
            listener.onDownloadProgress(mDownloadInfo);
        }
    }

    /**
     * Cancels the channel but keeps the temp file, so a later start or reStart resumes by range
     * from its size.
     */
    public void pause() {
        mRunning = false;
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        mRetryCount = 0;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }

        if (mDownloadListenerList == null) {
            return;
        }

        for (DownloadListener listener : mDownloadListenerList) {
            listener.onDownloadPause();
        }
    }

    /**
     * Unlike start(), this keeps mRequestCount, mCdnReport and the current CDN URL as they are; the
     * cancel flag is cleared, as in start().
     */
    public void reStart() {
        mCancelled = false;
        setupHttpChannel(true);
        if (mSwitchCdnEnabled) {
            mHttpChannel.setOnHttpExceptionListener(new CdnExceptionListener());
        }
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
    }

    /**
     * Sets STATUS_WAIT and stops the channel without notifying listeners or changing mRunning.
     */
    public void waiting() {
        mDownloadInfo.downloadStatus = STATUS_WAIT;
        mRetryCount = 0;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
    }

    /**
     * Like cancel(), it sets the flags, stops the channel and deletes its file, but it leaves the
     * status unchanged and notifies no listener.
     */
    public void cancelDownload() {
        mCancelled = true;
        mRunning = false;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel.deleteFile();
        }
    }

    /**
     * mCancelled is set first, so a late error event is ignored. Exceptions from cancelling or
     * deleting are swallowed, so listeners are still told onCancel.
     */
    public void cancel() {
        mCancelled = true;
        mRunning = false;
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = STATUS_STOP;
        }
        if (mHttpChannel != null) {
            try {
                mHttpChannel.cancel();
                mHttpChannel.deleteFile();
            } catch (Exception e) {
            }
        }

        if (mDownloadListenerList != null) {
            for (DownloadListener listener : mDownloadListenerList) {
                listener.onCancel();
            }
        }
    }

    /**
     * Does nothing when no listener was ever added.
     */
    public void removeDownloadListener(DownloadListener downloadListener) {
        if (mDownloadListenerList == null) {
            return;
        }
        if (mDownloadListenerList.contains(downloadListener)) {
            mDownloadListenerList.remove(downloadListener);
        }
    }

    /**
     * Returns an empty string instead of null, and that is what DnsManager receives when no type
     * was set.
     */
    public String getFileType() {
        return mFileType == null ? "" : mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    /**
     * Copies every entry into paramsMap and overwrites equal keys; entries absent from map stay.
     * map must not be null.
     */
    public void setParamsMap(HashMap<String, Object> map) {
        Set<String> set = map.keySet();
        for (String key : set) {
            paramsMap.put(key, map.get(key));
        }
    }

    public Object getParamByKey(String key) {
        return paramsMap == null ? null : paramsMap.get(key);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Read when the next channel is set up, so it takes effect from the next start, reStart or
     * switch.
     */
    public void enableSwitchCdn(boolean switchCdnEnabled) {
        mSwitchCdnEnabled = switchCdnEnabled;
    }

    public void setRecvBufSize(int recvBufSize) {
        mRecvBufSize = recvBufSize;
    }

    /**
     * Overwrites the URL that start() and reStart() request; start() appends URL parameters to it
     * on every call.
     */
    public void setURL(String url) {
        //下载路径
        mDownloadInfo.mDownloadURL = url;
    }


    /**
     * Collects one run's CDN switch data. requestWithCdn fills it, and it gets fixed = 1 on a
     * successful finish or 0 when switching gives up.
     */
    public static class CdnReport {
        public String url;              // 切换前的原始地址
        public String exception;        // 首次切换的异常信息
        public String domain;           // 原始地址的域名
        public String dnsServer;        // 随机选取的DNS服务器
        public String backupDomains;    // 切换后的域名，彼此用,隔开
        public int fixed;               // 最终下载成功是1，失败是0
        public StringBuilder backupExceptions;

        /**
         * Builds a JSONObject from these fields under the keys shown, using an empty string when
         * no backup exception was recorded; any failure while building it is logged.
         */
        public void report() {
            JSONObject object = new JSONObject();
            try {
                object.put("url", url);
                object.put("exception", exception);
                object.put("domain", domain);
                object.put("backup_domains", backupDomains);
                object.put("backup_exceptions", backupExceptions == null ? "" : backupExceptions.toString());
                object.put("fixed", fixed);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Returns false when cancelled or past the switch limit. Otherwise it posts requestWithCdn to
     * the main handler and returns true.
     */
    public class CdnExceptionListener implements OnHttpExceptionListener {
        @Override
        public boolean onHttpException(AbsHttpChannel httpChannel, final Throwable exception) {
            if (isCancelled(Download.this)) {
                return false;
            }

            // Here the current URL comes only from the channel's CDN URL, with no fallback to the
            // download URL.
            if (TextUtils.isEmpty(getCurrentCdnUrl(Download.this))) {
                setCurrentCdnUrl(Download.this, httpChannel.getCdnUrl());
            }
            String currentCdnUrl = getCurrentCdnUrl(Download.this);
            // The next address and its mapping are computed before the limit check, so the map
            // gains an entry even when no switch follows.
            final String fixedUrl = DnsManager.getInstance().getFixedCdnUrl(currentCdnUrl, getFileType(), getRequestCount(Download.this));
            getCdnUrlMap(Download.this).put(fixedUrl, getCurrentCdnUrl(Download.this));
            // Switches continue while mRequestCount is 0 to 3; at 4, an existing report is closed
            // with fixed = 0.
            if (getRequestCount(Download.this) > 3 || isCancelled(Download.this)) {
                if (getCdnReport(Download.this) != null) {
                    CdnReport cdnReport = getCdnReport(Download.this);
                    cdnReport.fixed = 0;
                    cdnReport.report();
                }
                return false;
            }
            // The restart runs on the main looper after this callback returns; a null exception is
            // recorded as a single space.
            getMainHandler(Download.this).post(new Runnable() {
                @Override
                public void run() {
                    restartRequestWithCdn(Download.this, fixedUrl, exception != null ? exception.toString() : " ");
                }
            });
            return true;
        }
    }

    /**
     * Callbacks called by onFinish, onRecv, onError, pause and cancel.
     */
    public interface DownloadListener {

        public void onDownloadFinish();

        public void onDownloadProgress(DOWNLOAD_INFO info);

        public void onDownloadError(String error);

        public void onDownloadPause();

        public void onCancel();

    }
}
