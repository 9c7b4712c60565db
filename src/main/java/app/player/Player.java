/*
 * Describes a media player: it loads a single source or a list of MediaItem, moves through the
 * states reported by PlayStatus, seeks, steps between items, and reports to PlayerListener and
 * ProgressListener observers.
 */
package app.player;

import java.util.List;

public interface Player {



    void setSource (String uri);

    /**
     * 播放列表
     */
    void setPlaylist(List<MediaItem> list);


    PlayStatus getStatus ();


    int getPosition ();



    void seekTo (int timeMS);

    void cancel(boolean dropNextFrame);

    void clear();

    void prepare ();

    void start ();

    void release();

    void setLooping(boolean looping);

    void setVolume(int volumn);


    void addListener(PlayerListener listener);

    void setProgressListener(ProgressListener progressCallback);

    void next ();


    void previous ();


    void pause ();

    void stop ();

    /**
     * CODE_1 to CODE_11 hold the plain values 1 to 11 in order.
     */
    public final static int CODE_1 = 1;
    public final static int CODE_2 = 2;
    public final static int CODE_3 = 3;
    public final static int CODE_4 = 4;
    public final static int CODE_5 = 5;
    public final static int CODE_6 = 6;
    public final static int CODE_7 = 7;
    public final static int CODE_8 = 8;
    public final static int CODE_9 = 9;
    public final static int CODE_10 = 10;
    public final static int CODE_11 = 11;
}
