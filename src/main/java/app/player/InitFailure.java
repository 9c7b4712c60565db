package app.player;

/**
 * Reported through PlayerListener.onError; both values are setup failures.
 */
public enum  InitFailure {
    init_Fail,  //播放器初始化失败
    Uninited_Fail, //播放器未初始化

}
