/*
 * Gets the device's OAID once per process through the MdidSdkHelper SDK, after first loading a
 * certificate for it, and keeps the result in the static OAID field and in SPHelperIdentity
 * storage. initOAID starts the chain on a single-thread scheduled executor. realInitOAID asks
 * tryInitCert for a usable certificate, downloading one through MiitMdidCertManager when allowed,
 * and then fetchOAID calls InitSdk with an IdentifierListener. A valid OAID from onSupport is
 * stored and reported, and the executor is shut down. An invalid one goes to onIdsFail, which asks
 * OAIDFactory's providers on the first failure and otherwise schedules retries from
 * sRetryIntervalTime. All state is static, so every path shares the executor, the retry counter
 * and the certificate flags.
 */
package com.torbedor.iReader.app.identity.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.SPHelperIdentity;
import com.torbedor.iReader.app.identity.TFReporter;
import com.torbedor.iReader.app.identity.oaid.utils.IGetter;
import com.torbedor.iReader.app.identity.oaid.utils.OAIDFactory;
import com.torbedor.utils.LOG;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OAID 获取工具类
 */
public class OAIDHelper {
    /**
     * Prefix for every log line and for every message sent to the identity callback's
     * captureMessage.
     */
    public static final String TAG = "Identity-OAIDHelper-";

    /**
     * 只有SDK不小于22的才支持去使用SDK获取OAID
     */
    public static final int SUPPORT_ANDROID_VERSION = 22;

    /**
     * 初始化错误的错误码
     */
    public static final int ERROR_SUPPLIER_NULL = -1;

    /**
     * 本次使用OAID
     */
    public static volatile String OAID = "";


    /**
     * SP里标记SDK不支持的键前缀
     * 存放 SP_KEY_OAID_NOSUPPORT+MdidSdkHelper.SDK_VERSION_CODE
     */
    public static final String SP_KEY_OAID_NOSUPPORT = "sp_key_oaid_nosupport:";


    /**
     * SP里存放OAID的键
     */
    public static final String SP_KEY_OAID = "sp_key_valid_oaid";


    /**
     * 是否初始化SDK
     * 任意原因都不重新初始化
     **/
    public static boolean isInited = false;

    /**
     * OAID 请求回调接口
     */
    public interface OAIDUpdater {
        /**
         * Receives only a value that has passed isOAIDValid, either from onSupport or from
         * onSuccess.
         */
        void onOAIDSuccess(String oaid);

        /**
         * Called on every failure that reaches onIdsFailPre, whether or not a retry was scheduled;
         * oaid is whatever the SDK returned and may be empty.
         */
        void onOAIDFail(int errorCode, String oaid);
    }

    /**
     * 外部实现的接口，用来获取oaid成功的回调
     */
    public static OAIDUpdater oaidUpdater;

    /**
     * 线程池
     */
    public static ScheduledExecutorService executorService;

    /**
     * IdentifierListener SDK返回监听器
     */
    public static class IdentifierListener implements IIdentifierListener {
        public OAIDUpdater oaidUpdater;

        public IdentifierListener(OAIDUpdater oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        /**
         * Receives the SDK's result, and fetchOAID also calls it directly for several InitSdk
         * error codes. A null supplier, or an OAID rejected by isOAIDValid, goes to the failure
         * path; the rejected case is reported with code 1008612. Otherwise the OAID is saved, the
         * updater is notified and the executor is closed. Any Throwable from these steps is
         * captured rather than rethrown.
         */
        @Override
        public void onSupport(IdSupplier supplier) {
            if (supplier == null) {
                onIdsFail(ERROR_SUPPLIER_NULL, "", oaidUpdater);
                return;
            }
            try {

                String oaid = supplier.getOAID();
                if (!isOAIDValid(oaid)) {
                    onIdsFail(1008612, oaid, oaidUpdater);
                    return;
                }

                LOG.I(TAG, "onSupport成功_OAID: " + oaid);
                OAID = oaid;

                // OAID存储到sp
                SPHelperIdentity.getInstance().setString(SP_KEY_OAID, oaid);

                // 外部接口回调
                if (oaidUpdater != null) {
                    oaidUpdater.onOAIDSuccess(oaid);
                }

                // 成功拉取请求URL
                MiitMdidCertManager.getInstance().getDownloadRequest();

                //上报
                TFReporter.report("成功获取oaid");

                //获取成功   关闭线程
                tryCloseExecutorService();

                // retryCount is set to 0 by initOAID and only grows in onIdsFailPre, so a non-zero
                // value means at least one scheduled retry came before this success.
                if (retryCount.get() > 0) {
                    IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "OAID获取成功, 重试次数：" + retryCount.get());
                }
            } catch (Throwable e) {
                IdentityInitHelper.getIdentityCallback().captureException(e);
            }
        }
    }


