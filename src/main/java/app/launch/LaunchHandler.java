package app.launch;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 启动处理器接口
 * <p>
 * 定义第三方平台的启动抽象。
 * </p>
 *
 */
public interface LaunchHandler {

    /**
     * 执行第三方平台启动
     *
     * @param activity 当前 Activity 上下文
     * @param param    启动参数（包含 appKey、context、listener）
     */
    void launch(Activity activity, LaunchParams param);

    /**
     * 检查该处理器是否可用
     *
     * @return true 表示可用
     */
    boolean isAvailable();

    /**
     * 将系统 Intent 转发给第三方 SDK 处理
     *
     * @param intent 系统传递的 Intent
     */
    void handleIntent(Intent intent);

    /**
     * 转发按键事件给第三方 SDK 处理
     *
     * @param keyCode   按键编码
     * @param event     按键事件
     * @return true 表示事件已被处理
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
