/*
 * Builds the wall-mounted page of the fish-eye control panel. It fills the inherited
 * FeatureController from the image's supported display codes in a fixed order, leaving checking
 * and reporting to AlbumFishControlViewGroup.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.common.FeatureController;

import java.util.LinkedHashMap;
import java.util.Map;

import com.jaltatia.foundation.DisplayUtils;

public class AlbumFishControlWallMountedViewGroup extends AlbumFishControlViewGroup{
    public AlbumFishControlWallMountedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumFishControlWallMountedViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setupFeatures runs after the base constructor has inflated merge_fish_wall_func, so the
     * controller can be found.
     */
    public AlbumFishControlWallMountedViewGroup(Context context, int[] supported) {
        super(context);

        setupFeatures(supported);
    }

    @Override
    protected int getMergeID() {
        return R.layout.merge_fish_wall_func;
    }


    void setupFeatures(int[] supported) {
        featureController = findViewById(R.id.fish_wall_mounted_feature_controller);

        if (DisplayUtils.isLandscape(getContext())) {
            featureController.setSpanCount(2,(int)getResources().getDimension(R.dimen.playback_fish_eye_item_width));
        }

        featureController.setFeatureClickListener(this)
                .setLabelColor(R.color.white_87);

        // Insertion order fixes the display order: entry 8 first, then 4.
        Map<Integer, Boolean> featureSelectMap = new LinkedHashMap<Integer, Boolean>();
        featureSelectMap.put(8, false);
        featureSelectMap.put(4, false);

        // Only codes 4 and 8 matter; all other codes are ignored.
        for (int item : supported) {
            if (item == 4) {
                featureSelectMap.put(4, true);
            } else if (item == 8) {
                featureSelectMap.put(8, true);
            }
        }

        // Code 4 adds feature 10 and code 8 adds feature 6. For example, supported {4, 8} adds 6
        // and then 10, and an empty array adds nothing.
        for (Map.Entry<Integer, Boolean> entry : featureSelectMap.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            switch (entry.getKey()) {
                case 4:
                    featureController.addFeatures(new int[]{10});
                    break;
                case 8:
                    featureController.addFeatures(new int[]{6});
                    break;
            }
        }


        if (!DisplayUtils.isLandscape(getContext())) {
            featureController.refresh();
        }
        // From the constructor, this re-checks checkedFeature at its default of 0.
        checkFeature(checkedFeature);
    }


    /**
     * Wall callbacks, reported with apply false by the base class and by the dialog when the wall
     * page is selected.
     */
    public interface WallMountedListener {
        void onExpansionImageToggled(boolean apply);
        void onWallTabSelected(boolean apply);
    }
}
