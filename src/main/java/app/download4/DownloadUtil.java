/*
 * Turns a download-task JSON object from the server into a PluginInfo whose local path comes from
 * FileDownloadConfig, and pulls a url value out of a JSON string. Both helpers are static and keep
 * no state.
 */
package app.download4;

import android.text.TextUtils;

import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import app.download2.DownloadExtra;
import app.download2.PluginInfo;

public class DownloadUtil {

    /**
     * 获取下载全路径
     */
    public static final String getDownloadPath(String fileName) {
        return FileDownloadConfig.getDownloadFullPath(fileName);
    }

    /**
     * 解析Json数据，失败时返回null
     */
    public static final PluginInfo parseDownloadTask(JSONObject json) {
        // Only downloadurl and filename_apk are read with getString; the other keys use opt
        // methods and fall back to an empty string or 0. A missing required key, or a null json,
        // ends in the catch and the method returns null.
        try {
            String downloadUrl = json.getString("downloadurl");
            String fileName = json.getString("filename_apk");
            String apkName = json.optString("softname");
            String packageNameApk = json.optString("packagename");
            int versionCode = json.optInt("versioncode");
            String iconUrl = json.optString("softicon");
            String size = json.optString("size");
            String desc = json.optString("introduce");
            String callbackUrl = json.optString("callback_url");
            String callbackVersion = json.optString("version");
            DownloadExtra extra = new DownloadExtra();
            // The same constant flags false, true, true are passed for every parsed task.
            extra.set(callbackUrl, packageNameApk, callbackVersion, versionCode, false, true, true);
            String path = getDownloadPath(fileName);
            // The path is derived from filename_apk, e.g. filename_apk "a.apk" gives
            // getDownloadFullPath("a.apk"); the 0 and the two empty strings are constants here.
            return new PluginInfo(PluginInfo.TYPE_FULL_UPDATE, path, 0, downloadUrl,
                    iconUrl, fileName, size, "", "", desc,
                    versionCode, apkName, true, extra);
        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * 从Json数据中解析url
     */
    public static String parseUrlFromJson(String json) {
        // Null or empty input returns the empty string without parsing; invalid JSON is logged and
        // also yields the empty string, as does a missing url key.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        String downUrl = "";
        try {
            JSONObject object = new JSONObject(json);
            downUrl = object.optString("url", "");
        } catch (JSONException e) {
            LOG.e(e);
        } catch (Exception e) {
            LOG.e(e);
        }
        return downUrl;
    }

}
