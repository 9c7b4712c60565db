package app.event;

/**
 * 插件发给宿主的事件，经 PluginCallback.j 传入。
 */
public class PluginEvent {
}
