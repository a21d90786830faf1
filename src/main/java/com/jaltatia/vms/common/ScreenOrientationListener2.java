/*
 * Follows the device sensor and asks the activity for one of four orientations, but only when the
 * system auto-rotate setting is on. The reported angle is bucketed into four sectors. A request is
 * issued only when the sector differs from the one kept in lastOrientation.
 */
package com.jaltatia.vms.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.jaltatia.foundation.DisplayUtils;

public class ScreenOrientationListener2 extends OrientationEventListener {
    private Activity activity;
    private int lastOrientation = -1;

    public ScreenOrientationListener2(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Defaults to 1, treated as auto-rotate on, when the setting cannot be read.
        int accelerometerRotation = 1;
        try {
            accelerometerRotation = Settings.System.getInt(activity
                    .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Skips ORIENTATION_UNKNOWN, which the listener reports when the device lies close to
        // flat.
        if (orientation < 0) {
            return;
        }
        int targetOrientation;
        boolean reverse = DisplayUtils.isReversePortraitDisabled(activity);
        // For example, 30° or 330° gives portrait, 90° gives reverse landscape, 180° gives reverse
        // portrait and 270° gives landscape.
        if ((orientation >= 0 && orientation <= 45) || orientation > 315) { //设置竖屏
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation > 45 && orientation < 135) {// 设置反向横屏
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 135 && orientation <= 225) {// 设置反向竖屏
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            // When reverse portrait is disabled, the request is skipped, but the sector is still
            // recorded in lastOrientation below.
            if (reverse) {
                accelerometerRotation = 0;
            }
        } else {// 设置横屏
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // lastOrientation is updated even when auto-rotate is off, so that sector is not requested
        // again until the angle moves into another one.
        if (lastOrientation != targetOrientation) {
            lastOrientation = targetOrientation;
            if (accelerometerRotation == 1) {
                activity.setRequestedOrientation(targetOrientation);
            }
        }
    }
}