    /**
     * CertDownload - 证书下载
     *
     */
    public static class CertDownload implements MiitMdidCertManager.ICertDownloadListener {
        public OAIDUpdater oaidUpdater;

        public CertDownload(OAIDUpdater oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        @Override
        public void certDownloadSuccess() {
            //证书下载成功后再次走初始化方法   false为了防止死循环出现
            realInitOAID(false, oaidUpdater);
        }
    }


    public static String getOAID() {
        return OAID;
    }


    /**
     * 从sp恢复之前保存的oaid
     */
    public static void restoreOAID() {
        // An invalid stored value leaves OAID untouched, so any value already set survives; the
        // raw stored value is logged either way.
        String validOAID = SPHelperIdentity.getInstance().getString(SP_KEY_OAID, "");
        if (isOAIDValid(validOAID)) {
            OAID = validOAID;
        }
        LOG.I(TAG, "恢复之前保存的oaid: " + validOAID);
    }


    /**
     * 通过第三方接入获取OAID
     */
    public static void initOAID(final OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "开始获取oaid");
        // Returning here leaves isInited false, so no state changes on these API levels.
        if (Build.VERSION.SDK_INT < SUPPORT_ANDROID_VERSION) {
            LOG.I(TAG, "5.1之下不获取oaid");
            return;
        }
        //只有主进程需要初始化后续回调使用
        if (!IdentityInitHelper.isMainProcess()) {
            LOG.I(TAG, "非主进程 不初始化");
            return;
        }

