/*
 * Fetches a downloadable file list for a numeric id over HTTP and turns the JSON reply into
 * PluginInfo objects for a callback. Each request builds a new HttpChannel and keeps it in channel
 * so cancelRequest can stop it; its listener routes an error to onResult(0, null) and a finished
 * string to handleResponse. handleResponse derives each item's local download path from its file
 * name and reports the list with type 1, or type 0 with null when parsing fails.
 */
package app.download2;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求下载列表
 */
public class DownloadListLoader {

    /**
     * Holds only the latest request's channel; a new request overwrites the reference.
     */
    public HttpChannel channel;
    /**
     * May be null; each report checks it before calling.
     */
    public LoadCallback callback;

    public DownloadListLoader(LoadCallback callback) {
        this.callback = callback;
    }

    public void cancelRequest() {
        if (channel != null) {
            channel.cancel();
        }
        // Cleared even when it was already null, so a second cancel does nothing.
        channel = null;
    }

    public void loadList(int bookId) {
        loadListMode(bookId, false);
    }

    public void loadListMode(int bookId, boolean silent) {
        requestUrl(URL.URL_FILE_DOWNLOAD_LIST, bookId, silent);
    }

    public void loadUrl(String baseUrl, int bookId) {
        requestUrl(baseUrl, bookId, false);
    }

    public void requestUrl(String baseUrl, int bookId, final boolean silent) {
        // An id of 0 sends no request and reports nothing to the callback.
        if (bookId == 0) {
            return;
        }
        // The id is appended straight onto baseUrl, so baseUrl must end where the id belongs:
        // "x?id=" with id 42 gives "x?id=42", plus "&mode=slient" in silent mode, before
        // appendURLParam runs.
        final String requestUrl = silent
                ? URL.appendURLParam(baseUrl + bookId + "&mode=slient")
                : URL.appendURLParam(baseUrl + bookId);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object param) {
                switch (msgType) {
                    // An error reports type 0 with a null list. A finished string carries the
                    // response body.
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        if (callback != null) {
                            callback.onResult(0, null);
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        String body = (String) param;
                        handleResponse(body, silent);
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(requestUrl);
    }

    private void handleResponse(String body, boolean silent) {
        ArrayList<PluginInfo> list = new ArrayList<>();
        try {
            // Expects a top-level object whose "body" array holds items with a Base object and an
            // optional Ext object.
            JSONArray items = new JSONObject(body).getJSONArray("body");
            for (int i = 0; i < items.length(); i++) {
                JSONObject base = items.getJSONObject(i).getJSONObject(PluginInfo.Base);
                PluginInfo info = PluginInfo.fromJson(base);
                info.pluginId = base.optString(PluginInfo.FileName);
                info.url = base.optString(PluginInfo.Url);
                // The local path comes from the item's FileName via getDownloadFullPath, the same
                // fallback DownloadDatabase uses for an empty stored path.
                info.downloadInfo = new DOWNLOAD_INFO(FileDownloadConfig.getDownloadFullPath(info.pluginId),
                        info.url, base.optInt(PluginInfo.FileSize), info.isRange, true);
                info.extra = DownloadExtra.fromJson(items.getJSONObject(i).optJSONObject(PluginInfo.Ext));
                // Every item takes the silent flag of the request that fetched it.
                info.silent = silent;
                list.add(info);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(0, null);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(1, list);
        }
    }

    /**
     * 结果回调接口
     */
    public interface LoadCallback {
        /**
         * Receives type 1 with a list, which may be empty, on success, or type 0 with null after a
         * network or parse failure.
         */
        public void onResult(int type, ArrayList<PluginInfo> list);
    }

}
