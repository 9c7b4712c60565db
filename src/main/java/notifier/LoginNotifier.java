/*
 * Calls onCancel with the media when a listener is given and does nothing for a null one; unlike
 * LoginStatistics.reportBack, it writes no log line.
 */
package notifier;

import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;

/**
 * Tells the caller's listener that the user left the login screen.
 */
public class LoginNotifier {

    public static void notifyCancel(ZYPlatformMedia media, ZYAuthorListener listener) {
        if (listener != null) {
            listener.onCancel(media);
        }
    }
}
