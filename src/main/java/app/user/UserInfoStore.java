/*
 * Stores a single account record under one key as fastjson text. Every write replaces the whole
 * record, and each read parses it afresh, so every call returns a new object. The static
 * synchronized methods share the class lock, so saves and reads made through this class never
 * interleave. Writes use commit, so they are stored before the method returns.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.login.open.bean.RegisterInfo;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

/**
 * The locally kept account: a logged-in user (with token) or a visitor (i号, no token).
 * Kept as JSON in SharedPreferences, so it survives restarts.
 */
public class UserInfoStore {

    public static final String TAG = "ZYLogin";
    public static final String PREFS_NAME = "zy_login_user";
    public static final String KEY_USER_INFO = "user_info";

    private static SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored or the stored text cannot be read.
     */
    public static synchronized ZYUserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, ZYUserInfo.class);
        } catch (Exception e) {
            LOG.E(TAG, "UserInfoStore # getUserInfo() " + e.getMessage());
            return null;
        }
    }

    public static synchronized void save(ZYUserInfo info) {
        // Null is ignored, so save never clears the record; clearUserInfo does that.
        if (info == null) {
            return;
        }
        prefs().edit().putString(KEY_USER_INFO, JSON.toJSONString(info)).commit();
    }

    /**
     * Keeps the visitor account: its id and session ids, without a login token.
     */
    public static synchronized void saveRegisterInfo(RegisterInfo info) {
        // A missing record or an empty id leaves any stored account as it is.
        if (info == null || TextUtils.isEmpty(info.user_id)) {
            return;
        }
        // A fresh object is saved, so a logged-in user and its token are replaced by the visitor.
        ZYUserInfo userInfo = new ZYUserInfo();
        userInfo.user_id = info.user_id;
        userInfo.zyeid = info.zyeid;
        userInfo.zysid = info.zysid;
        save(userInfo);
    }

    public static synchronized void clearUserInfo() {
        prefs().edit().remove(KEY_USER_INFO).commit();
    }

    public static void clear() {
        clearUserInfo();
    }
}
