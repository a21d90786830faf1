/*
 * Fish-eye mode picker for top-mounted cameras. newInstance packs the current mode and the list of
 * supported modes into the fragment arguments. onCreateView inflates the layout and converts the
 * mode to a feature code. It then adds one feature per enabled supported index and checks the
 * current mode. Clicks are handled by FishFragment and reach the listener given to setListener.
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

public class FishTopMountedFragment extends FishFragment {
    public final static String TAG = FishTopMountedFragment.class.getSimpleName();

    public void setListener(FishModeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fish_top_mounted, container, false);
        // Both argument keys are read without checks, so the fragment must be created through
        // newInstance.
        int fishEyeMode = getArguments().getInt("key_fish_eye_mode");
        IndexFlagPair[] modes = (IndexFlagPair[]) getArguments().getSerializable("key_fish_eye_mode_list");

        mode = toFeatureCode(fishEyeMode);
        featureController = contentView.findViewById(R.id.fish_top_mounted_feature_controller);
        // In landscape the controller uses two columns of fixed item width, with dark styling and
        // white labels; portrait keeps the default span and dark text.
        if (DisplayUtils.isLandscape(getActivity())) {
            featureController.setSpanCount(2, (int)getResources().getDimension(R.dimen.playback_fish_eye_item_width));
        }
        featureController.setFeatureClickListener(this).setLabelColor(DisplayUtils.isLandscape(getActivity()) ? R.color.white_87 : R.color.text_black_28).setDark(DisplayUtils.isLandscape(getActivity()));
        // Add a feature for every enabled fish-eye mode
        for (IndexFlagPair i : modes) {
            // Index 1 adds feature 9, 2 adds 8, 3 adds 17, 6 adds 7, and 7 adds 6. Disabled
            // entries and other indexes add nothing, so a list with only index 4 enabled leaves
            // the controller empty.
            switch (i.getIndex()) {
                case 1:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{9});
                    }
                    break;
                case 2:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{8});
                    }
                    break;
                case 3:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{17});
                    }
                    break;
                case 6:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{7});
                    }
                    break;
                case 7:
                    if (i.isEnabled()) {
                        featureController.addFeatures(new int[]{6});
                    }
                    break;
                default:
                    break;
            }
        }
        // Refreshes once after all features are added, then checks the current mode so the
        // selection lands on an existing entry.
        featureController.refresh();
        setMode(mode);
        return contentView;
    }

    /**
     * The mode array goes in as a Serializable, and the key strings must match the ones read in
     * onCreateView.
     */
    public static FishTopMountedFragment newInstance(int fishEyeMode, IndexFlagPair[] fishEyeModes) {
        Bundle args = new Bundle();
        args.putInt("key_fish_eye_mode", fishEyeMode);
        args.putSerializable("key_fish_eye_mode_list", fishEyeModes);
        FishTopMountedFragment fragment = new FishTopMountedFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
