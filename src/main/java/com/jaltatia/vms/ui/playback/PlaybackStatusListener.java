/*
 * Player state callbacks from PlaybackBaseActivity; the four state callbacks carry the window's
 * volume and fire only for the selected window.
 */
package com.jaltatia.vms.ui.playback;

/**
 *  Playback回调
 */
public interface PlaybackStatusListener {
    void onLoading(int playerVolume);
    void onPlaying(int recordStatus, int playerVolume);
    void onPaused(int playerVolume);
    void onStopped(int playerVolume);
    void onPlayFinished();
    void onSeekResult(int windowIndex, long seekTime);
}