        // isInited is set before any work and nothing in this class clears it, so later calls
        // return here even if the first attempt failed; further attempts go through retryInitOAID
        // instead.
        if (isInited) return;
        isInited = true;
        retryCount.set(0); //初始化方法调一次  计数就置0
        initScheduledExecutorService();
        // Kept for onSuccess, which notifies this static updater rather than a passed-in one.
        OAIDHelper.oaidUpdater = oaidUpdater;
        // The first attempt runs on the executor thread, so the caller does not block on
        // certificate parsing or InitSdk.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                realInitOAID(true, oaidUpdater);
            }
        });
    }


    /**
     * 真实的OAID初始化流程
     */

    public static void realInitOAID(boolean allowResend, OAIDUpdater oaidUpdater) {
        LOG.E(TAG, "realInitOAID() ------");
        try {
            // fetchOAID runs only once a certificate is loaded; when tryInitCert starts a download
            // instead, the chain resumes from CertDownload.certDownloadSuccess.
            if (tryInitCert(allowResend, oaidUpdater)) {
                fetchOAID(oaidUpdater);
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage());
            IdentityInitHelper.getIdentityCallback().captureException(new Exception("realInitOAID", e));
        }
    }

    /**
     * 初始化证书
     *
     * @param allowResend 是否允许在失败的时候重新拉取
     */
    public static boolean tryInitCert(boolean allowResend, OAIDUpdater oaidUpdater) {
        LOG.E(TAG, "tryInitCert() " + isCertInit);
        // Once isCertInit is true the certificate is not reloaded and true is returned at once.
        // With allowResend false, which is the CertDownload path, an empty path or parse result is
        // only captured. isCertInit then stays false, so fetchOAID is skipped and no second
        // download can start.
        if (!isCertInit) {
            // 获取证书存储路径
            String certFilePath = MiitMdidCertManager.getInstance().getCertFilePath();
            LOG.E(TAG, "tryInitCert()   certFilePath  : " + certFilePath);

            if (TextUtils.isEmpty(certFilePath)) {
                if (allowResend) {
                    LOG.I(TAG, "本地不存在证书需要去下载");
                    // The method still returns false right away; fetchOAID waits for the download
                    // listener.
                    MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(oaidUpdater));
                } else {
                    LOG.I(TAG, "SDK证书,获取本地证书存储路径失败");
                    IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK证书,获取本地证书存储路径失败");
                }
            } else {
                // 解析证书
                String certContent = MiitMdidCertManager.getInstance().parseCert(certFilePath);
                LOG.E(TAG, "tryInitCert()   certContent  : " + certContent);

                if (TextUtils.isEmpty(certContent)) {
                    if (allowResend) {
                        LOG.I(TAG, "解析证书失败需要去下载");
                        MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(oaidUpdater));
                    } else {
                        LOG.I(TAG, "SDK证书解析失败");
                        IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK证书解析失败");
                    }
                } else {
                    // The flag initCert sets here becomes the return value of the whole method.
                    initCert(certContent);
                }
            }
        }
        return isCertInit;
    }


    //兜底方案 最终尝试
    public static void initCertBackUp(OAIDUpdater oaidUpdater) {
        // Runs once: fetchOAID only gets here with a certificate that InitCert accepted but the SDK
        // then refused (1008616), so isCertInit is already true.
        if (!mUltimateTry) {
            LOG.E(TAG, "兜底方案 用assets目录里的证书进行初始化");
            // mUltimateTry is set before fetchOAID so that a second 1008616 from InitSdk takes the
            // onSupport branch instead of coming back here; nothing in this class resets it.
            mUltimateTry = true;
            String certificate = MiitMdidCertManager.getInstance().parseCert(MiitMdidCertManager.getCertName());
            // An empty parse result keeps the current isCertInit value.
            if (!TextUtils.isEmpty(certificate))
                isCertInit = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), certificate);
            MiitMdidCertManager.getInstance().clearRequestSp();
            fetchOAID(oaidUpdater);
        }
    }

    /**
     * Written only from MdidSdkHelper.InitCert's result in initCert and initCertBackUp; while it
     * is true, tryInitCert skips loading and realInitOAID goes straight to fetchOAID.
     */
    public static volatile boolean isCertInit = false;


    /** --------------- fetch OAID ---------------- **/

    /**
     * 请求OAID
     */
    public static int fetchOAID(OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "fetchOAID");
        IdentifierListener listener = new IdentifierListener(oaidUpdater);
        // This listener is also the one fetchOAID calls itself for the error codes below, so both
        // routes end in IdentifierListener.onSupport.
        int errorCode = MdidSdkHelper.InitSdk(IdentityInitHelper.getApplication(), IdentityInitHelper.isDebug(), listener);
        // The fresh IdSupplierImpl handed to onSupport for failure codes has its OAID checked by
        // isOAIDValid like any SDK result.
        IdSupplier supplier = new IdSupplierImpl();

        // The first 1008616 falls back to the backup certificate; only after mUltimateTry is set
        // is it passed to onSupport and captured.
        if (errorCode == 1008616) {
            if (mUltimateTry) {
                listener.onSupport(supplier);
                IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errorCode);
            } else {
                // 使用assets里的证书兜底
                initCertBackUp(oaidUpdater);
            }

        } else if (errorCode == 1008612) {
            listener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008613) {
            listener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008611) {
            // 标记当前SDK版本不支持，后续不再重试
            SPHelperIdentity.getInstance().setBoolean(SP_KEY_OAID_NOSUPPORT + MdidSdkHelper.SDK_VERSION_CODE, true);
            listener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008615) {
            listener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errorCode);
        } else if (errorCode != 1008614 && errorCode != 1008610) {
            // 1008614 and 1008610 are neither captured nor passed to onSupport; any other unlisted
            // code is only captured, with no retry started.
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code unknown: " + errorCode);
        }
        // realInitOAID and initCertBackUp ignore this return value.
        return errorCode;
    }


    /**
     * -------------- retry Logic --------------
     **/

    /**
     * 重试次数
     */
    public static final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * 是否使用兜底证书尝试获取OAID
     */
    public static volatile boolean mUltimateTry = false;
    /**
     * Delays in seconds, indexed by retryCount. At most seven retries are scheduled: counts 0 to 6
     * wait 0, 3, 6, 10, 15, 30 and 60 seconds, 124 in total. A failure seen at count 7 ends
     * retrying.
     */
    public static final long[] sRetryIntervalTime = new long[]{0, 3, 6, 10, 15, 30, 60}; //秒

    /**
     * Each retry passes allowResend true, so it may request a certificate download again. The
     * executor is recreated if a success or the stop path closed it.
     */
    public static synchronized void retryInitOAID(final OAIDUpdater oaidUpdater) {
        initScheduledExecutorService();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                realInitOAID(true, oaidUpdater);
            }
        });
    }

    /**
     * Only the first failure, at retryCount 0, asks OAIDFactory's providers. A valid provider OAID
     * goes through onSuccess. An invalid value, an error callback or a thrown exception falls
     * through to onIdsFailPre with the original code and oaid, as do all later failures.
     */
    public static void onIdsFail(final int errorCode, final String oaid, final OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "onSupport失败_onIdsFail: " + errorCode + ", " + oaid);
        /**
         * 初始化不成功的时候  通过OAIDFactory获取一下oaid 并且还是有效的时候  使用该id
         */
        if (retryCount.get() == 0) {
            try {
                OAIDFactory.create(IdentityInitHelper.getApplication(), new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String nameProvider, String providerOaid) {
                        LOG.I(TAG, "使用" + nameProvider + "存在oaid=" + providerOaid);
                        if (isOAIDValid(providerOaid)) {
                            // Unlike onSupport, onSuccess does not call getDownloadRequest.
                            onSuccess(providerOaid);

                            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "OAID获取成功, 通过" + nameProvider + "原生获取");
                        } else {
                            onIdsFailPre(errorCode, oaid, oaidUpdater);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        onIdsFailPre(errorCode, oaid, oaidUpdater);
                    }
                });
            } catch (Exception e) {
                onIdsFailPre(errorCode, oaid, oaidUpdater);
            }
        } else {
            onIdsFailPre(errorCode, oaid, oaidUpdater);
        }
    }

    //初始化失败的逻辑
    public static void onIdsFailPre(final int errorCode, final String oaid, final OAIDUpdater oaidUpdater) {
        // 判断SP是否存在SDK不支持
        if (SPHelperIdentity.getInstance().getBoolean(SP_KEY_OAID_NOSUPPORT + MdidSdkHelper.SDK_VERSION_CODE, false) || retryCount.get() >= sRetryIntervalTime.length) {
            // Retrying stops when the current SDK version was marked unsupported after code
            // 1008611, or when every entry of sRetryIntervalTime has been used.
            LOG.I(TAG, "onIdsFail 不再延迟执行 结束");
            tryCloseExecutorService();
        } else {
            initScheduledExecutorService();
            // getAndIncrement reads the delay for the current count and advances it in one step.
            // For example, a third failure finds count 2, waits 6 seconds and leaves count 3.
            long delay = sRetryIntervalTime[retryCount.getAndIncrement()];
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    retryInitOAID(oaidUpdater);
                }
            }, delay, TimeUnit.SECONDS);
            LOG.I(TAG, "onIdsFail 延迟重试执行: " + delay + "秒");
        }

        // The updater hears of every failure, including the final one after retries stop and ones
        // that a scheduled retry will follow.
        if (oaidUpdater != null) {
            oaidUpdater.onOAIDFail(errorCode, oaid);
        }
    }

    /**
     * Success path for OAIDs from OAIDFactory. It stores and persists the value, notifies the
     * updater saved by initOAID rather than one passed in, reports, and closes the executor.
     */
    public static void onSuccess(String oaid) {
        OAID = oaid;
        SPHelperIdentity.getInstance().setString(SP_KEY_OAID, OAID);

        if (oaidUpdater != null) {
            oaidUpdater.onOAIDSuccess(OAID);
        }

        //全部成功  上报
        TFReporter.report("成功获取oaid");

        tryCloseExecutorService();
    }

    /**
     * isCertInit is assigned straight from InitCert, so a failed call sets it back to false.
     */
    public static void initCert(String certContent) {
        LOG.I(TAG, "开始使用证书初始化SDK");
        isCertInit = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), certContent);
        if (!isCertInit) {
            LOG.I(TAG, "开始使用证书初始化SDK--失败!!!!!");
        } else {
            LOG.I(TAG, "开始使用证书初始化SDK--成功");
        }

    }

    /**
     * Rejects null or empty values, "0", and two all-zero forms, so these never become OAID or get
     * persisted through restoreOAID or the success paths.
     */
    public static boolean isOAIDValid(String oaid) {
        return !TextUtils.isEmpty(oaid) && !oaid.equals("0") && !oaid.equals("00000000-0000-0000-0000-000000000000") && !oaid.equals("00000000000000000000000000000000");
    }

    /**
     * 来回调度线程无论如何要给关掉
     */
    public static void tryCloseExecutorService() {
        // shutdown lets already submitted tasks finish and rejects new ones. Nulling the field
        // lets initScheduledExecutorService build a new executor for the next retry.
        if (executorService != null) {
            try {
                executorService.shutdown();
            } catch (Throwable ignored) {
            }
            executorService = null;
        }
    }

    /**
     * Creates a single-thread scheduler when none exists or the current one is shut down, so tasks
     * on one executor run one at a time.
     */
    public static void initScheduledExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
    }


}
