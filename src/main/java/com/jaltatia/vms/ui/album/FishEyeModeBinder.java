/*
 * Shows a fisheye display mode as an icon and a label: 0, 7 and 8 mean the original image, 1 and 3
 * the cylinder view, 4 panorama stretching, 2 the 180 panorama and 6 four screens.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.foundation.ViewUtils;

public abstract class FishEyeModeBinder {
    static void bindFishEyeMode(int displayMode, TextView fishEyeText, ImageView fishEyeIcon, Context context) {
        int img = 0;
        switch (displayMode) {
            case 0:
            case 7:
            case 8:
                img = R.drawable.album_fish_original;
                ViewUtils.setText(fishEyeText, context.getString(R.string.preview_feature_origin_image));
                break;
            case 1:
            case 3:
                img = R.drawable.album_fish_annular;
                ViewUtils.setText(fishEyeText, context.getString(R.string.preview_feature_cylinder));
                break;
            case 4:
                img = R.drawable.album_fish_expand;
                ViewUtils.setText(fishEyeText, context.getString(R.string.preview_feature_panorama_stretching));
                break;
            case 2:
                img = R.drawable.album_fish_180;
                ViewUtils.setText(fishEyeText, context.getString(R.string.preview_feature_panorama_180));
                break;
            case 6:
                img = R.drawable.album_fish_fourscreen;
                ViewUtils.setText(fishEyeText, context.getString(R.string.preview_feature_four_screen));
                break;
            default:
                break;
        }
        // Any other mode leaves both label and icon as they were, and the icon is also left alone
        // when the view is null.
        if (img != 0 && fishEyeIcon != null) {
            fishEyeIcon.setImageResource(img);
        }
    }
}
