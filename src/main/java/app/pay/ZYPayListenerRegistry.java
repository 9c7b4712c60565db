/*
 * Token-keyed map of ZYPayListener instances; all four methods synchronize on the class.
 */
package app.pay;

import com.torbedor.login.fee.ZYPayListener;

import java.util.HashMap;

/**
 * ZYPayListener的注册器
 */
public class ZYPayListenerRegistry {
    public static final String TAG = "ZYPayUtil";

    public static HashMap<String, ZYPayListener> listeners = new HashMap<>();

    public static synchronized void putListener(String token, ZYPayListener listener) {
        // Null listeners are ignored, so an existing entry for the token stays in place.
        if (listener != null) {
            listeners.put(token, listener);
        }
    }

    public static synchronized void clearListeners() {
        listeners.clear();
    }

    public static synchronized ZYPayListener getListener(String token) {
        return listeners.get(token);
    }

    public static synchronized ZYPayListener removeListener(String token) {
        return listeners.remove(token);
    }
}
