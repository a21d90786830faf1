/*
 * Opens cloud-storage playback for a device list on top of PlaybackListBaseActivity, filling its
 * player, controller and restore hooks with calls on the shared CloudStorageFacade instance, all
 * on slot 0. launch packs the device, channel, time and config values into the Intent, and
 * onRestoreState later reads the playback time back out.
 */
package com.jaltatia.vms.ui.playback.playbacklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltatia.vms.bean.VideoConfigureBean;

import app.cloud.base.CloudStorageFacade;

public class CloudStoragePlaybackActivity extends PlaybackListBaseActivity {

    @Override
    protected void initPlayer() {
        windowController.setPlaybackType(1);
    }

    @Override
    public void initControllers() {
        CloudStorageFacade.getInstance().setChannelAndPlayback(0, true);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // The facade is opened with the first device id, and the start time from the extra (0 when
        // absent) is stored before the base class restores state. The empty event-type array is
        // applied only after that restore.
        CloudStorageFacade.getInstance().open(0, deviceIds[0], true);
        seekOffset = getIntent().getLongExtra("extra_playback_time", 0L);
        super.onRestoreState(savedInstanceState);
        windowController.setCloudStorageEventType(new int[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void launch(Activity activity,
                              String projectId, String regionId, String[] deviceId, int[] channelId,
                              long latestTimeCloud, long latestTimeLocal, long currentTime, boolean isAutoPlay,
                              boolean isPlayBack, VideoConfigureBean videoConfig) {
        Intent intent = new Intent(activity, CloudStoragePlaybackActivity.class);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_region_id", regionId);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_latest_time", latestTimeCloud);
        // The local latest time goes under extra_current_time, while currentTime goes under
        // extra_playback_time, the key onRestoreState reads into seekOffset.
        intent.putExtra("extra_current_time", latestTimeLocal);
        intent.putExtra("extra_playback_time", currentTime);
        intent.putExtra("extra_is_auto_play", isAutoPlay);
        intent.putExtra("extra_is_playback", isPlayBack);
        intent.putExtra("extra_video_config", videoConfig);
        // The result comes back to the calling activity with request code 1601.
        activity.startActivityForResult(intent, 1601);
    }

}
