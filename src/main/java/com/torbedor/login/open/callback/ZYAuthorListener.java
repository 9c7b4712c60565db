/*
 * Reports authorization results: success with the platform, an action code and user info, or
 * cancellation with the platform only.
 */
package com.torbedor.login.open.callback;

import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYPlatformMedia;

public interface ZYAuthorListener {
    void onSucceed(ZYPlatformMedia type, int actionType, ZYUserInfo zyAuthorInfo);
    void onCancel(ZYPlatformMedia type);
}
