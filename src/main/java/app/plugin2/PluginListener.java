/*
 * Callbacks for the stages of an asynchronous plugin operation, with state changes passed as
 * classes.
 */
package app.plugin2;

/**
 * <p>
 * Description: 异步事件监听接口
 */
public interface PluginListener {
    void onStart();

    void onFinish();

    void onCancel();

    void onError();

    void onComplete();

    void onRetry();

    void onStateChanged(Class<?> state);
}
