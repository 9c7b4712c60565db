/*
 * Describes one download task: display metadata, type, silent flag, an optional DownloadExtra, and
 * the DOWNLOAD_INFO that holds the file path, URL, sizes and status. The main constructor fills
 * every field and falls back to a default path derived from the plugin id when no path is given.
 * The shorter constructors chain to it with empty or null values. Instances are serializable and
 * also convert to and from JSON: toJsonString and fromJson share one set of keys, and
 * toJsonWithExtra adds download state and the extra under Base and Ext. Identity is the plugin id,
 * which both equals and hashCode use.
 */
package app.download2;

import android.text.TextUtils;

import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.utils.FILE;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 下载任务信息
 */

public class PluginInfo implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes older serialized data fail to
     * deserialize.
     */
    public static final long serialVersionUID = -4090033680016780124L;

    public static final int TYPE_ENCRYPT = 4096;

    public static final int TYPE_EXTRA = 1;

    public static final int TYPE_EXTERNAL_PKG = 2;

    public static final int TYPE_APK = 17;

    public static final int TYPE_FULL_UPDATE = 6;

    public static final int TYPE_PLUGIN_PKG = 7;

    public static final int TYPE_PLUGIN_UPDATE = 8;

    public static final int TYPE_VOICE = 9;
    /**
     * JSON 中基础信息的键
     */
    public static final String Base = "Base";
    /**
     * JSON 中扩展信息的键
     */
    public static final String Ext = "Ext";
    /**
     * 是否启用范围下载
     */
    public static final String IsRange = "isRange";
    /**
     * 主题分类
     */
    public static final String Category = "Category";

    public static final String PreviewImg = "PreviewImg";
    /**
     * 下载地址
     */
    public String url;

    /**
     * Holds the file path that PluginDownloadManager uses as the task's map key, along with status
     * and sizes.
     */
    public DOWNLOAD_INFO downloadInfo;

    /**
     * 创建时间
     */
    public long createTime = 0;
    /**
     * 下载文件类型
     */
    public int type;
    /**
     * 图标地址
     */
    public String iconUrl;
    /*
     * 静默下载，不提示 Toast
     */
    public boolean silent;
    //插件 ID
    public String pluginId;
    public String showSize;
    public String applyVersion;
    public String crc;
    public String introduce;
    public double version;
    public String name;
    /**
     * 是否断点续传
     */
    public boolean isRange;
    /**
     * Optional; DownloadResultHandler and the JSON code test it for null before use.
     */
    public DownloadExtra extra;
    public String category;
    public String previewImg;

    /**
     * Passes null for category and preview image.
     */
    public PluginInfo(int type, String filePathName, int fileTotalSize,
                      String url, String icon, String pluginId, String size,
                      String applyVersion, String crc, String introduce,
                      double version, String name, boolean isRange, DownloadExtra ext) {
        this(type, filePathName, fileTotalSize, url, icon, pluginId, size,
                applyVersion, crc, introduce, version, name, isRange, ext, null,
                null);
    }

    public PluginInfo(int type, String filePathName, String url,
                      String icon, String pluginID, String size,
                      double version, String name, boolean isRange) {
        // Uses a total size of 0, an empty apply version, CRC and introduction, and no extra.
        this(type, filePathName, 0,
                url, icon, pluginID, size, "", "", "", version, name, isRange, null);
    }

    public PluginInfo(int type, String filePathName, int fileTotalSize, String url,
               String icon, String pluginID, String size,
               String applyVersion, String crc, String introduce,
               double version, String name, boolean isRange, DownloadExtra ext, String category, String previewImg) {
        super();
        this.type = type;
        this.url = url;
        this.iconUrl = icon;
        this.pluginId = pluginID;
        this.showSize = size;
        this.applyVersion = applyVersion;
        this.crc = crc;
        this.introduce = introduce;
        this.version = version;
        this.name = name;
        this.isRange = isRange;
        this.showStatus = true;
        this.extra = ext;
        this.category = category;
        this.previewImg = previewImg;
        // A null or empty path falls back to the default download path for the plugin id, so tasks
        // built without a path, such as those from fromJson, get the path derived from their id.
        String downloadFilePathName = (filePathName == null || filePathName.equals("")) ?
                FileDownloadConfig.getDownloadFullPath(pluginID) : filePathName;
        this.downloadInfo = new DOWNLOAD_INFO(downloadFilePathName, url, fileTotalSize, isRange, true);
        // Stamped at construction, so this records when the object was built, not when any
        // download began.
        this.createTime = System.currentTimeMillis();
    }

    public static PluginInfo fromJson(JSONObject json) {
        try {
            // Type is required: getInt throws when it is missing or not a number, and the catch
            // turns that into a null result. Every other key has a default; for example, a missing
            // ShowStatus reads as 1 and so as shown.
            int type = json.getInt("Type");
            String icon = json.optString("IconUrl", "");
            boolean showStatus = json.optInt("ShowStatus", 1) == 1;
            String showSize = json.optString("ShowSize", "");
            String applyVersion = json.optString("ApplyVersion", "");
            String crc = json.optString("CRC", "");
            String introduce = json.optString("Introduce", "");
            double version = json.optDouble("Version", 0);
            String name = json.optString("Name", "");
            boolean isRange = json.optBoolean("isRange", true);
            String category = json.optString("Category", "默认主题");
            String previewImg = json.optString("PreviewImg", "");
            // URL and plugin id are left empty, so the path is the default for an empty id. The
            // status is then forced to stop, and showStatus overrides the true the constructor
            // set.
            PluginInfo info = new PluginInfo(type, "", 0, "", icon, "", showSize, applyVersion, crc, introduce, version,
                    name, isRange, null, category, previewImg);
            info.downloadInfo.downloadStatus = Download.STATUS_STOP;
            info.showStatus = showStatus;
            return info;
        } catch (Exception e) {
        }
        return null;
    }

    public String getFilePath() {
        // Returns an empty string instead of throwing when there is no download info.
        return downloadInfo == null ? "": downloadInfo.filePathName;
    }

    public boolean isDownloadValid() {
        String downloadFullPath = FileDownloadConfig
                .getDownloadFullPath(pluginId);
        if (FILE.isExist(downloadFullPath)) {
            if (!TextUtils.isEmpty(crc) && !crc.equals("0")) {
                return true;
            }
        }
        return true;
    }

    /**
     * Copies descriptive fields and flags but not type, download info or creation time, so the
     * receiving task keeps its file path and progress. The extra is assigned by reference, so both
     * objects then share one DownloadExtra.
     */
    public void copyFrom(PluginInfo info) {
        if (info == null) {
            return;
        }
        this.silent = info.silent;
        this.isRange = info.isRange;
        this.url = info.url;
        this.iconUrl = info.iconUrl;
        this.crc = info.crc;
        this.applyVersion = info.applyVersion;
        this.introduce = info.introduce;
        this.showSize = info.showSize;
        this.name = info.name;
        this.extra = info.extra;
        this.pluginId = info.pluginId;
        this.version = info.version;
        this.showStatus = info.showStatus;
        this.category = info.category;
        this.previewImg = info.previewImg;
    }

    public static final String Type = "Type";
    public static final String Url = "Url";
    public static final String IconUrl = "IconUrl";
    public static final String ShowStatus = "ShowStatus";
    public static final String DownloadStatus = "DownloadStatus";
    public static final String FileSize = "FileSize";
    public static final String FileName = "FileName";
    public static final String ShowSize = "ShowSize";
    public static final String ApplyVersion = "ApplyVersion";
    public static final String CRC = "CRC";
    public static final String Introduce = "Introduce";
    public static final String Version = "Version";
    public static final String Name = "Name";

    public boolean showStatus;

    /**
     * Writes exactly the keys fromJson reads, so the two round-trip the metadata. URL, plugin id
     * and download state are not included. Returns an empty string if building the JSON fails.
     */
    public String toJsonString() {

        try {
            JSONObject json = new JSONObject();
            json.put(Type, type);
            json.put(IconUrl, iconUrl);
            json.put(ShowStatus, showStatus ? 1 : 0);
            json.put(ShowSize, showSize);
            json.put(ApplyVersion, applyVersion);
            json.put(CRC, crc);
            json.put(Introduce, introduce);
            json.put(Version, version);
            json.put(Name, name);
            json.put(PluginInfo.IsRange, isRange);
            json.put(PluginInfo.Category, category);
            json.put(PluginInfo.PreviewImg, previewImg);
            return json.toString();
        } catch (Exception e) {

        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        // Two infos are equal when the other one's plugin id is non-empty and matches this one's;
        // all other fields are ignored.
        if (o instanceof PluginInfo) {
            PluginInfo other = (PluginInfo) o;
            if (!TextUtils.isEmpty(other.pluginId) && other.pluginId
                    .equals(pluginId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the plugin id alone, so equal infos hash alike; a null id hashes to 0.
        return pluginId == null ? 0 : pluginId.hashCode();
    }

    /**
     * Puts the full record under Base and the extra's JSON under Ext, using an empty object when
     * there is no extra. Returns null when the base record cannot be built.
     */
    public JSONObject toJsonWithExtra() {
        try {
            JSONObject obj = new JSONObject();
            JSONObject b = toJsonWithDownloadInfo();
            if (b != null) {
                obj.put(PluginInfo.Base, b);
                obj.put(PluginInfo.Ext, extra != null ? extra.toJson() : new
                        JSONObject());
                return obj;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public JSONObject toJsonWithDownloadInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put(Type, type);
            json.put(IconUrl, iconUrl);
            json.put(ShowStatus, showStatus ? 1 : 0);
            json.put(ShowSize, showSize);
            json.put(ApplyVersion, applyVersion);
            json.put(CRC, crc);
            json.put(Introduce, introduce);
            json.put(Version, version);
            json.put(Name, name);
            json.put(PluginInfo.IsRange, isRange);
            json.put(PluginInfo.Category, category);
            json.put(PluginInfo.PreviewImg, previewImg);
            // The plugin id is stored under FileName. A null downloadInfo makes the next lines
            // throw, which the catch turns into a null result.
            json.put(FileName, pluginId);
            json.put(DownloadStatus, downloadInfo.downloadStatus);
            json.put(FileSize, downloadInfo.fileTotalSize);
            json.put(Url, url);
            return json;
        } catch (Exception e) {

        }
        return null;
    }
}
