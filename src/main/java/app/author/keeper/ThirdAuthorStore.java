/*
 * Persists each platform's AuthInfo in one SharedPreferences file. Every entry is named by the
 * platform key, an underscore and a field key, for example weixin_ThirdAuthorAndroidKeeperUid.
 * save writes uid, token and expiry, and load reads them back with empty or zero defaults.
 * resetAuth blanks one platform and clear wipes all of them. Each method opens the file through
 * ContextUtils.getContext and uses the passed context only for its null check.
 */
package app.author.keeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

/**
 * 第三方认证信息的管理, 使用SharedPreferences实现
 */
public class ThirdAuthorStore {

    public static final String PREFS_NAME = "ThirdAuthorAndroidKeeper";
    public static final String KEY_UID = "ThirdAuthorAndroidKeeperUid";
    public static final String KEY_OPEN_ID = "ThirdAuthorAndroidKeeperOpenId";
    public static final String KEY_ACCESS_TOKEN = "ThirdAuthorAndroidKeeperAccessToken";
    public static final String KEY_EXPIRES_IN = "ThirdAuthorAndroidKeeperExpiresIn";

    /**
     * A stored login counts only when uid is non-empty; load returns uid "" for a platform never
     * saved, so this is the check for that case.
     */
    public static final boolean isValid(AuthInfo authInfo) {
        return authInfo != null && authInfo.uid != null && !authInfo.uid.equals("");
    }

    @SuppressLint({"ApplySharedPref"})
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // commit writes synchronously, so the data is gone from disk before the method returns;
        // the lint suppression allows commit over apply.
        SharedPreferences.Editor edit = ContextUtils.getContext().getSharedPreferences(PREFS_NAME, 32768).edit();
        edit.clear();
        edit.commit();
    }

    @SuppressLint({"ApplySharedPref"})
    public static void resetAuth(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor edit = ContextUtils.getContext().getSharedPreferences(PREFS_NAME, 32768).edit();
        // Overwrites with empty values instead of removing keys, so a later load gives an AuthInfo
        // that isValid rejects.
        edit.putString(key + "_" + KEY_UID, "");
        edit.putString(key + "_" + KEY_ACCESS_TOKEN, "");
        edit.putLong(key + "_" + KEY_EXPIRES_IN, 0L);
        edit.putString(key + "_" + KEY_OPEN_ID, "");
        edit.commit();
    }

    @SuppressLint({"ApplySharedPref"})
    public static void save(Context context, String key, AuthInfo authInfo) {
        if (context == null || authInfo == null) {
            return;
        }
        SharedPreferences.Editor edit = ContextUtils.getContext().getSharedPreferences(PREFS_NAME, 32768).edit();
        // A null uid or token acts as a removal in SharedPreferences, so load then reads back the
        // empty default.
        edit.putString(key + "_" + KEY_UID, authInfo.uid);
        edit.putString(key + "_" + KEY_ACCESS_TOKEN, authInfo.accessToken);
        edit.putLong(key + "_" + KEY_EXPIRES_IN, authInfo.expiresIn);

        edit.commit();
    }

    public static AuthInfo load(Context context, String key) {
        if (context == null) {
            return null;
        }
        // Returns a new object whenever context is non-null, even when nothing was saved; callers
        // test the result with isValid.
        AuthInfo authInfo = new AuthInfo(key);
        SharedPreferences sharedPreferences = ContextUtils.getContext().getSharedPreferences(PREFS_NAME, 32768);
        authInfo.uid = sharedPreferences.getString(key + "_" + KEY_UID, "");
        authInfo.accessToken = sharedPreferences.getString(key + "_" + KEY_ACCESS_TOKEN, "");
        authInfo.expiresIn = sharedPreferences.getLong(key + "_" + KEY_EXPIRES_IN, 0L);

        return authInfo;
    }
}
