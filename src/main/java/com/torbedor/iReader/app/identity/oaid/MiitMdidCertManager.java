/*
 * Keeps a PEM certificate and falls back to a direct OAID lookup when it cannot.
 * getDownloadRequest runs at most one server request per calendar day, keyed on a timestamp in
 * SPHelperTemp. requestCertDownloadUrl posts the package name and reads pemUrl from the reply, and
 * downloadCert saves the file under the external cache directory. The time and URL are stored only
 * after a download succeeds, or when the URL has not changed. getCertFilePath finds the file,
 * checking the cache before assets, and parseCert reads it as text. Being offline, a failed
 * request, an empty URL or a failed download all end in getPrimitiveOaid.
 */
package com.torbedor.iReader.app.identity.oaid;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.utils.IGetter;
import com.torbedor.iReader.app.identity.oaid.utils.OAIDFactory;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;
import com.torbedor.utils.db.SPHelperTemp;
import com.torbedor.iReader.voice.util.TimeUtils;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.network.net.HttpsChannel;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.plugin.download.Download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class MiitMdidCertManager {
    public static final String TAG = IdentityInitHelper.TAG_MSG_REPORT + "MiitCert-";
    public static final String CERT_REQUEST_TIME = "cert_request_time";
    public static final String CERT_DOWNLOAD_URL = "cert_download_url";

    /**
     * The holder idiom builds the instance lazily and thread-safely, on the first getInstance
     * call, because the JVM initializes a class only once.
     */
    public static class SingletonHolder {
        public static final MiitMdidCertManager sInstance = new MiitMdidCertManager();
    }

    private MiitMdidCertManager() {
    }

    public static MiitMdidCertManager getInstance() {
        return MiitMdidCertManager.SingletonHolder.sInstance;
    }

    /**
     * 获取证书
     *
     * @return 证书路径，不存在时为空字符串
     */
    public String getCertFilePath() {
        try {
            // getOAIDCertPath ends with a separator, so for package com.example.app this gives
            // "<externalCache>/cert/com.example.app.cert.pem", the same path downloadCert writes
            // to.
            String filePath = getOAIDCertPath() + getCertName();
            File file = new File(filePath);
            if (file.exists()) {
                LOG.E(TAG, "sd卡里存在证书：" + filePath);
                return filePath;
            } else if (IdentityInitHelper.getApplication().getAssets().open(getCertName()) != null) {// 验证资源文件中是否存在证书
                LOG.E(TAG, "assets里存在证书：" + getCertName());
                // The bare name is returned, not a path; parseCert treats a value equal to
                // getCertName() as meaning the asset copy.
                return getCertName();
            }
        } catch (Throwable throwable) {
            LOG.E("OAIDHelper-", throwable.getMessage());
            IdentityInitHelper.getIdentityCallback().captureException(new Exception(TAG + "getCertFilePath", throwable));
        }
        LOG.E(TAG, "sd卡和assets里都不存在证书");
        return "";
    }

    /**
     * 解析指定文件证书中的内容
     */
    public String parseCert(String certFilePath) {
        try {
            InputStream myCert = null;
            if (TextUtils.equals(certFilePath, getCertName())) {
                LOG.E(TAG, "解析assets目录里的证书");
                myCert = IdentityInitHelper.getApplication().getAssets().open(certFilePath);
            } else {
                LOG.E(TAG, "解析sd卡里的证书");
                myCert = new FileInputStream(certFilePath);
            }
            if (myCert != null) {
                BufferedReader myReader = new BufferedReader(new InputStreamReader(myCert));
                String line;
                StringBuilder buff = new StringBuilder();
                // readLine strips line terminators, and each line gets '\n' appended again, so
                // CRLF input comes back as LF and the result always ends in a newline.
                while ((line = myReader.readLine()) != null) {
                    buff.append(line).append('\n');
                }
                String str = buff.toString();
                myCert.close();
                return str;
            }
        } catch (Exception e) {
            IdentityInitHelper.getIdentityCallback().captureException(new Exception(TAG + "parseCert", e));
        }
        LOG.E(TAG, "解析assets目录里的证书失败");
        return "";
    }

    /**
     * 请求证书下载地址接口
     */
    public void requestCertDownloadUrl() {
        requestCertDownloadUrl(null);
    }

    /**
     * 请求证书下载地址接口
     *
     * @param listener 证书下载完成监听
     */
    public void requestCertDownloadUrl(ICertDownloadListener listener) {
        // When offline, no request is sent and CERT_REQUEST_TIME stays unchanged, so the next
        // getDownloadRequest on the same day tries again.
        if (!IdentityInitHelper.getIdentityCallback().isNetValid()) {
            getPrimitiveOaid();
            return;
        }
        HashMap<String, String> reqBody = new HashMap<>();
        String packageName = IdentityInitHelper.getApplication().getPackageName();
        reqBody.put("pkg_name", packageName);
        ZYUrlParamUtil.addSignParam(reqBody);
        HttpsChannel httpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                String result = String.valueOf(data);
                LOG.E(TAG, "证书请求下载地址接口的结果：" + result);
                // Event types other than the two handled here are ignored.
                switch (eventType) {
                    // 请求完成
                    case 5:
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            // A nonzero code is dropped without a report or a fallback; a missing
                            // body throws NullPointerException, which the catch below only logs.
                            if (code == 0) {// 成功
                                JSONObject body = object.optJSONObject("body");
                                String pemUrl = body.optString("pemUrl");
                                LOG.E(TAG, "证书下载地址：" + pemUrl);
                                if (!TextUtils.isEmpty(pemUrl)) {
                                    // An unchanged URL only refreshes the request time, so no more
                                    // requests are made today; the listener is not called in this
                                    // case.
                                    if (TextUtils.equals(pemUrl, SPHelperTemp.getInstance().getString(CERT_DOWNLOAD_URL, ""))) {
                                        // 证书下载地址和本地存储下载地址相同无需下载，保存当前时间
                                        SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME, System.currentTimeMillis());
                                        LOG.E(TAG, "证书下载地址和本地存储下载地址相同无需下载，直接保存请求时间");
                                    } else {
                                        // The request time is not stored here but only when the
                                        // download finishes, so a failed download leaves today
                                        // open for a retry.
                                        downloadCert(pemUrl, listener);
                                        LOG.E(TAG, "开始下载证书");
                                    }
                                } else {
                                    uploadException("证书接口获取的证书下载地址为空");
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                        break;
                    // 请求失败
                    case 0:
                        LOG.E(TAG, "证书请求下载地址接口请求失败");
                        uploadException("证书接口请求失败: " + result);
                        break;
                }
            }
        });
        LOG.E(TAG, "证书请求下载地址：" + URL.appendURLParamNoSign(URL.URL_POSTAL_PEM_URL_GET));
        LOG.E(TAG, "post Data：" + reqBody.toString());
        httpsChannel.onPost(URL.appendURLParamNoSign(URL.URL_POSTAL_PEM_URL_GET), reqBody);
    }

    /**
     * 下载证书
     *
     * @param pemUrl 下载地址
     */
    private void downloadCert(final String pemUrl, final ICertDownloadListener listener) {
        if (!IdentityInitHelper.getIdentityCallback().isNetValid()) {
            getPrimitiveOaid();
            return;
        }
        Download download = new Download();
        // The target is the same cache path that getCertFilePath checks first, so a finished
        // download takes precedence over the asset copy.
        download.init(pemUrl, getOAIDCertPath() + getCertName(), 0, false, true);
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onDownloadProgress(DOWNLOAD_INFO downloadInfo) {

            }

            @Override
            public void onDownloadFinish() {
                LOG.E(TAG, "证书下载成功");
                // The time and the URL are stored together only on success; on later days the
                // stored URL lets an unchanged certificate skip the download.
                SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME, System.currentTimeMillis());
                SPHelperTemp.getInstance().setString(CERT_DOWNLOAD_URL, pemUrl);
                if (listener != null) {
                    listener.certDownloadSuccess();
                }
            }

            @Override
            public void onDownloadError(String s) {
                LOG.E(TAG, "证书下载失败");
                // uploadException also runs the OAID fallback, so a failed download still tries to
                // get an OAID.
                uploadException("证书下载失败: " + s);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDownloadPause() {

            }
        });
        download.start();
    }

    /**
     * 判断当天是否发送过请求下载地址的接口
     */
    public void getDownloadRequest() {
        // A missing value reads as 0, which lies in 1970 and so never matches today; a first call,
        // or a call after clearRequestSp, always sends the request.
        boolean isSameDate = TimeUtils.isSameDate(SPHelperTemp.getInstance().getLong(CERT_REQUEST_TIME, 0), System.currentTimeMillis());
        LOG.E(TAG, "当天是否请求过下载地址接口：" + (isSameDate ? "请求过" : "未请求过"));
        if (!isSameDate) {
            requestCertDownloadUrl();
        }
    }

    /**
     * 异常或者错误码上报 sentry和原生方式获取oaid（oaid未获取成功则上报）
     */
    public void uploadException(String errorMsg) {
        LOG.E(TAG, "Sentry上报异常====errorMsg:" + errorMsg);
        // Every reported error is followed by the direct OAID lookup, which returns at once if an
        // OAID is already known.
        IdentityInitHelper.getIdentityCallback().captureMessage(TAG + errorMsg);
        getPrimitiveOaid();
    }

    /**
     * 清除证书请求sp
     */
    public void clearRequestSp() {
        LOG.E(TAG, "清除当天请求的时间戳");
        // Resetting to 0 makes the next getDownloadRequest send a request even if one was sent
        // today.
        SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME, 0);
    }

    /**
     * 证书存放于：/Android/data/包名/cache/cert
     */
    private String getOAIDCertPath() {
        // The result ends with a separator so that callers can append getCertName() directly.
        return IdentityInitHelper.getApplication().getExternalCacheDir() + File.separator + "cert" + File.separator;
    }

    /**
     * 证书的名称（规则 包名.cert.pem）
     *
     * @return 证书名称
     */
    public static String getCertName() {
        // For package com.example.app this gives "com.example.app.cert.pem", which is both the
        // cache file name and the asset name.
        return IdentityInitHelper.getApplication().getPackageName() + ".cert.pem";
    }

    /**
     * 原生方式获取oaid
     */
    private void getPrimitiveOaid() {
        // Returning early when an OAID is already stored avoids a second lookup through
        // OAIDFactory.
        if (!TextUtils.isEmpty(OAIDHelper.getOAID())) {
            return;
        }
        try {
            OAIDFactory.create(IdentityInitHelper.getApplication(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String type, String oaid) {
                    LOG.I(TAG, "使用" + type + "存在oaid=" + oaid);
                    // Only OAIDs that pass isOAIDValid are handed to onSuccess; errors from the
                    // getter are ignored.
                    if (OAIDHelper.isOAIDValid(oaid)) {
                        OAIDHelper.onSuccess(oaid);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {

                }
            });
        } catch (Exception e) {
            // Exceptions thrown by create are only logged, so the callers never see the failure.
            LOG.E(TAG, "使用原生方式获取oaid存在异常");
        }
    }

    /**
     * Called only after a download finishes, not when the stored URL was already current.
     */
    public interface ICertDownloadListener {
        void certDownloadSuccess();
    }
}
