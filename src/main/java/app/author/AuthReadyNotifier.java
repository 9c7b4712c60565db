/*
 * Sets a ready flag that stays true once reached and tells one listener: notifyReady posts onReady
 * through HandlerUtil.runOnUiThread, and setListener calls onReady at once when readiness came
 * earlier, so a listener set late still hears it.
 */
package app.author;

import com.torbedor.utils.HandlerUtil;

public class AuthReadyNotifier {
    public static volatile boolean ready = false;
    public static ReadyListener listener;

    public static void notifyReady() {
        ready = true;
        if (listener == null) return;
        HandlerUtil.runOnUiThread(()->{
            // The field is read again inside the task because setListener may have replaced or
            // cleared the listener after the post.
            ReadyListener tmp = listener;
            if (tmp != null) {
                tmp.onReady();
            }
        });

    }

    public static void setListener(ReadyListener readyListener) {
        listener = readyListener;
        if (ready && readyListener != null) {
            readyListener.onReady();
        }
    }

    public interface ReadyListener {
        void onReady();
    }
}
