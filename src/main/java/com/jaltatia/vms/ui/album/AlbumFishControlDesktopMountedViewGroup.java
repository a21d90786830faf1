/*
 * Fills the fish-eye feature panel from its merge layout with one feature button for each
 * supported device mode, 8 or 4. Only the constructor taking a feature list runs
 * setupFishControls; the attribute-set constructors leave the panel unfilled. In landscape the
 * panel uses two columns, in portrait it is refreshed after features are added, and in both cases
 * the inherited checked feature is then marked.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltatia.vms.R;

import java.util.LinkedHashMap;
import java.util.Map;

import com.jaltatia.foundation.DisplayUtils;

public class AlbumFishControlDesktopMountedViewGroup extends AlbumFishControlViewGroup {

    public AlbumFishControlDesktopMountedViewGroup(Context context, int[] featureSupportList) {
        super(context);
        setupFishControls(featureSupportList);
    }

    public AlbumFishControlDesktopMountedViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumFishControlDesktopMountedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMergeID() {
        return R.layout.merge_fish_wall_func;
    }

    /**
     * Modes start disabled and are enabled by the input list, so features are always added with 8
     * before 4 whatever the input order; other modes and duplicates have no effect, e.g. {4, 8, 2}
     * adds feature 6, then 10.
     */
    void setupFishControls(int[] featureSupportList) {
        featureController = this.findViewById(R.id.fish_wall_mounted_feature_controller);

        if (DisplayUtils.isLandscape(getContext())) {
            // Landscape uses two columns sized by the fish-eye item width dimension.
            featureController.setSpanCount(2, (int) getResources().getDimension(R.dimen.playback_fish_eye_item_width));
        }

        featureController.setFeatureClickListener(this).setLabelColor(R.color.white_87);

        // Insertion order decides the order in which the features are added: 8, then 4
        Map<Integer, Boolean> installModeList = new LinkedHashMap<>();
        installModeList.put(8, false);
        installModeList.put(4, false);

        for (int deviceMode : featureSupportList) {
            switch (deviceMode) {
                case 4:
                    installModeList.put(4, true);
                    break;
                case 8:
                    installModeList.put(8, true);
                    break;
            }
        }

        for (Map.Entry<Integer, Boolean> installModeItem : installModeList.entrySet()) {
            if (installModeItem.getValue()) {
                // Enable -> Add to list
                final int installMode = installModeItem.getKey();
                switch (installMode) {
                    case 4:
                        featureController.addFeatures(new int[]{10});
                        break;
                    case 8:
                        featureController.addFeatures(new int[]{6});
                        break;
                }
            }
        }

        if (!DisplayUtils.isLandscape(getContext())) {
            featureController.refresh();
        }

        checkFeature(checkedFeature);
    }

    public interface MountedFishControlListener {
        void onFishModeChanged(boolean shouldDismiss);
    }
}
