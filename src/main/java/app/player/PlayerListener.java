/*
 * Callbacks a player raises when an item starts, switches or ends, on errors, on track changes and
 * on status changes. It also holds thirteen flags, FLAG_1 to FLAG_4096, each a single bit 1 << n
 * whose name is its decimal value.
 */
package app.player;

public interface PlayerListener {

    /**
     * Each flag takes its own bit, so flags can be combined with | and tested with &. For example,
     * FLAG_2 | FLAG_8 is 10, and 10 & FLAG_8 is nonzero.
     */
    public final static int FLAG_1 = 1 << 0;

    public final static int FLAG_2 = 1 << 1;

    public  final static int FLAG_4 = 1 << 2;
    public  final static int FLAG_8 = 1 << 3;
    public  final static int FLAG_16 = 1 << 4;

    public  final static int FLAG_32 = 1 << 5;
    public  final static int FLAG_64 = 1 << 6;
    public  final static int FLAG_128 = 1 << 7;
    public  final static int FLAG_256 = 1 << 8;
    public  final static int FLAG_512 = 1 << 9;
    public  final static int FLAG_1024 = 1 << 10;
    public  final static int FLAG_2048 = 1 << 11;
    public  final static int FLAG_4096 = 1 << 12;

    /**
     * 节目开始播放
     */
     void onItemStart (MediaItem item);

    /**
     * 切换节目
     */
     void onItemSwitch (ChangeType type, MediaItem item);

    /**
     * 播放过程中出现错误
     */
     void onError (InitFailure f);

    /**
     * 节目播放结束
     */
     void onItemEnd (MediaItem item);

    /**
     * 声道或字幕改变
     */
    void onTracksChanged (boolean nextEnalbe, int currentId,
                          String[] audioTracks, String[] audioLabels,
                          String[] subTracks, String[] subLabels);

    /**
     * 状态变更
     */
     void onStatusChanged (PlayStatus status);
}
