package app.player;

/**
 * Returned by Player.getStatus and passed to PlayerListener.onStatusChanged.
 */
public enum  PlayStatus {

    /**
     * 播放器未初始化
     */
    Uninit,

    /**
     * 准备就绪
     */
    Inited,
    /**
     * 正在播放
     */
    Play,

    /**
     * 播放器暂停
     */
    Pause,
    /**
     * 播放停止
     */

    Stop
}
