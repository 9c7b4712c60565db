/*
 * Each method writes a log line under the ZYLogin tag and then calls the listener if one was
 * given.
 */
package common;

import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.LOG;

/**
 * Reports the end of a login or cancel flow: it is logged, and the caller's listener hears of it.
 * Status 0 is success and reaches onSucceed; other statuses are only logged.
 */
public class LoginStatistics {

    public static final String TAG = "ZYLogin";

    public static void reportResult(ZYPlatformMedia media, int status, ZYUserInfo info, ZYAuthorListener listener) {
        LOG.I(TAG, "LoginStatistics # reportResult() media: " + media + " status: " + status);
        if (listener != null && status == 0) {
            listener.onSucceed(media, status, info);
        }
    }

    /**
     * For leaving the flow: onCancel is called whenever a listener is present, with no status
     * involved.
     */
    public static void reportBack(ZYPlatformMedia media, ZYAuthorListener listener) {
        LOG.I(TAG, "LoginStatistics # reportBack() media: " + media);
        if (listener != null) {
            listener.onCancel(media);
        }
    }
}
