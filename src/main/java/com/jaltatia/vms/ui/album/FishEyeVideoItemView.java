/*
 * Video item view for fisheye media that starts outside adjust mode, shows OSD time unless
 * isCondenceVideo holds, and reports its current display and install modes.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.jaltatia.vms.R;

public class FishEyeVideoItemView extends VideoPlayerItemView {

    public FishEyeVideoItemView(Context context, Point position, AlbumDataSource albumApi,
                                AlbumItemCallback callback, AlbumControlBar.ControlListener listener) {
        super(context, position, albumApi, callback);
        adjustMode = false;
        this.listener = listener;
    }

    @Override
    protected void initFrame(Point position) {
        // This runs inside the base constructor, before adjustMode and listener are assigned here;
        // layout type 0 matches what the base sets for fisheye items.
        layoutType = 0;
        super.initFrame(position);

        // Init OSD
        if (!isCondenceVideo()) {
            initOsdText();
            // The data source gives OSD time in seconds, so it is scaled to milliseconds, 5 s
            // becoming 5000, before formatting.
            showOsdTime(albumApi.localAlbumGetMediaOSDTime(this.position.x, this.position.y) * 1000L);
        }
    }

    @Override
    public int getFishEyeMode() {
        return displayMode;
    }

    @Override
    public int getInstallMode() {
        return installMode;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onVideoUTCTimeUpdate(long utcTime) {
        // Guarded the same way as initFrame, since osdText exists only when initOsdText ran.
        if (!isCondenceVideo()) {
            showOsdTime(utcTime * 1000L);
        }
    }

    @Override
    public void setAdjustMode(boolean adjustMode) {
        super.setAdjustMode(adjustMode);

        if (viewpointButton != null) {
            viewpointButton.setBackgroundResource(adjustMode ? R.drawable.background_album_adjust_viewpoint_active
                    : R.drawable.background_album_adjust_viewpoint);
        }
    }

    @Override
    public void applyDisplayMode(int installMode, int displayMode) {
        this.installMode = installMode;
        this.displayMode = displayMode;
        // Either target may be null, so only those present receive the mode, while the button
        // label is updated in every case.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplayMode(displayMode);
        }
        if (frameView != null) {
            frameView.setDisplayMode(displayMode);
        }
        FishEyeModeBinder.bindFishEyeMode(displayMode, fishEyeText, fishEyeIcon, getContext());
    }


}
