/*
 * Shows a panel along the bottom in portrait, or down the right edge in landscape, where the user
 * picks how a fish-eye album image is displayed: one of three mount modes, chosen by tab or by
 * swiping a ViewPager, each page offering that mode's display features. initView builds the three
 * tabs and three page groups from the fragment arguments and the album context. It registers each
 * group by mode in featureListeners and moves the pager to the initial mode. Tab clicks and page
 * swipes both go through switchToMode, which keeps the tab highlight and pager position in step. A
 * page change then resets that page's checked feature and reports the tab to the
 * FishControlListener. setListener must be called before the view is created, because each page
 * group takes the listener held at that moment.
 */
package com.jaltatia.vms.ui.album;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;

import java.util.HashMap;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

/**
 * Fish eye display mode modification dialog for album details
 */
public class AlbumFishControlDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = AlbumFishControlDialogFragment.class.getSimpleName();
    /**
     * Currently selected mount mode: 0 top, 1 wall, 2 desktop. It is both the tabs index and the
     * pageViews key, not the pager position.
     */
    private int fishMode;

    private AlbumFishControlViewGroup.FishControlListener listener;
    private ImmersionBar immersionBar;
    /**
     * While true, the next onPageSelected is swallowed: it clears the flag and notifies nobody.
     */
    private boolean skipPageSelect;

    private FishTab[] tabs;

    /**
     * Page groups keyed by mount mode. notifyFeatureChanged uses them to push a checked feature
     * into one page without firing the listener. The map is created in initView, so
     * addFeatureListener works only after that.
     */
    private HashMap<Integer, FeatureChangeListener> featureListeners;

    private ViewPager viewPager;
    /**
     * Keyed by mount mode, not pager position; the adapter translates between the two.
     */
    private HashMap<Integer, AlbumFishControlViewGroup> pageViews;

    /**
     * Clears all three tab highlights, then highlights the tab for the new mode. A value outside 0
     * to 2 is stored but leaves every tab unhighlighted. Only the tabs change here, never the
     * pager.
     */
    private void setFishMode(int fishMode) {
        this.fishMode = fishMode;
        tabs[0].setSelected(false);
        tabs[1].setSelected(false);
        tabs[2].setSelected(false);
        if (this.fishMode == 0
                || this.fishMode == 2
                || this.fishMode == 1) {
            tabs[this.fishMode].setSelected(true);
        }
    }

    private void initView(View v) {
        // Starts true so that the onPageSelected raised by the setCurrentItem at the end of this
        // method is not reported as a user choice.
        skipPageSelect = true;
        featureListeners = new HashMap<>();
        pageViews = new HashMap<>();

        tabs = new FishTab[3];
        tabs[0] = new AlbumFishControlDialogFragment.FishTab(
                (TextView) v.findViewById(R.id.preview_fish_tab_top_tv),
                (ImageView) v.findViewById(R.id.preview_fish_tab_top_underline_iv),
                R.color.album_fish_control_panel_normal, R.color.album_fish_control_panel_active
        );
        tabs[1] = new AlbumFishControlDialogFragment.FishTab(
                (TextView) v.findViewById(R.id.preview_fish_tab_wall_tv),
                (ImageView) v.findViewById(R.id.preview_fish_tab_wall_underline_iv),
                R.color.album_fish_control_panel_normal, R.color.album_fish_control_panel_active
        );
        tabs[2] = new AlbumFishControlDialogFragment.FishTab(
                (TextView) v.findViewById(R.id.preview_fish_tab_desktop_tv),
                (ImageView) v.findViewById(R.id.preview_fish_tab_desktop_underline_iv),
                R.color.album_fish_control_panel_normal, R.color.album_fish_control_panel_active
        );

        // Both keys default to 2 when absent. The sub mode is a feature number that newInstance
        // has already derived with getSubMode.
        int initialFishMode = getArguments().getInt("fishmode", 2);
        int initialFishSubMode = getArguments().getInt("fishsubmode", 2);
        // Highlights the tab before the pager exists; the pager is synced at the end of this
        // method.
        setFishMode(initialFishMode);

        ViewUtils.setOnClickListeners(this, v.findViewById(R.id.album_fish_pack_up_iv),
                v.findViewById(R.id.preview_fish_tab_desktop_layout),
                v.findViewById(R.id.preview_fish_tab_top_layout),
                v.findViewById(R.id.preview_fish_tab_wall_layout));

        viewPager = v.findViewById(R.id.dialog_fish_control_viewpager);
        // The cast requires the pager's parent in dialog_fish_control to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(params);

        // Identify the album image whose supported display codes are queried below; a missing key
        // reads as 0.
        int section = getArguments().getInt("imagesection");
        int index = getArguments().getInt("imageindex");

        // Each group receives its mode's supported codes and registers itself through
        // createPageView, so all three exist before the adapter asks for them.
        pageViews.put(0, createPageView(0, VMSApplication.instance.getAppContext().getAlbumContext().localAlbumGetTopDisplayModes(section, index)));
        pageViews.put(1, createPageView(1, VMSApplication.instance.getAppContext().getAlbumContext().localAlbumGetWallDisplayModes(section, index)));
        pageViews.put(2, createPageView(2, VMSApplication.instance.getAppContext().getAlbumContext().localAlbumGetWallDisplayModes(section, index))); // desktop

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int dispIndex = (position + 2) % 3; // 1 => 0, 2 => 1, 0 => 2
                AlbumFishControlViewGroup pageView = pageViews.get(dispIndex);
                // Every page is a prebuilt group; the adapter only attaches it to the container
                // and returns it as the page key.
                container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return pageView;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // With three pages and a limit of three, every page stays in memory.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the position back to a mode and updates the tabs through switchToMode.
                // The pager already sits on this position, so no second setCurrentItem follows.
                int dispIndex = (position + 2) % 3;
                switchToMode(dispIndex);
                // Each branch either consumes the one-time skip, or resets that page to feature 6
                // through its FeatureChangeListener and reports the tab with apply false. The
                // desktop page reports through onFishModeChanged.
                switch (dispIndex) {
                    case 0:
                        if (skipPageSelect) {
                            skipPageSelect = false;
                        } else {
                            notifyFeatureChanged(dispIndex, 6);
                            listener.onTopTabSelected(false);
                        }
                        break;
                    case 1:
                        if (skipPageSelect) {
                            skipPageSelect = false;
                        } else {
                            notifyFeatureChanged(dispIndex, 6);
                            listener.onWallTabSelected(false);
                        }
                        break;
                    case 2:
                        if (skipPageSelect) {
                            skipPageSelect = false;
                        } else {
                            notifyFeatureChanged(dispIndex, 6);
                            listener.onFishModeChanged(false);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int actualFishMode = (fishMode + 1) % 3; // pages are shifted by one against the tabs
        // Position 0 is already the pager's current item, so setting it raises no onPageSelected.
        // The flag is cleared now, otherwise the user's first real swipe would be swallowed.
        // Example: fishMode 2 gives (2 + 1) % 3 = 0.
        if (actualFishMode == 0) {
            skipPageSelect = false;
        }
        viewPager.setCurrentItem(actualFishMode);
        // Checks the initial sub feature on the initial mode's page without calling the listener.
        // For example, newInstance(0, 2, ...) stores sub mode 8, which the top page marks as
        // checked.
        notifyFeatureChanged(initialFishMode, initialFishSubMode);
    }

    @Override
    public void onClick(View v) {
        // A click on the already active tab does nothing. Otherwise switchToMode moves the pager,
        // and its onPageSelected then resets the page's feature and notifies the listener.
        switch (v.getId()) {
            case R.id.album_fish_pack_up_iv:
                dismiss();
                break;
            case R.id.preview_fish_tab_desktop_layout:
                if (fishMode != 2) {
                    switchToMode(2);
                }
                break;
            case R.id.preview_fish_tab_top_layout:
                if (fishMode != 0) {
                    switchToMode(0);
                }
                break;
            case R.id.preview_fish_tab_wall_layout:
                if (fishMode != 1)  {
                    switchToMode(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fish_control, container, false);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // immersionBar is assigned in onViewCreated, so this relies on the view having been
        // created.
        immersionBar.destroy();
        // Lets the hosting album screen re-evaluate its orientation once the panel is gone.
        if (getActivity() instanceof AlbumDetailActivity) {
            ((AlbumDetailActivity) getActivity()).updateOrientation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // No dimming, so the image behind the panel stays fully visible.
        params.dimAmount = 0.0f;
        // Portrait gives a full-width strip at the bottom, sized to its content; landscape gives a
        // full-height panel 234 dp wide at the right edge.
        if (!DisplayUtils.isLandscape(getActivity())) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            params.y = 0;
            params.gravity = Gravity.RIGHT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = DisplayUtils.dpToPx(234, getActivity());
        }
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // enable immersive mode in landscape
        immersionBar = ImmersionBar.with(this, getDialog());
        if (DisplayUtils.isLandscape(getActivity())) {
            immersionBar.reset();
            immersionBar.fullScreen(true);
            immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
            immersionBar.fitsSystemWindows(false);
            immersionBar.init();
            // Below KitKat the fullscreen flag is also set directly on the dialog window.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }

        }
    }

    public int getFishMode() {
        return fishMode;
    }

    /**
     * Updates the tabs, then moves the pager only if it is not already on the mode's position.
     * When called from onPageSelected, the pager already sits there, so nothing more happens.
     * Example: mode 1 maps to position (1 + 1) % 3 = 2.
     */
    private void switchToMode(int fishMode) {
        this.setFishMode(fishMode);
        int actualIndex = (fishMode + 1) % 3;
        if (viewPager.getCurrentItem() != actualIndex) {
            viewPager.setCurrentItem(actualIndex);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The enter and exit animation is fixed by the orientation at the moment the dialog is
        // created.
        Dialog modifyDeviceDialog = new Dialog(getActivity());
        if (DisplayUtils.isLandscape(getActivity())){
            modifyDeviceDialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_land;
        }
        else {
            modifyDeviceDialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_port;
        }
        return modifyDeviceDialog;
    }
    /**
     * Calls onFeatureChanged on the page registered for the mode, which checks the feature without
     * firing the FishControlListener. A mode with no registered page is ignored.
     */
    private void notifyFeatureChanged(int fishMode, int feature) {
        if (featureListeners.containsKey(fishMode)) {
            featureListeners.get(fishMode).onFeatureChanged(feature);
        }
    }

    /**
     * Builds the group through createGroup, hands it the listener held right now, and registers it
     * as the feature listener for its mode.
     */
    private AlbumFishControlViewGroup createPageView(int fishMode, int[] supported) {
        AlbumFishControlViewGroup rtn = AlbumFishControlViewGroup.createGroup(getActivity(), fishMode, supported);
        rtn.setListener(listener);
        addFeatureListener(fishMode, rtn);
        return rtn;
    }
    public void setListener(AlbumFishControlViewGroup.FishControlListener listener) {
        this.listener = listener;
    }
    /**
     * Replaces any listener already stored for the same mode.
     */
    public void addFeatureListener(int fishMode, FeatureChangeListener listener) {
        featureListeners.put(fishMode, listener);
    }

    /**
     * Packs the arguments that initView reads. atGivenFishMode is converted to a feature number
     * through getSubMode before it is stored.
     */
    public static AlbumFishControlDialogFragment newInstance(int fishMode, int atGivenFishMode, int imageSection, int imageIndex) {
        Bundle args = new Bundle();
        args.putInt("fishmode", fishMode);
        args.putInt("fishsubmode", getSubMode(fishMode, atGivenFishMode));
        args.putInt("imagesection", imageSection);
        args.putInt("imageindex", imageIndex);
        AlbumFishControlDialogFragment fragment = new AlbumFishControlDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a display code to the feature to check: 1 or 3 give 17, 2 gives 8, 4 gives 10, 6 gives
     * 7, and anything else gives 6. These are the same pairs the top- and wall-mounted groups use
     * when building their items. The result depends only on atGivenFishMode.
     */
    public static int getSubMode(int fishMode, int atGivenFishMode) {
        switch (atGivenFishMode) {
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
     * Implemented by every page group so the dialog can set the checked feature without the group
     * reporting back.
     */
    public interface FeatureChangeListener {
        void onFeatureChanged(int feature);
    }


    /**
     * Pairs a tab label with its underline. Selecting swaps the label to the active color and
     * shows the underline; deselecting hides it. The color fields hold resource IDs that are
     * resolved on each call.
     */
    public class FishTab {
        private TextView textView;
        private ImageView underlineView;
        private int activeColor;
        private int normalColor;

        public FishTab(TextView textView, ImageView underlineView, int normalColor, int activeColor) {
            this.textView = textView;
            this.underlineView = underlineView;
            this.activeColor = activeColor;
            this.normalColor = normalColor;
        }

        public void setSelected(boolean selected) {
            ViewUtils.setTextColor(textView, selected ? textView.getContext().getResources().getColor(activeColor)
                    : textView.getContext().getResources().getColor(normalColor));
            ViewUtils.setVisibility(selected ? View.VISIBLE : View.GONE, underlineView);
        }
    }
}
