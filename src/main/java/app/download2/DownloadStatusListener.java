/*
 * A single method through which a download reports an int status together with its PluginInfo.
 */
package app.download2;

/**
 * 下载任务状态回调
 * status: 1 出错, 3 等待/接收中, 4 状态变化(含完成), 5 取消
 */
public interface DownloadStatusListener {

    public void onDownloadStatus(PluginInfo info, int status);
}
