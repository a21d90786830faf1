/*
 * User actions on a playback screen, each addressed to a player window by index;
 * PlaybackBaseActivity implements it and installs itself as the control listener.
 */
package com.jaltatia.vms.ui.playback;

/**
 *  回放页面的操作回调。
 */
public interface PlaybackControlListener {
    void onPlayToggle(int windowIndex);
    void onRecordToggle(int windowIndex);
    void onVolumeToggle(int windowIndex);
    void seekTo(int windowIndex, long seekPosition);
    void onSnapshot(int windowIndex);
    void toggleOrientation();
    void onRecordRestart(int windowIndex);
    void onModeSelected(int windowIndex, int mode);

}
