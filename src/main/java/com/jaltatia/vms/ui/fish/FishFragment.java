/*
 * Base fragment for the fish-eye mode pickers. Subclasses fill featureController with feature
 * codes and check the current one through setMode. Clicks come back through onFeatureClick and are
 * turned into FishModeListener calls by dispatchFeatureAction. The mode field holds the checked
 * feature code, and setMode unchecks it before checking the new one.
 */
package com.jaltatia.vms.ui.fish;

import androidx.fragment.app.Fragment;

import com.jaltatia.vms.ui.common.FeatureController;

public class FishFragment extends Fragment implements FeatureController.FeatureClickListener {
    protected FishModeListener listener;
    protected FeatureController featureController;
    protected int mode;

    // Maps a fish-eye mode code to the feature code shown in the controller
    public int toFeatureCode(int fishEyeModeCode) {
        // Example: mode 3 maps to 17, the same as mode 1. An unlisted code such as 5 or 8 falls
        // through to 6.
        switch (fishEyeModeCode) {
            case 1:
            case 3:
                return 17;
            case 2:
                return 8;
            case 4:
                return 10;
            case 6:
                return 7;
            default:
                return 6;
        }
    }

    /**
     * Unchecks the stored feature code. It does nothing before a subclass has assigned
     * featureController.
     */
    private void deselectCurrentMode() {

        if (featureController != null) {
            featureController.setFeatureChecked(mode, false).refresh();
        }
    }

    @Override
    public void onFeatureClick(FeatureController.FeatureData feature) {
        dispatchFeatureAction(feature.feature);
    }

    /**
     * Clicks are dropped while no listener is set. Code 6 goes to onFeatureTopMounted in the
     * top-mounted subclass and to onFeatureWallMounted otherwise; unlisted codes are ignored.
     */
    protected void dispatchFeatureAction(int action) {
        if (listener == null) {
            return;
        }
        boolean isTopMounted = this instanceof FishTopMountedFragment;
        switch (action) {
            case 6:
                if (isTopMounted) {
                    listener.onFeatureTopMounted();
                } else {
                    listener.onFeatureWallMounted();
                }
                break;
            case 7:
                listener.onFeatureFourScreen();
                break;
            case 8:
                listener.onFeaturePanorama180();
                break;
            case 9:
                listener.onFeaturePanorama360();
                break;
            case 10:
                listener.onFeaturePanoramaStretch();
                break;
            case 17:
                listener.onFeatureCylinder();
                break;
            default:
                break;
        }
    }

    /**
     * The new code is stored even when no controller exists yet, so later deselection uses it.
     * Called after the features are added, so the checked state applies to existing entries.
     */
    public void setMode(int mode) {
        deselectCurrentMode();
        if (featureController != null) {
            featureController.setFeatureChecked(mode, true).refresh();
        }
        this.mode = mode;
    }

    /**
     * One callback per feature code that dispatchFeatureAction handles. Code 6 picks between the
     * top- and wall-mounted callbacks depending on the fragment type.
     */
    public interface FishModeListener {
        void onFeatureTopMounted();

        void onFeatureWallMounted();

        void onFeatureFourScreen();

        void onFeaturePanorama180();

        void onFeaturePanorama360();

        void onFeaturePanoramaStretch();

        void onFeatureCylinder();
    }
}
