/*
 * Maps raw device angles to one of four activity orientations. It requests that orientation when
 * the bucket changes and the system auto-rotate setting is on.
 */
package com.jaltatia.vms.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.jaltatia.foundation.DisplayUtils;

/**
 * 自动旋转屏幕
 */
public class ScreenOrientationListener extends OrientationEventListener {
    private Activity activity;
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public ScreenOrientationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Defaults to on when the setting cannot be read.
        int isAutoRotateOn = 1;
        try {
            isAutoRotateOn = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Negative angles, such as ORIENTATION_UNKNOWN when the device lies flat, are ignored.
        if (orientation < 0)
            return;

        boolean isTablet = DisplayUtils.isTablet(activity);

        int ori;
        // Buckets in degrees: 0–45 and above 315 give portrait, 46–134 reverse landscape, 135–225
        // reverse portrait, 226–315 landscape. For example, 90 gives reverse landscape.
        if (orientation >= 0 && orientation <= 45 || orientation > 315) {
            ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation > 45 && orientation < 135) {
            ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 135 && orientation <= 225) {
            ori = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            // On tablets, reverse portrait is never requested.
            isAutoRotateOn = isTablet ? 0 : isAutoRotateOn;
        } else {
            ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // The bucket is stored even when no request is made, so turning auto-rotate on takes
        // effect only at the next bucket change.
        if (lastOrientation != ori) {
            lastOrientation = ori;
            // 仅在系统开启自动旋转时跟随旋转
            if (isAutoRotateOn == 1) {
                activity.setRequestedOrientation(ori);
            }
        }
    }
}
