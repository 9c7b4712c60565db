/*
 * Receives playback progress for a media item as a float percent.
 */
package app.player;

public interface ProgressListener {
    void onProgress(MediaItem item, float percent);
}
