/*
 * Base for the three mount-mode pages in the dialog's pager. Each subclass supplies a merge layout
 * and fills featureController, while this class inflates the layout, sets background and
 * orientation, and tracks the checked feature. A feature gets checked along two paths. A user
 * click arrives through onFeatureClick and setFeatureChecked, which also tells the
 * FishControlListener. The dialog's onFeatureChanged goes through checkFeature alone and notifies
 * nobody.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.common.FeatureController;

import com.jaltatia.foundation.DisplayUtils;

/**
 * Abstract fish eye display mode group
 */
public abstract class AlbumFishControlViewGroup extends LinearLayout implements AlbumFishControlDialogFragment.FeatureChangeListener, FeatureController.FeatureClickListener {
    /**
     * Null unless a subclass assigns it; every use in this class is guarded.
     */
    protected FeatureController featureController;
    /**
     * The last checked feature. clearFeature unchecks it before a new one is checked, so only this
     * one stays checked.
     */
    protected int checkedFeature;

    /**
     * May be null, in which case setFeatureChecked checks the feature but reports nothing.
     */
    protected FishControlListener listener;

    public void setListener(FishControlListener listener) {
        this.listener = listener;
    }

    public AlbumFishControlViewGroup(Context context) {
        this(context, null);
    }

    public AlbumFishControlViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initLayout calls getMergeID before any subclass constructor
     * body runs; getMergeID must not depend on subclass fields.
     */
    public AlbumFishControlViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    abstract protected int getMergeID();

    private void initLayout() {
        removeAllViews();
        // Inflating with this as the root adds the merge layout's children straight into the
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(getMergeID(), this);

        setBackground(R.color.preview_select_group_device_bg_land);

        // Items stack vertically in landscape, where the panel is a tall column, and sit side by
        // side in portrait.
        setOrientation(DisplayUtils.isLandscape(getContext()) ? VERTICAL : HORIZONTAL);
    }

    private void clearFeature() {
        if (featureController != null) {
            featureController.setFeatureChecked(checkedFeature, false).refresh();
        }
    }

    /**
     * sets the background color from a color resource
     * @param resource
     */
    public void setBackground(int resource) {
        setBackgroundColor(getResources().getColor(resource));
    }

    /**
     * The user path checks the feature, then reports it. The origin image feature calls
     * onTopTabSelected for a top-mounted group and onWallTabSelected for every other group. A
     * feature outside the listed cases is checked but not reported.
     */
    protected void setFeatureChecked(int feature) {
        checkFeature(feature);
        checkedFeature = feature;
        if (listener == null) return;

        boolean topTab = (this instanceof AlbumFishControlTopMountedViewGroup); // whether top or wall
        switch (feature) {
            case FeatureController.CHANNEL_FEATURE_FISH_ORIGIN_IMAGE:
                if (topTab) {
                    listener.onTopTabSelected(false);
                } else {
                    listener.onWallTabSelected(false);
                }
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_FOUR_SPLIT_IMAGE:
                listener.onFourSplitImageToggled(false);
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_180_PANORAMA_IMAGE:
                listener.onPanorama180ImageToggled(false);
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_360_PANORAMA_IMAGE:
            case FeatureController.CHANNEL_FEATURE_FISH_CYLINDER_IMAGE:
                listener.onDefaultFeatureToggled(false);
                break;
            case FeatureController.CHANNEL_FEATURE_FISH_EXPANSION_IMAGE:
                listener.onExpansionImageToggled(false);
                break;
        }
    }

    /**
     * Unchecks the previous feature, checks the new one and records it, refreshing the controller
     * each time. This path never reports to the listener.
     */
    public void checkFeature(int feature) {
        clearFeature();
        if (featureController != null) {
            featureController.setFeatureChecked(feature, true).refresh();
        }
        checkedFeature = feature;
    }

    @Override
    public void onFeatureClick(FeatureController.FeatureData feature) {
        setFeatureChecked(feature.feature);
    }

    @Override
    public void onFeatureChanged(int feature) {
        checkFeature(feature);
    }

    /**
     * Returns null for a mode outside 0 to 2, so callers must pass one of those values.
     */
    public static AlbumFishControlViewGroup createGroup(Context context, int fishMode, int[] supported) {
        switch (fishMode) {
            case 0:
                return new AlbumFishControlTopMountedViewGroup(context, supported);
            case 1:
                return new AlbumFishControlWallMountedViewGroup(context, supported);
            case 2:
                return new AlbumFishControlDesktopMountedViewGroup(context, supported);
            default:
                return null;
        }
    }


    /**
     * Listener for display mode change event.
     */
    public interface FishControlListener extends  AlbumFishControlWallMountedViewGroup.WallMountedListener,
            AlbumFishControlTopMountedViewGroup.TopMountedListener, AlbumFishControlDesktopMountedViewGroup.MountedFishControlListener{
    }
}
