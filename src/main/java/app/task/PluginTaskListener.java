package app.task;

/**
 * 插件下载任务的监听，插件通过 PluginCallback.r 传给宿主。
 */
public interface PluginTaskListener {
}
