package app.task;

/**
 * 插件下载任务，由宿主回调 PluginCallback 交给插件。
 */
public class PluginTask {
}
