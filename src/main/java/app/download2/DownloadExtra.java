/*
 * Holds a download task's settings as an ordered string map, with typed getters that read a
 * missing key as an empty string and parse from that. set writes the standard keys in one call,
 * and toJson and fromJson convert to and from a flat JSONObject of strings. reportCallback is a
 * separate static helper: it appends appId, source and action to a callback url and hands the
 * result to an HttpChannel, and only errors from that request are logged.
 */
package app.download2;

import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载任务的扩展信息, 以键值对保存 (入库为 Ext 列的 JSON)
 */
public class DownloadExtra implements Serializable {

    public static final long serialVersionUID = 1L;

    public static final String KEY_CALLBACK_URL = "callback_url";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_VERSION = "version";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_FINISH_INSTALL = "finishInstall";
    public static final String KEY_INSTALL_WHEN_DONE = "installWhenDone";
    public static final String KEY_SHOW_MANAGE_PROMPT = "showManagePrompt";
    public static final String KEY_DIFF_UPDATE = "isDiffUpdate";

    /**
     * Insertion order is kept, so toJson writes keys in the order they were first put.
     */
    public LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public DownloadExtra() {
    }

    public void put(String key, String value) {
        // Putting an existing key replaces its value but keeps the key's original position in the
        // map.
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String get(String key) {
        // Returns null for a missing key, unlike getString.
        return values.get(key);
    }

    /**
     * 不存在时返回 ""
     */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public String getSource() {
        return getString(KEY_SOURCE);
    }

    public String getPackageName() {
        return getString(KEY_PACKAGE_NAME);
    }

    public int getVersionCode() {
        try {
            // A missing key or non-numeric text makes parseInt throw and gives 0, while "42" gives
            // 42.
            return Integer.parseInt(getString(KEY_VERSION_CODE));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 下载完成后交给升级安装 (UpdateInstaller)
     */
    public boolean isFinishInstall() {
        // parseBoolean is true only for "true" in any letter case; any other text or a missing key
        // gives false.
        return Boolean.parseBoolean(getString(KEY_FINISH_INSTALL));
    }

    /**
     * 下载完成后安装 APK
     */
    public boolean isInstallWhenDone() {
        return Boolean.parseBoolean(getString(KEY_INSTALL_WHEN_DONE));
    }

    public boolean isDiffUpdate() {
        // Any non-empty value counts here, so a stored "false" still makes this return true.
        return !TextUtils.isEmpty(getString(KEY_DIFF_UPDATE));
    }

    /**
     * 开始下载时提示进入下载管理
     */
    public boolean isShowManagePrompt() {
        return Boolean.parseBoolean(getString(KEY_SHOW_MANAGE_PROMPT));
    }

    public void set(String callbackUrl, String packageName, String version, int versionCode,
                    boolean finishInstall, boolean installWhenDone, boolean showManagePrompt) {
        put(KEY_CALLBACK_URL, callbackUrl);
        put(KEY_PACKAGE_NAME, packageName);
        put(KEY_VERSION, version);
        // Numbers and booleans are stored as text, which is what the parse-based getters read
        // back. set never writes KEY_SOURCE or KEY_DIFF_UPDATE; those go through put.
        put(KEY_VERSION_CODE, String.valueOf(versionCode));
        put(KEY_FINISH_INSTALL, String.valueOf(finishInstall));
        put(KEY_INSTALL_WHEN_DONE, String.valueOf(installWhenDone));
        put(KEY_SHOW_MANAGE_PROMPT, String.valueOf(showManagePrompt));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // If put throws, the loop stops and the returned object holds only the entries
                // added before the failure.
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return json;
    }

    public static DownloadExtra fromJson(JSONObject json) {
        DownloadExtra extra = new DownloadExtra();
        if (json == null) {
            // A null input gives an empty extra, never null.
            return extra;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores numbers and booleans from the JSON as their text.
            extra.put(key, json.optString(key));
        }
        return extra;
    }

    /**
     * 通知下载方的回调地址 (如下载完成), 不关心返回
     */
    public static void reportCallback(String callbackUrl, String appId, String source, String action) {
        if (STR.isEmptyNull(callbackUrl)) {
            return;
        }
        try {
            StringBuilder url = new StringBuilder(callbackUrl);
            // Uses '&' when the url already has a query, so "...?a=1" with appId x becomes
            // "...?a=1&appId=x&source=...&action=...".
            url.append(callbackUrl.indexOf('?') < 0 ? "?" : "&");
            // Null arguments become empty parameters. Each value is URL-encoded as UTF-8, so a
            // space becomes '+'.
            url.append("appId=").append(URLEncoder.encode(appId == null ? "" : appId, "UTF-8"));
            url.append("&source=").append(URLEncoder.encode(source == null ? "" : source, "UTF-8"));
            url.append("&action=").append(URLEncoder.encode(action == null ? "" : action, "UTF-8"));
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                    // Only the error event is handled; success and every other event are ignored.
                    if (eventType == AbsHttpChannel.EVENT_ON_ERROR) {
                        LOG.E("DownloadExtra", "reportCallback failed: " + data);
                    }
                }
            });
            channel.getUrlString(URL.appendURLParam(url.toString()));
        } catch (Exception e) {
            // Any exception, from encoding or from setting up the channel, is logged and
            // swallowed, so callers never see a failure.
            LOG.e(e);
        }
    }
}
