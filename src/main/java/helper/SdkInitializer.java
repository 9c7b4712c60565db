/*
 * A synchronized static init starts three modules in a fixed order and remembers which application
 * it did so for. Each module gets an anonymous callback that reads the app's state when the module
 * asks, not when init runs.
 */
package helper;

import android.app.Application;

import com.torbedor.base.BuildConfig;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.Device;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.ProcessUtil;
import com.torbedor.utils.event.SensorDataListener;
import com.torbedor.utils.event.SensorDataManager;

import app.monitor.SentryReporter;

/**
 * Starts the third-party SDKs once the privacy dialog has been clicked: crash reporting first, so
 * that what fails in the others is reported; then device identity (the module's callback, then the
 * channel, network type and ids, which start the OAID); then analytics, whose properties read those
 * ids. Runs once per application, whichever of the app start and the dialog comes first.
 */
public class SdkInitializer {

    public static final String TAG = "SdkInitializer";

    /**
     * Compared by identity: a second call with the same Application returns at once.
     */
    private static Application sStartedFor;

    /**
     * synchronized so that the app start and the dialog result, if they race, cannot both pass the
     * check below.
     */
    public static synchronized void init(Application application) {
        if (application == null || sStartedFor == application) {
            return;
        }
        // Set before any SDK starts, so a call back into init from one of them returns instead of
        // starting again.
        sStartedFor = application;
        // Logs whether the dialog was agreed at this moment; the SDKs below start either way.
        LOG.I(TAG, "init, agreed: " + NetwarnConfirm.isAgreePrivacyDialog());

        SentryReporter.initSentry(application);

        // Each answer is looked up when the identity module asks, so a later agreement or network
        // change reaches it; its messages and exceptions go to SentryReporter, started above.
        IdentityInitHelper.init(application, APPUtil.IS_DEBUG, ProcessUtil.isMainProcess(), new IdentityInitHelper.IdentityCallback() {
            @Override
            public boolean isAgreePrivacy() {
                return NetwarnConfirm.isAgreePrivacyDialog();
            }

            @Override
            public boolean isAllowNetConnect() {
                return NetwarnConfirm.isAllowNetConnect();
            }

            @Override
            public boolean isNetValid() {
                return NetWorkUtil.isNetworkAvailable(application);
            }

            @Override
            public void captureMessage(String message) {
                SentryReporter.captureMessage(message);
            }

            @Override
            public void captureException(Throwable throwable) {
                SentryReporter.captureException(throwable);
            }
        });

        // The OAID result is only logged here. getOaid below asks OAIDHelper each time, so events
        // tracked before the OAID arrives get whatever that call returns at that moment.
        Device.init(application, new OAIDHelper.OAIDUpdater() {
            @Override
            public void onOAIDSuccess(String oaid) {
                LOG.I(TAG, "OAID: " + oaid);
            }

            @Override
            public void onOAIDFail(int errorCode, String oaid) {
                LOG.I(TAG, "OAID failed: " + errorCode);
            }
        });

        SensorDataManager.initSensorsData(application, new SensorDataListener() {
            @Override
            public boolean isLoginSuccess() {
                return ZYLoginUtil.isLogin();
            }

            @Override
            public String getDeviceId() {
                return DeviceInfor.getDeviceId();
            }

            @Override
            public String getUserName() {
                // An empty string rather than null while nobody is logged in.
                return ZYLoginUtil.isLogin() ? ZYLoginUtil.getUserName() : "";
            }

            @Override
            public String getUserNameNonNull() {
                // The visitor id, whatever the login state.
                return ZYLoginUtil.getVisitorId();
            }

            @Override
            public String getOaid() {
                return OAIDHelper.getOAID();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public String getApkPackageName() {
                return application.getPackageName();
            }

            @Override
            public String getPKTag() {
                // The build flavor serves as the package tag.
                return BuildConfig.FLAVOR;
            }
        });
    }
}
