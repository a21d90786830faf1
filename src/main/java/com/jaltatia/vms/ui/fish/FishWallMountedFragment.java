/*
 * Fish-eye mode picker for wall-mounted cameras. It is built like the top-mounted picker but
 * offers a shorter set of features. onCreateView reads the mode and the supported-mode list from
 * the arguments set by newInstance, adds features for the enabled indexes, and checks the current
 * mode. Clicks go through FishFragment to the listener given to setListener.
 */
package com.jaltatia.vms.ui.fish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.IndexFlagPair;
import com.jaltatia.vms.ui.common.FeatureController;

import com.jaltatia.foundation.DisplayUtils;

public class FishWallMountedFragment extends FishFragment {
    public final static String TAG = FishWallMountedFragment.class.getSimpleName();

    public void setListener(FishModeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fish_wall_mounted, container, false);
        int fishEyeMode = getArguments().getInt("key_fish_eye_mode");
        IndexFlagPair[] modes = (IndexFlagPair[]) getArguments().getSerializable("key_fish_eye_mode_list");

        mode = toFeatureCode(fishEyeMode);
        featureController = contentView.findViewById(R.id.fish_wall_mounted_feature_controller);
        if (DisplayUtils.isLandscape(getActivity())) {
            featureController.setSpanCount(2, (int)getResources().getDimension(R.dimen.playback_fish_eye_item_width));
        }
        featureController.setFeatureClickListener(this).setLabelColor(DisplayUtils.isLandscape(getActivity()) ? R.color.white_87 : R.color.text_black_28).setDark(DisplayUtils.isLandscape(getActivity()));
        // Add a feature for every enabled fish-eye mode
        for (IndexFlagPair i : modes) {
            // Index 8 adds feature 6 and index 4 adds feature 10. Disabled entries and all other
            // indexes add nothing.
            switch (i.getIndex()) {
                case 8:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{6});
                    }
                    break;
                case 4:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{10});
                    }
                    break;
                default:
                    break;
            }
        }
        featureController.refresh();
        // Checks the feature derived from the initial mode after the refresh, so it marks one of
        // the entries just added.
        setMode(mode);
        return contentView;
    }

    /**
     * The fragment is created before the bundle is filled, but the bundle is attached only after
     * both values are in.
     */
    public static FishWallMountedFragment newInstance(int fishEyeMode, IndexFlagPair[] fishEyeModes) {
        Bundle args = new Bundle();
        FishWallMountedFragment fragment = new FishWallMountedFragment();

        args.putInt("key_fish_eye_mode", fishEyeMode);
        args.putSerializable("key_fish_eye_mode_list", fishEyeModes);
        fragment.setArguments(args);
        return fragment;
    }
}
