/*
 * Maps a token string to a listener; register stores and getListener looks up, both holding the
 * class lock.
 */
package common;

import com.torbedor.login.open.callback.ZYAuthorListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the caller's listener of a login or cancel flow under the token that the screens pass
 * on to each other.
 */
public class AuthorListenerRegistry {

    public static final Map<String, ZYAuthorListener> listeners = new HashMap<>();

    public static synchronized void register(String token, ZYAuthorListener listener) {
        // A null token or listener is ignored; a token already present gets the new listener.
        if (token == null || listener == null) {
            return;
        }
        listeners.put(token, listener);
    }

    public static synchronized ZYAuthorListener getListener(String token) {
        if (token == null) {
            // A null or unknown token gives null.
            return null;
        }
        return listeners.get(token);
    }
}
