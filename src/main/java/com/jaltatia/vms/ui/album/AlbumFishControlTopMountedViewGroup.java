/*
 * Builds the top-mounted page of the fish-eye control panel. The base class inflates this page's
 * merge layout; setupFeatures then fills the FeatureController with the items allowed by the
 * image's supported display codes. Checking and reporting live in AlbumFishControlViewGroup, so
 * this class only decides which items appear and in what order.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.common.FeatureController;

import java.util.LinkedHashMap;
import java.util.Map;

import com.jaltatia.foundation.DisplayUtils;

public class AlbumFishControlTopMountedViewGroup extends  AlbumFishControlViewGroup {
    /**
     * Used for XML inflation. These constructors never call setupFeatures, so featureController
     * stays null, and the base class skips it.
     */
    public AlbumFishControlTopMountedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumFishControlTopMountedViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base constructor has already inflated merge_fish_top_func, so setupFeatures can find the
     * controller inside it.
     */
    public AlbumFishControlTopMountedViewGroup(Context context, int[] supported) {
        super(context);
        setupFeatures(supported);
    }

    @Override
    protected int getMergeID() {
        return R.layout.merge_fish_top_func;
    }

    void setupFeatures(int[] supported) {
        featureController = findViewById(R.id.fish_top_mounted_feature_controller);

        if (DisplayUtils.isLandscape(getContext())) {
            // In landscape the items are laid out in two columns, each of the fish-eye item width.
            featureController.setSpanCount(2,(int)getResources().getDimension(R.dimen.playback_fish_eye_item_width));
        }
        featureController.setFeatureClickListener(this)
                .setLabelColor(R.color.white_87);

        Map<Integer, Boolean> featureSelectMap = new LinkedHashMap<Integer, Boolean>();
        /* we should keep original order of these items */

        featureSelectMap.put(7, false);
        featureSelectMap.put(6, false);
        featureSelectMap.put(2, false);
        featureSelectMap.put(3, false);

        // Codes 1 and 3 both enable entry 3. Repeated or unknown codes change nothing.
        for (int item : supported) {
            if (item == 1 || item == 3) {
                featureSelectMap.put(3, true);
            } else if (item == 2) {
                featureSelectMap.put(2, true);
            } else if (item == 6) {
                featureSelectMap.put(6, true);
            } else if (item == 7) {
                featureSelectMap.put(7, true);
            }
        }

        // Items are added in the map's insertion order, not the order of supported. For example,
        // supported {3, 2} adds 8 and then 17, and an empty array adds nothing.
        for (Map.Entry<Integer, Boolean> entry : featureSelectMap.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            switch (entry.getKey()) {
                case 2:
                    featureController.addFeatures(new int[]{8});
                    break;
                case 3:
                    featureController.addFeatures(new int[]{17});
                    break;
                case 6:
                    featureController.addFeatures(new int[]{7});
                    break;
                case 7:
                    featureController.addFeatures(new int[]{6});
                    break;
            }
        }


        if (!DisplayUtils.isLandscape(getContext())) {
            featureController.refresh();
        }
        // When called from the constructor, checkedFeature still holds its default of 0.
        checkFeature(checkedFeature);
    }

    /**
     * Callbacks that the base class fires, with apply false, when a top-page feature is chosen;
     * the dialog also uses onTopTabSelected when the top page is selected.
     */
    public interface TopMountedListener {
        void onDefaultFeatureToggled(boolean apply);
        void onTopTabSelected(boolean apply);
        void onFourSplitImageToggled(boolean apply);
        void onPanorama180ImageToggled(boolean apply);
    }
}
