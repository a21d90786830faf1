/*
 * Drives a paged grid of video cells for recorded or live streams, linking a WindowController (the
 * player side, addressed by window index) to a VideoPagerAdapter of VideoCellView cells and to the
 * fish-eye and motor tab fragments. Window and cell indexes are the same, except in single-window
 * shared playing or a page-locked config, where one cell shows the selected window;
 * getCellIndexForWindow and getWindowIndexForCell convert between the two. Player events arrive in
 * onStatusChange and go to the matching cell and to empty hook methods. Cell gestures, taps and
 * drags travel the other way and become controller operations on the selected window. State read
 * in onCreate from the intent or saved bundle is written back in onSaveInstanceState under the
 * same keys.
 */
package com.jaltatia.vms.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.core.VMSDeviceListContext;
import com.jaltatia.vms.core.WindowController;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.devicelist.DeviceAddOfflineHelpActivity;
import com.jaltatia.vms.ui.devicelist.SettingModifyDevPwdByVerifyCodeActivity;
import com.jaltatia.vms.ui.fish.FishFragment;
import com.jaltatia.vms.ui.fish.FishTopMountedFragment;
import com.jaltatia.vms.ui.fish.FishWallMountedFragment;
import com.jaltatia.vms.ui.playback.PlaybackActivity;
import com.jaltatia.vms.ui.preview.PreviewCloudFragment;
import com.jaltatia.vms.ui.preview.PreviewOrganizationTreeFragment;
import com.jaltatia.vms.ui.preview.PreviewPresetFragment;
import com.jaltatia.vms.ui.preview.PreviewSearchResultFragment;
import com.jaltatia.vms.ui.preview.VideoFishEyeLayout;
import com.jaltatia.vms.util.BitmapUtils;
import com.jaltatia.vms.util.VmsUtils;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import lib.base.util.AnimationUtil;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the listener for cells, the window controller, the pager adapter, fish
 * fragments, relay countdowns and the fish-eye tab layout, so every callback below runs against
 * this activity's fields.
 */
public class VideoPreviewBaseActivity extends BaseActivity implements VideoCellView.VideoCellListener, WindowController.WindowControllerListener, VideoPagerAdapter.VideoPagerCallback, FishFragment.FishModeListener, VideoCellView.RelayCountDownListener, VideoFishEyeLayout.FishEyeActionListener {

    private static final String TAG = VideoPreviewBaseActivity.class.getSimpleName();

    /**
     * Indexed by window index, not cell index; setupVideoPager allocates 64 slots, onProgramAdd
     * fills them and a drag-drop swaps two entries so they follow their windows.
     */
    protected TPTextureVideoView[] videoViews;
    protected VideoPagerAdapter videoPagerAdapter;
    /**
     * Enabled in onCreate and disabled in onDestroy; both calls must stay paired.
     */
    protected ScreenOrientationListener orientationListener;

    /**
     * Created in onCreate with the screenshot sound loaded, then released and set to null in
     * onDestroy, so it must not be used after that.
     */
    protected SoundPool soundPool;

    protected TitleBar titleBar;
    protected View topBarView;
    protected VideoFishEyeLayout fishEyeLayout;
    /**
     * Indexed by tab number; bindFishTabViews fills slots 2, 3 and 4, and setActiveTab
     * dereferences fishTabs[tab] and fishTabs[currentTabIndex], so the array must hold at least
     * five entries and the slot for any tab used must be filled.
     */
    protected PreviewTabHolder[] fishTabs;
    /**
     * Tab number of the shown fragment; -1 is treated as no tab by setActiveTab and
     * updateFishTabVisibility.
     */
    protected int currentTabIndex;
    protected TextView indicatorTextView;
    protected ImageView snapshotImageView;
    protected TextView dataInfoView;
    protected View tabBarView;
    protected View tabBarContainerView;
    protected View motorTabLayoutView;
    protected View tabIconRowView;

    /**
     * Handed out by getAppEventHandler and registered in onCreate, so it must be assigned before
     * super.onCreate returns for events to reach it; onDestroy unregisters it and sets it to null.
     */
    protected AppEventReceiver appEventReceiver;
    protected boolean isLandscapeFlag;
    protected boolean isResumed;

    protected WindowController windowController;
    protected VideoConfigureBean videoConfig;
    /**
     * A value above zero means shared multi-window playing (see isMultiWindowPlaying); 0 is the
     * default from the intent and bundle.
     */
    protected int shareInfoId = 0;
    /**
     * Play position handed to setForeground and to the retry operation; -1 is the default when the
     * intent gives none.
     */
    protected long playbackTime = -1L;
    protected String projectId;
    protected String regionId;
    protected String[] deviceIds;
    protected VMSRegion region;
    protected int regionPosition;
    protected String downloadUrl;
    protected int currentPage = 0;
    /**
     * Page of the cover bitmaps last loaded; starting at -1 makes the first refreshCoverBitmaps
     * call always load.
     */
    protected int lastPage = -1;
    /**
     * True when the grid is 1 by 1; setVideoGridSpec keeps it in step with the row and column
     * counts.
     */
    protected boolean isSingleWindow = true;
    protected String thumbUri;
    protected TPSettingCheckBox switchWindowCheckBox;
    /**
     * Id of the pending thumbnail download, matched against event ids in AppEventReceiver.
     */
    protected int thumbRequestId = 0;
    /**
     * Id of the pending device authentication; a value above zero means the request was sent.
     */
    protected int authRequestId = 0;
    protected long startTimestamp = 0L;
    protected long endTimestamp = 0L;
    protected boolean isGridChanged = false;
    protected boolean isWindowSwitched = false;
    protected boolean isPlaybackFlag;
    /**
     * Finish-reason extra kept so a retry from the password error dialog reopens the auth dialog
     * with the same text choice.
     */
    private int pwdErrorRetryMode;
    protected CommonWithPicEditTextDialog authDialog;
    protected boolean isSessionPaused = false;
    protected boolean isSessionRestored = false;
    /**
     * Id of the pending account info request; its reply updates the allowed preview time and
     * session expiry.
     */
    private int accountRequestId;
    /**
     * Relay countdown for cells that are not cloud/device mixed; saved and restored with the
     * instance state.
     */
    private long sessionFinishTime;
    protected ImageView tabIconLeftView;
    protected ImageView tabIconRightView;
    protected ImageView playIconView;
    protected TextView pauseIconView;
    protected ObjectAnimator thumbAnimator;

    /**
     * A drop swaps cells only while this is 0.
     */
    private int dragState = 0;
    protected boolean isPlaybackMode = false;
    /**
     * Set in onDown when the touched cell is already the selected window, and read by onSingleTap
     * to decide whether to toggle toolbars.
     */
    private boolean isClickSelf = false;
    /**
     * True only while setVideoGridSpec rebuilds the adapter; page-selected and focus callbacks
     * fired in that span are ignored so they cannot change page or selection mid-rebuild.
     */
    private boolean isSwitchingGrid = false;
    /**
     * Cell index being shown by setCurrentItem inside setVideoGridSpec; focus gained by any other
     * cell in that span is ignored. -1 means none.
     */
    private int pendingCellIndex = -1;
    private boolean isNavigationVisible = false;
    protected int navigationBarHeight;

    protected View guideSettingView;
    protected View addDeviceGuideView;
    protected View guideLayoutView;
    protected View guideTipsView;
    protected View guideNextView;
    protected View guideFishEyeView;
    protected View guideMotorView;
    protected View guideCloseView;
    protected VideoPager videoPager;
    protected TextView windowNumTextView;

    /**
     * Pairs of fish-eye display mode and enabled flag; initFishModes fills both arrays with every
     * flag false and updateFishTabs then enables what the device supports.
     */
    private IndexFlagPair[] fishTopModes = new IndexFlagPair[4];
    private IndexFlagPair[] fishWallModes = new IndexFlagPair[2];
    /**
     * Compared with 1, 2, 5 and 6 to decide which tab or motor cleanup runs; saved and restored
     * with the instance state.
     */
    protected int optionMode = 0;

    private Context applicationContext;

    /**
     * Bound to the thread that builds the activity; hosts both auto-hide runnables, and onDestroy
     * removes everything queued on it.
     */
    protected Handler mainHandler = new Handler();
    /**
     * Keyed by cell index; filled on a background executor and read by cells on the UI thread, so
     * every access locks on the map itself.
     */
    protected Map<Integer, Bitmap> coverBitmaps = new HashMap<>();
    protected List<View> topViews = new ArrayList<>();
    protected List<View> bottomViews = new ArrayList<>();
    protected List<View> hiddenViews = new ArrayList<>();
    /**
     * Posted two seconds after a snapshot thumbnail appears and hides the thumbnail and its record
     * icon only if the thumbnail is still visible.
     */
    protected Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (snapshotImageView.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisibility(View.GONE, snapshotImageView, findViewById(R.id.snapshot_record_icon_iv));
            }
        }
    };

    /**
     * Copies the list into an array, putting each view at the index indexOf finds for it.
     */
    private View[] toViewArray(List<View> viewList) {
        View[] views = new View[viewList.size()];
        for (View v : viewList) {
            views[viewList.indexOf(v)] = v;
        }
        return views;
    }

    /**
     * Posted three seconds after the top views are toggled and hides any of them that are still
     * visible.
     */
    protected Runnable hideTabRunnable = new Runnable() {
        @Override
        public void run() {
            for (View v : topViews) {
                if (v.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(View.GONE, v);
                }
            }
        }
    };

    /**
     * Watches the navigation bar system setting; its Handler is made on the thread that builds the
     * activity, so onChange runs there and can touch layouts.
     */
    private ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            boolean show = isNavigationBarShown();
            Logger.info(TAG, "navigation is show: " + show);
            DisplayUtils.updateNavigationLayout(VideoPreviewBaseActivity.this, show, isNavigationVisible);
        }
    };

    /**
     * True when the client does not check permissions at all, or when the account authority check
     * for the name returns 0.
     */
    protected boolean hasPermission(String pmsName) {
        return !appContext.checkClientPermissions() || (appContext.getAccountContext().checkUserAuthority(pmsName) == 0);
    }

    /**
     * Maps a window to the cell that shows it. In shared single-window playing the controller
     * gives the window's position in the device list; a page-locked config overrides that and
     * always returns cell 0. Otherwise the index passes through, e.g. window 6 is cell 6.
     */
    protected int getCellIndexForWindow(int windowIndex) {
        if (isSingleWindow && isMultiWindowPlaying()) {
            windowIndex = windowController.getValidChannelIndexInDeviceList(windowIndex, shareInfoId);
        }
        if (videoConfig.isLockInSinglePage()) {
            windowIndex = 0;
        }
        return windowIndex;
    }

    public void setSessionRestored(boolean sessionRestored) {
        isSessionRestored = sessionRestored;
    }

    /**
     * Inverse of getCellIndexForWindow: in shared single-window playing or a page-locked config
     * every cell shows the selected window, as long as it is below 64; otherwise cell i shows
     * window i.
     */
    protected int getWindowIndexForCell(int cellIndex) {
        // In single page mode every cell shows the selected window
        if (((isSingleWindow && isMultiWindowPlaying()) || videoConfig.isLockInSinglePage())
                && getSelectedWindow() < 64) {
            return getSelectedWindow();
        }
        return cellIndex;
    }

    /**
     * Windows whose cells sit on the current page. With 4 cells per page and currentPage 2 the
     * loop keeps windows 8 to 11; in shared single-window or page-locked mode only the selected
     * window is returned.
     */
    protected int[] getCurrentPageWindowIndexes() {
        int[] windowIndexes;
        if ((isSingleWindow && isMultiWindowPlaying()) || videoConfig.isLockInSinglePage()) {
            windowIndexes = new int[]{getSelectedWindow()};
        } else {
            ArrayList<Integer> windowIndexList = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                if ((i / videoPagerAdapter.getCellsPerPage()) == currentPage) {
                    windowIndexList.add(i);
                }
            }
            windowIndexes = new int[windowIndexList.size()];
            for (int i = 0; i < windowIndexes.length; i++) {
                windowIndexes[i] = windowIndexList.get(i);
            }
        }
        return windowIndexes;
    }

    /**
     * Calendar.set with three fields leaves hour, minute, second and millisecond at the values the
     * calendar already held; month is zero-based, so 0 is January.
     */
    protected Calendar buildCalendar(int year, int month, int day) {
        Calendar calendar = VmsUtils.getGmt8Calendar();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * Milliseconds keep whatever value the calendar from getGmt8Calendar already held.
     */
    protected Calendar buildCalendarFull(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = VmsUtils.getGmt8Calendar();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    @Override
    protected int getNavBarColorRes() {
        return R.color.white;
    }

    @Override
    protected int getStatusBarColorRes() {
        // Black when an opaque status bar is required, otherwise the 40 percent black resource.
        return shouldUseLightStatusBar() ? R.color.black : R.color.black_40;
    }

    protected void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    /**
     * Re-reads the bar height first so the layout update uses the current value.
     */
    protected void refreshNavigationState() {
        setNavigationBarHeight(DisplayUtils.getNavigationBarHeight(this));
        DisplayUtils.updateNavigationLayout(this, isNavigationBarShown(), isNavigationVisible);
    }

    /**
     * Landscape plays the fade animator built with false, portrait the default one;
     * updateFishTabVisibility then makes the layout visible and activates a tab.
     */
    protected void updateFishEyeLayoutVisibility() {
        if (isLandscape()) {
            ViewUtils.playAnimator(AnimationUtil.createFadeAnimator(this, false), fishEyeLayout);
        } else {
            ViewUtils.playAnimator(AnimationUtil.createFadeAnimator(this), fishEyeLayout);
        }
        updateFishTabVisibility();
    }

    /**
     * Modes 0, 7 and 8 share the original-image title; 5 and any unlisted mode give an empty
     * string.
     */
    protected String getFeatureTitle(int mode) {
        switch (mode) {
            case 0:
            case 7:
            case 8:
                return applicationContext.getResources().getString(R.string.preview_feature_origin_image);
            case 1:
                return applicationContext.getResources().getString(R.string.preview_feature_panorama_360);
            case 2:
                return applicationContext.getResources().getString(R.string.preview_feature_panorama_180);
            case 3:
                return applicationContext.getResources().getString(R.string.preview_feature_cylinder);
            case 4:
                return applicationContext.getResources().getString(R.string.preview_feature_panorama_stretching);
            case 6:
                return applicationContext.getResources().getString(R.string.preview_feature_four_screen);
            default: {
                return "";
            }
        }
    }

    /**
     * Null views are skipped, so callers may pass views that a layout lacks.
     */
    protected void setViewsInList(boolean isTop, View... array) {
        List<View> viewsList = isTop ? topViews : bottomViews;
        for (View v : array) {
            if (v != null) {
                viewsList.add(v);
            }
        }
    }

    /**
     * The first view stands for the whole group; an empty list counts as hidden.
     */
    protected boolean isTopViewsVisible() {
        return topViews.size() > 0 && topViews.get(0).getVisibility() == View.VISIBLE;
    }

    protected boolean isBottomViewsVisible() {
        return bottomViews.size() > 0 && bottomViews.get(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Translates a fish-eye mode to the mode value passed to FishFragment.setMode: 1 and 3 give
     * 17, 2 gives 8, 4 gives 10, 6 gives 7, anything else gives 6.
     */
    public int getFishEyeModeFromTab(int fishEyeMode) {
        int displayMode = 6;
        switch (fishEyeMode) {
            case 1:
            case 3:
                displayMode = 17;
                break;
            case 2:
                displayMode = 8;
                break;
            case 4:
                displayMode = 10;
                break;
            case 6:
                displayMode = 7;
                break;
            default:
                break;
        }
        return displayMode;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return DisplayUtils.isOpaqueStatusBarRequired(this);
    }

    /**
     * Reads the system setting "navigationbar_is_min": 0 means shown, a missing setting (-1, or
     * any API below 17) falls back to DisplayUtils.hasNavigationBar, and any other value means
     * hidden.
     */
    protected boolean isNavigationBarShown() {
        int isNavShow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isNavShow = Settings.System.getInt(getContentResolver(), "navigationbar_is_min", -1);
        } else {
            isNavShow = -1;
        }
        return isNavShow == 0 || (isNavShow == -1 && DisplayUtils.hasNavigationBar(this));
    }

    /**
     * Read from the current configuration each time, so it already holds the new orientation in
     * onConfigurationChanged.
     */
    protected boolean isLandscape() {
        return DisplayUtils.isLandscape(this);
    }

    /**
     * Rebuilds both arrays with every flag false, so updateFishTabs starts from a clean state each
     * time.
     */
    protected void initFishModes() {
        // top install
        fishTopModes[0] = new IndexFlagPair(7, false);
        fishTopModes[1] = new IndexFlagPair(6, false);
        fishTopModes[2] = new IndexFlagPair(2, false);
        fishTopModes[3] = new IndexFlagPair(3, false);
        // wall install
        fishWallModes[0] = new IndexFlagPair(8, false);
        fishWallModes[1] = new IndexFlagPair(4, false);
    }

    /**
     * Maps device top-mount mode codes to display modes: 1 and 3 both give 3, 2 gives 2, 4 gives
     * 6, anything else 7. For example [1, 2, 4, 9] becomes [3, 2, 6, 7].
     */
    protected List<Integer> mapToFishDisplayModes(List<Integer> supportedModes) {
        List<Integer> fishDisplayModes = new ArrayList<>();
        for (int i = 0; i < supportedModes.size(); i++) {
            int displayMode = 7;
            switch (supportedModes.get(i)) {
                case 1:
                    displayMode = 3;
                    break;
                case 2:
                    displayMode = 2;
                    break;
                case 3:
                    displayMode = 3;
                    break;
                case 4:
                    displayMode = 6;
                    break;
                default:
                    break;
            }
            fishDisplayModes.add(displayMode);
        }
        return fishDisplayModes;
    }

    /**
     * Maps device wall-mount mode codes: 1 gives 4, 2 gives 5, anything else 8, e.g. [2, 0]
     * becomes [5, 8].
     */
    protected List<Integer> mapToDisplayModes(List<Integer> supportedModes) {
        List<Integer> fishDisplayModes = new ArrayList<>();
        for (int i = 0; i < supportedModes.size(); i++) {
            int displayMode = 8;
            switch (supportedModes.get(i)) {
                case 1:
                    displayMode = 4;
                    break;
                case 2:
                    displayMode = 5;
                    break;
                default:
                    break;
            }
            fishDisplayModes.add(displayMode);
        }
        return fishDisplayModes;
    }

    protected void updateIndicatorText() {
        Logger.info(TAG, "updateIndicatorIfNeeded");
        // The int addition runs before the string join, so currentPage 2 with 5 pages shows "3 /
        // 5".
        ViewUtils.setText(indicatorTextView, currentPage + 1 + " / " + videoPagerAdapter.getPageCount());
    }

    /**
     * Toggles every top view together; in landscape this only happens when optionMode is 0. When
     * they end up shown in landscape the page indicator is refreshed, and the three-second auto
     * hide is restarted in every case.
     */
    protected void updateTopViews() {
        View[] topViewArray = toViewArray(topViews);
        if ((topViewArray.length > 0) && ((optionMode == 0) || !isLandscape())) {
            ViewUtils.setVisibility(isTopViewsVisible() ? View.GONE : View.VISIBLE, topViewArray);
        }
        if (isLandscape() && isTopViewsVisible()) {
            updateIndicatorText();
        }
        scheduleHideTabs();
    }

    /**
     * Portrait only. Toggles the bottom views using the first one's visibility: hiding happens
     * only in single-window mode and also hides a fisheye cell's OSD; showing resets the fisheye
     * state, re-enables it for a fisheye cell, forces hiddenViews gone and restores the title bar
     * background.
     */
    protected void updateFishToolbarState() {
        if (isLandscape()) {
            return;
        }
        View[] bottomViewArray = toViewArray(bottomViews);
        VideoCellView focusedCell = videoPagerAdapter.getCell(getCellIndexForWindow(getSelectedWindow()));
        VMSAppConstants.PlayerAllStatus playerStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
        if (bottomViewArray.length > 0) {
            if (isBottomViewsVisible()) {
                if (isSingleWindow) {
                    ViewUtils.setVisibility(View.GONE, bottomViewArray);
                    if ((focusedCell != null) && (windowController.isDeviceSupportFisheye(getSelectedWindow()))) {
                        focusedCell.setOsdVisibility(false, playerStatus.playerStatus);
                    }
                    titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            } else {
                ViewUtils.setVisibility(View.VISIBLE, bottomViewArray);
                onFisheyeStateChanged(false);
                if ((focusedCell != null) && (windowController.isDeviceSupportFisheye(getSelectedWindow()))) {
                    focusedCell.setOsdVisibility(true, playerStatus.playerStatus);
                    onFisheyeStateChanged(true);
                }
                for (View v : hiddenViews) {
                    ViewUtils.setVisibility(View.GONE, v);
                }
                titleBar.setBackground(getResources().getDrawable(R.drawable.background_title_bar_light));
            }
        }
    }

    /**
     * Whether this screen shows the live preview. The screens built on this class play recordings
     * back, so it is false.
     */
    protected boolean isPreviewScreen() {
        return false;
    }

    /**
     * Shows the selected window with the display mode and parameters stored in a fish-eye preset.
     */
    public void setDisplayParamsFromPreset(PresetBean preset) {
        windowController.setDisplayParams(getSelectedWindow(), preset.getmDisplayMode(), preset.getmDisplayParams());
    }

    /**
     * Tags the log with Playback, Preview or Else depending on the subclass and isPreviewScreen.
     */
    protected void logDebug(String message) {
        if (this instanceof PlaybackActivity) {
            Logger.info(TAG + "::Playback", message);
        } else if (isPreviewScreen()) {
            Logger.info(TAG + "::Preview", message);
        } else {
            Logger.info(TAG + "::Else", message);
        }
    }

    /**
     * Walks every cell index across all pages and keeps those on pageIndex; with 4 cells per page
     * and pageIndex 1 that is cells 4 to 7. Each cell gets the window's non-global status first,
     * then the global one.
     */
    protected void refreshCellStatus(int pageIndex) {
        int cellCount = videoPagerAdapter.getPageCount() * videoPagerAdapter.getCellsPerPage();
        for (int i = 0; i < cellCount; i++) {
            if (i / videoPagerAdapter.getCellsPerPage() == pageIndex && videoPagerAdapter.getCell(i) != null) {
                int windowIndex = getWindowIndexForCell(i);
                boolean workingFlag = windowController.isWindowOccupied(windowIndex);
                VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
                videoPagerAdapter.getCell(i).updateChannelStatus(false, workingFlag, status);
                VMSAppConstants.PlayerAllStatus status2 = windowController.getPlayerStatus(windowIndex, true);
                videoPagerAdapter.getCell(i).updateChannelStatus(true, workingFlag, status2);
            }
        }
    }

    /**
     * Dispatches on the snapshot extra: 3 and 4 go to their hooks, 1 and 5 to handleSnapshotSaved,
     * 2 is ignored, and any other value (0, for instance) registers the file with the media
     * scanner and shows its thumbnail.
     */
    protected void handleSnapshotResult(String snapShotUri, long extraInfo, int reason) {
        logDebug("lastSnapshotUri = " + snapShotUri);
        logDebug("snapshot extrainfo = " + extraInfo);
        if (extraInfo == 3) {
            handleSnapshotTypeThree(snapShotUri, reason);
        } else if (extraInfo == 4) {
            handleSnapshotTypeFour(snapShotUri, reason);
        } else if (extraInfo == 1 || extraInfo == 5) {
            handleSnapshotSaved(snapShotUri);
        } else if (extraInfo == 2) {
            return;
        } else {
            File file = new File(snapShotUri);
            VMSApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            loadThumbnail(snapShotUri);
        }
    }

    /**
     * Acts only when recording has stopped (recordStatus 0). Reason 0 is a saved file that is
     * scanned and shown as a thumbnail; 1 to 4 each show their own toast, and any other reason
     * shows the unknown-failure toast.
     */
    protected void handleRecordResult(int windowIndex, VMSAppConstants.PlayerAllStatus status) {
        if (status.recordStatus == 0) {
            logDebug("Record finished " + status.recordFinishReason);
            switch (status.recordFinishReason) {
                case 0:
                    logDebug("lastRecordUri = " + status.recordUrl);
                    File file = new File(status.recordUrl);
                    VMSApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    loadThumbnail(status.recordUrl);
                    return;
                case 1:
                    showTipsToast(getString(R.string.record_failure_time_short));
                    return;
                case 2:
                    showTipsToast(getString(R.string.record_failure_disk_full));
                    return;
                case 3:
                    showTipsToast(getString(R.string.record_failure_ok_with_disk_full));
                    return;
                case 4:
                    showTipsToast(getString(R.string.record_failure_h265));
                    return;
                default:
                    showTipsToast(getString(R.string.record_failure_unknown));
            }
        }
    }

    /**
     * When an opaque status bar is required, content starts below it and needs no margin;
     * otherwise the status bar height is added. The casts require these views to sit in a
     * ConstraintLayout.
     */
    protected void updateTopMargins() {
        int paddingStatus;
        if (shouldUseLightStatusBar()) {
            paddingStatus = 0;
        } else {
            paddingStatus = DisplayUtils.getStatusBarHeight(this);
        }
        ((ConstraintLayout.LayoutParams) titleBar.getLayoutParams()).topMargin = paddingStatus;
        titleBar.requestLayout();
        if (topBarView != null) {
            ((ConstraintLayout.LayoutParams) topBarView.getLayoutParams()).topMargin = paddingStatus;
            topBarView.requestLayout();
        }
        View settingGuide = guideSettingView;
        if (settingGuide != null) {
            ImageView settingIcon = settingGuide.findViewById(R.id.preview_guide_setting_icon_iv);
            if (settingIcon != null) {
                ((ConstraintLayout.LayoutParams) settingIcon.getLayoutParams()).topMargin = paddingStatus;
                settingIcon.requestLayout();
            }
        }
    }

    /**
     * Extensions are compared in lower case with Locale.ENGLISH so that ".JPG" matches whatever
     * the device locale is. Images are shown directly; any other file is treated as video, whose
     * cached thumbnail is shown if the cache returns a non-empty path, otherwise a download is
     * requested and finished in AppEventReceiver using thumbUri.
     */
    protected void loadThumbnail(String imagePath) {
        if (imagePath.toLowerCase(Locale.ENGLISH).endsWith(".jpg") ||
                imagePath.toLowerCase(Locale.ENGLISH).endsWith(".jpeg") ||
                imagePath.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
            showSnapshotImage(false, imagePath);
        } else {
            thumbUri = imagePath;
            String cachedThumb = appContext.downloaderGetCachedVideoThumb(imagePath);
            if (!cachedThumb.equals("")) {
                showSnapshotImage(true, cachedThumb);
            } else {
                thumbRequestId = appContext.downloaderReqLoadThumb(imagePath, 0);
            }
        }
    }

    protected void showSnapshotImage(boolean isVideo, String imagePath) {
        // Fisheye pictures keep their proportions with FIT_CENTER; others are stretched to fill
        // with FIT_XY.
        snapshotImageView.setScaleType(windowController.isDeviceSupportFisheye(getSelectedWindow()) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        snapshotImageView.setVisibility(View.VISIBLE);
        ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
        ImageOptions options = new ImageOptions();
        options.setCenterCrop(true);
        imageLoader.load(this, imagePath, snapshotImageView, options);
        // The record icon marks a video thumbnail and is hidden for still images.
        ViewUtils.setVisibility(isVideo ? View.VISIBLE : View.GONE, findViewById(R.id.snapshot_record_icon_iv));
        scheduleHideToolbar();
    }

    /**
     * Playing starts the thumb animation and shows the play icon; otherwise the animation is
     * cancelled and the pause icon shown.
     */
    protected void setIndicatorVisible(boolean isPlayBackingVideo) {
        if (isPlayBackingVideo) {
            ViewUtils.startAnimator(thumbAnimator);
            playIconView.setVisibility(View.VISIBLE);
            pauseIconView.setVisibility(View.GONE);
            return;
        }
        ViewUtils.cancelAnimators(thumbAnimator);
        playIconView.setVisibility(View.GONE);
        pauseIconView.setVisibility(View.VISIBLE);
    }

    protected void scheduleHideTabs() {
        // Removing first keeps at most one pending hide, so each call restarts the three-second
        // delay.
        mainHandler.removeCallbacks(hideTabRunnable);
        mainHandler.postDelayed(hideTabRunnable, 3000L);
    }

    protected void scheduleHideToolbar() {
        // Same restart pattern as scheduleHideTabs, with a two-second delay.
        mainHandler.removeCallbacks(hideToolbarRunnable);
        mainHandler.postDelayed(hideToolbarRunnable, 2000L);
    }

    protected void hideGuideView(String key, boolean saveCache, View... views) {
        ViewUtils.setVisibility(View.GONE, views);
        // Storing false makes later showGuideView calls with the same key show nothing.
        if (saveCache) {
            AppSettings.putBoolean(this, key, false);
        }
    }

    protected void showGuideView(String key, View... views) {
        // Defaults to true, so a guide appears until hideGuideView stores false for its key.
        boolean isShow = AppSettings.getBoolean(this, key, true);
        if (isShow) {
            ViewUtils.setVisibility(View.VISIBLE, views);
        }
    }

    /**
     * Looks at the four windows of the current page in a 2 by 2 grid and points the add-device
     * guide at the first free one: position 0 or 2 uses the left guideline (0.25), 1 or 3 the
     * right one (0.75), and 2 or 3 move down by one cell height. Returns false in single-window
     * mode or when all four are occupied.
     */
    protected boolean showAddDeviceGuideIfNeeded() {
        // Find the first free window of the current page and place the "add device" guide over it.
        if (isSingleWindow) {
            return false;
        }
        int freePosition = -1;
        for (int i = currentPage * 4; i < ((currentPage * 4) + 4); i++) {
            if (!windowController.isWindowOccupied(i)) {
                freePosition = i % 4;
                break;
            }
        }
        if (freePosition == -1) {
            return false;
        }

        // Vertical guideline percent for the left column; changed to 0.75 below for the right
        // column.
        float percent = 0.25f;
        float baseMargin;
        float iconHeight;
        if (isLandscape()) {
            // heightPixels / 4 is integer division, done before the float conversion.
            baseMargin = DisplayUtils.getDisplayMetrics(this).heightPixels / 4;
            iconHeight = getResources().getDimension(R.dimen.preview_add_device_icon_height);
        } else {
            // Portrait row one starts half a cell above mid-width: with a 1080 px width, 540 - 540
            // * 0.5625 / 2 = 388.125, then the icon height is added.
            baseMargin = DisplayUtils.getDisplayMetrics(this).widthPixels / 2
                    - DisplayUtils.getDisplayMetrics(this).widthPixels / 2 * 0.5625F / 2.0F;
            iconHeight = getResources().getDimension(R.dimen.preview_add_device_icon_height);
        }
        int topMargin = (int) (baseMargin + iconHeight);

        switch (freePosition) {
            case 0:
                break;
            case 1:
                percent = 0.75f;
                break;
            case 2:
                // One 16:9 cell height at half the screen width moves the guide to row two, e.g.
                // 540 * 0.5625 = 303.75 px, truncated with the rest when cast.
                topMargin = (int) (topMargin + DisplayUtils.getDisplayMetrics(this).widthPixels / 2 * 0.5625F);
                break;
            case 3:
                topMargin = (int) (topMargin + DisplayUtils.getDisplayMetrics(this).widthPixels / 2 * 0.5625F);
                percent = 0.75f;
                break;
            default:
                break;
        }
        // Changes the guideline through a cloned ConstraintSet because guideline percents are set
        // on a set and applied to the layout.
        ConstraintLayout guideView = findViewById(R.id.preview_guide_add_device_shadow_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(guideView);
        set.setGuidelinePercent(R.id.preview_guide_add_device_vertical_guide_line, percent);
        set.applyTo(guideView);

        View addDeviceLayoutView = findViewById(R.id.preview_guide_add_device_layout);
        if (addDeviceLayoutView != null) {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) addDeviceLayoutView.getLayoutParams();
            params.topMargin = topMargin;
            addDeviceLayoutView.setLayoutParams(params);
        }
        return true;
    }

    protected void clearTopViews() {
        topViews.clear();
    }

    protected void clearBottomViews() {
        bottomViews.clear();
    }

    /**
     * Only landscape gathers top views; in portrait the list stays empty, so updateTopViews
     * toggles nothing there. The indicator layout is added only when pages can change.
     */
    protected void initTopViews() {
        clearTopViews();
        if (isLandscape()) {
            setViewsInList(true, titleBar, tabBarView, tabBarContainerView, tabIconRowView, indicatorTextView);
            if (!videoConfig.isLockInSinglePage()) {
                setViewsInList(true, findViewById(R.id.video_indicator_layout));
            }
            setViewsInList(true, motorTabLayoutView);
        }
    }

    protected VMSAppEvent.AppEventHandler getAppEventHandler() {
        return appEventReceiver;
    }

    protected int getSelectedWindow() {
        return windowController.getSelectedWindow();
    }

    /**
     * Slot 4 is the desk tab, 2 the top tab and 3 the wall tab, matching the tab numbers used by
     * getTabFragmentTag and setFishInstallStyle.
     */
    protected void bindFishTabViews() {
        if (fishTabs != null) {
            ViewGroup view = fishEyeLayout;
            if (view != null) {
                fishTabs[4] = new PreviewTabHolder(
                        (TextView) view.findViewById(R.id.fish_tab_desk_tv),
                        (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_desk_underline_iv));

                fishTabs[2] = new PreviewTabHolder(
                        (TextView) fishEyeLayout.findViewById(R.id.fish_tab_top_tv),
                        (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_top_underline_iv));

                fishTabs[3] = new PreviewTabHolder(
                        (TextView) fishEyeLayout.findViewById(R.id.fish_tab_wall_tv),
                        (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_wall_underline_iv));

                fishEyeLayout.setOnClickedListener(this);
            }
        }
    }

    /**
     * Install style stored per device id of the selected window; adding 2 (getWindowOffsetNext)
     * turns it into a tab number.
     */
    protected int getFishEyeInstallStyle() {
        return appContext.AppConfigGetFishEyeIPCInstallStyle(windowController.getDeviceId(getSelectedWindow()));
    }

    /**
     * Landscape uses the dark icon set and portrait the fish set; the disabled icon follows the
     * current window count.
     */
    protected void updateTabBarIcons() {
        boolean isMultiWindow = !isSingleWindow;
        if (isLandscape()) {
            VmsUtils.setViewStates(true, isMultiWindow,
                    new int[]{isMultiWindow ? R.drawable.tabbar_fourscreen_dark_dis : R.drawable.tabbar_onescreen_dark_dis},
                    new int[]{R.drawable.selector_tabbar_onescreen_dark},
                    new int[]{R.drawable.selector_tabbar_fourscreen_dark}, switchWindowCheckBox);
        } else {
            VmsUtils.setViewStates(true, isMultiWindow,
                    new int[]{isMultiWindow ? R.drawable.tabbar_fourscreen_fish_dis : R.drawable.tabbar_onescreen_fish_dis},
                    new int[]{R.drawable.selector_tabbar_onescreen_fish},
                    new int[]{R.drawable.selector_tabbar_fourscreen_fish}, switchWindowCheckBox);
        }
    }

    /**
     * Only the landscape layout shows the window count text.
     */
    protected void updateWindowNumText(boolean isSingle) {
        if (isLandscape()) {
            windowNumTextView.setText(isSingle ? getResources().getString(R.string.preview_single_window) :
                    getResources().getString(R.string.preview_four_window));
        }
    }

    /**
     * Tab 2 updates the top-mounted fragment and tabs 3 and 4 the wall-mounted one, each
     * translating fishMode through getFishEyeModeFromTab; any other tab does nothing.
     */
    protected void updateFishFragmentState(int windowIndex, int playerStatus, int fishMode, boolean isCruising) {
        FishFragment fishFragment;
        switch (currentTabIndex) {
            case 2:
                fishFragment = (FishTopMountedFragment) getSupportFragmentManager().findFragmentByTag(FishTopMountedFragment.TAG);
                if (fishFragment != null) {
                    fishFragment.setMode(getFishEyeModeFromTab(fishMode));
                }
                return;
            case 3:
            case 4:
                fishFragment = (FishWallMountedFragment) getSupportFragmentManager().findFragmentByTag(FishWallMountedFragment.TAG);
                if (fishFragment != null) {
                    fishFragment.setMode(getFishEyeModeFromTab(fishMode));
                }
                return;
            default:
        }
    }

    /**
     * Landscape and portrait use different slide animators; afterwards the layout is set to GONE
     * and setActiveTab(-1) clears the tab selection and removes the tab fragments.
     */
    protected void hideFishEyeLayout() {
        if (isLandscape()) {
            ViewUtils.playAnimator(AnimationUtil.createSlideInAnimator(this, true), fishEyeLayout);
        } else {
            ViewUtils.playAnimator(AnimationUtil.createSlideOutAnimator(this), fishEyeLayout);
        }
        ViewUtils.setVisibility(View.GONE, fishEyeLayout);
        setActiveTab(-1, false);
    }

    /**
     * Does nothing without a pager. Installs the page and touch listeners before setVideoGridSpec,
     * since that call attaches the adapter and moves to a page.
     */
    protected void setupVideoPager(int cellCount, int rowCount, int columnCount) {
        if (videoPager == null) {
            return;
        }
        if (videoViews == null) {
            videoViews = new TPTextureVideoView[64];
        }
        videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                logDebug("###onPageSelected, position = " + index);
                // Page changes caused by a grid switch are ignored so they cannot start players or
                // change selection.
                if (isSwitchingGrid) {
                    logDebug("###ignore pageSelected when 1-4 switch");
                    return;
                }
                int oldPageIndex = currentPage;
                currentPage = index;
                int[] windowIndexes = getCurrentPageWindowIndexes();
                // Leaving a page sends operation 139 to the selected window in optionMode 1, stops
                // the motor in optionMode 2, and collapses the tab panel.
                if (oldPageIndex != index) {
                    if (1 == optionMode) {
                        windowController.doOperation(new int[]{getSelectedWindow()}, 139);
                    }
                    if (2 == optionMode) {
                        VMSDeviceListContext deviceListContext = getDeviceListContext();
                        deviceListContext.devReqMotorStop(windowController.getDeviceId(getSelectedWindow()));
                    }
                    onTabEnterAnimation(0);
                }
                // In shared single-window playing each page is a channel, so a swipe plays the
                // neighbouring device instead of changing foreground windows: swiping back passes
                // 1, forward passes 0.
                if (isSingleWindow && oldPageIndex != index && isMultiWindowPlaying()) {
                    logDebug("### onPageSelected: lastPasition = " + oldPageIndex + ", currentPosition = " + index);
                    if (oldPageIndex > index) {
                        windowController.playNewDevice(1, getSelectedWindow(), shareInfoId);
                    } else if (oldPageIndex < index) {
                        windowController.playNewDevice(0, getSelectedWindow(), shareInfoId);
                    }
                    onTabStateChanged();
                } else {
                    // Otherwise the current page's windows become the foreground windows, if
                    // multi-window shared playing is on or shouldShowTopBar allows it.
                    if (!isSingleWindow && isMultiWindowPlaying()) {
                        windowController.setForeground(windowIndexes, playbackTime);
                    } else if (shouldShowTopBar()) {
                        windowController.setForeground(windowIndexes, playbackTime);
                    }
                }

                if (!isSingleWindow && showAddDeviceGuideIfNeeded()) {
                    showGuideView("spk_preview_add_device_guide", addDeviceGuideView);
                }
                if (isTopViewsVisible()) {
                    scheduleHideTabs();
                } else if (!isLandscape()) {
                    updateTopViews();
                }
                updateIndicatorText();
                refreshCoverBitmaps(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes the pages on both sides of the current one so a page swiped into view
                // already shows the latest player state; indexes outside 0 to pageCount-1 are
                // skipped.
                int prePagePosition = videoPager.getCurrentItem() - 1;
                int nextPagePosition = videoPager.getCurrentItem() + 1;
                if (prePagePosition >= 0) {
                    refreshCellStatus(prePagePosition);
                }
                if (nextPagePosition < videoPagerAdapter.getPageCount()) {
                    refreshCellStatus(nextPagePosition);
                }
            }
        });
        videoPager.setIInterceptTouchListener(new VideoPager.TouchInterceptListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent event) {
                // Returning false leaves the touch to the cell instead of the pager.
                VMSAppConstants.PlayerAllStatus playerAllStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
                if (isSingleWindow) {
                    int playStatus = playerAllStatus.playerStatus;
                    if (playStatus == 2 || playStatus == 3) {
                        // The cell handles touches itself while a fisheye or zoomed video plays
                        if (windowController.isDeviceSupportFisheye(getSelectedWindow())
                                || playerAllStatus.zoomStatus != 0) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean canPanLeft() {
                VMSAppConstants.PlayerAllStatus playerAllStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
                return playerAllStatus.fishEyeMode == 0 && playerAllStatus.zoomStatus == 2;
            }

            @Override
            public boolean canPanRight() {
                VMSAppConstants.PlayerAllStatus playerAllStatus = windowController.getPlayerStatus(getSelectedWindow(), false);
                return playerAllStatus.fishEyeMode == 0 && playerAllStatus.zoomStatus == 3;
            }
        });
        setVideoGridSpec(cellCount, rowCount, columnCount);
        int screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;
    }

    /**
     * Switching to a grid of more than one cell sends operation 17 to the selected window unless
     * it is a fisheye device. The adapter is built or resized inside the isSwitchingGrid span,
     * then the pager moves to the page holding the selected window and that cell takes focus.
     */
    protected void setVideoGridSpec(int cellcount, int row, int col) {
        if ((getSelectedWindow() >= 0) && ((row * col) > 1) && !(windowController.isDeviceSupportFisheye(getSelectedWindow()))) {
            windowController.doOperation(new int[]{getSelectedWindow()}, 17);
        }
        if (row == 1 && col == 1) {
            isSingleWindow = true;
        } else {
            isSingleWindow = false;
        }
        isSwitchingGrid = true;
        logDebug("###setVideoGridSpec, cellCount" + cellcount + ", rowCount = " + row + ", columnCount = " + col);
        if (videoPagerAdapter == null) {
            logDebug("###VideoPagerAdapter is null, so create it");
            videoPagerAdapter = new VideoPagerAdapter(applicationContext, row, col, cellcount, this, this);
        } else {
            logDebug("###VideoPagerAdapter is not null, so just change it");
            videoPagerAdapter.changeRowAndColumn(row, col, cellcount);
        }
        isSwitchingGrid = false;

        if (videoPager.getAdapter() == null) {
            logDebug("###setVideoAdapter when init");
            videoPager.setAdapter(videoPagerAdapter);
        }
        // With 4 cells per page and window 6 selected, cell 6 gives page 6 / 4 = 1.
        int newCellIndex = getCellIndexForWindow(getSelectedWindow());
        // Marks the target cell while setCurrentItem runs so onFocusChange ignores focus landing
        // on other cells, then clears the mark.
        pendingCellIndex = newCellIndex;
        currentPage = newCellIndex / videoPagerAdapter.getCellsPerPage();
        logDebug("###page index when change adapter = " + currentPage + ", cellIndex = " + newCellIndex + ", windowIndex = " + getSelectedWindow());
        videoPager.setCurrentItem(currentPage, false);
        pendingCellIndex = -1;
        VideoCellView targetCellView = videoPagerAdapter.getCell(newCellIndex);
        if (targetCellView != null) {
            logDebug("###requestFocus for " + newCellIndex + " when setVideoGridSpec");
            targetCellView.requestFocus();
        }
        onFisheyeStateChanged(windowController.isDeviceSupportFisheye(getSelectedWindow()));
    }

    /**
     * Does nothing when the fish-eye mode is -1; otherwise moves to the next enabled mode of the
     * current mount type.
     */
    protected void switchToCurrentDisplayMode() {
        int currentMode = getFishEyeMode(getSelectedWindow());
        if (currentMode == -1) return;
        int target = getNextEnabledDisplayMode(currentMode);
        windowController.setDisplayMode(getSelectedWindow(), target);
    }

    /**
     * Looks after the current mode for the next enabled one and wraps to the start if none
     * follows. With top modes [7, 6, 2, 3] and only 7 and 2 enabled, mode 6 gives 2 and mode 2
     * wraps to 7. Returns -1 when the mode is absent or no other mode is enabled; the current mode
     * is never chosen.
     */
    protected int getNextEnabledDisplayMode(int mode) {
        IndexFlagPair[] modes = isFishTopMode() ? fishTopModes : fishWallModes;
        int current = -1, tailOfChosen = -1, headOfChosen = -1;
        for (int i = 0; i < modes.length; i++) {
            if (mode == modes[i].index) {
                current = i;
            }
            // The test fails on the iteration that sets current, since i equals current there.
            if ((current != -1) && i > current && modes[i].enabled) {
                tailOfChosen = i;
                headOfChosen = modes[i].index;
                break;
            }
        }
        // Wrap around to the first enabled mode before the current one
        if ((current != -1) && (tailOfChosen == -1)) {
            for (int i = 0; i < current; i++) {
                if (modes[i].enabled) {
                    headOfChosen = modes[i].index;
                    break;
                }
            }
        }
        return headOfChosen;
    }

    protected boolean isMultiWindowPlaying() {
        return shareInfoId > 0;
    }

    /**
     * Fish-eye modes 7, 6, 2, 1 and 3 count as top-mounted; any other mode picks the wall-mount
     * table.
     */
    protected boolean isFishTopMode() {
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindow(), false);
        int mode = status.fishEyeMode;
        return mode == 7 || mode == 6 || mode == 2 || mode == 1 || mode == 3;
    }

    public void doMotorOperation(int operation) {
        int[] cellIndexArr;
        cellIndexArr = new int[]{getSelectedWindow()};
        // Operation 42 carries the motor operation to the selected window only.
        windowController.doOperation(cellIndexArr, 42, operation, -1, -1L);
    }

    public void setFlag(boolean featureFlag) {

    }

    public void setSessionFlag(boolean pauseFlag) {
        isSessionPaused = pauseFlag;
    }

    /**
     * Removes, in one transaction, every fragment whose tag belongs to tabs 0 to 7.
     */
    protected void hideAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < 8; i++) {
            Fragment f = fragmentManager.findFragmentByTag(getTabFragmentTag(i));
            if (f != null) {
                transaction.remove(f);
            }
        }
        transaction.commit();
    }

    /**
     * Motor mode accepts only tabs 0, 1 and 5 and fish mode only 2, 3 and 4; other pairs log and
     * leave everything unchanged. A negative tab or one without a tag (such as 5) clears the
     * selection and removes all tab fragments instead.
     */
    public void setActiveTab(int tab, boolean selectMotorMode) {
        String tag = getTabFragmentTag(tab);
        if (tab >= 0 && !TextUtils.isEmpty(tag)) {
            if ((selectMotorMode && tab != 0 && tab != 1 && tab != 5)
                    || (!selectMotorMode && tab != 2 && tab != 3 && tab != 4)) {
                Logger.warn(TAG, "Invalid set active tab " + tab + " , tab type is motor: " + selectMotorMode);
                return;
            }
            if (currentTabIndex != -1) {
                fishTabs[currentTabIndex].updateSelection(false, VideoPreviewBaseActivity.this);
            }
            fishTabs[tab].updateSelection(true, VideoPreviewBaseActivity.this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            String replacedFragmentTag = getTabFragmentTag(currentTabIndex);
            // A fresh fragment is always created; it is added only when neither the target tag nor
            // the current tab's tag is known, otherwise it replaces whatever the container holds.
            if (selectMotorMode) {
                if ((fragment == null) && (replacedFragmentTag == null)) {
                    transaction.add(R.id.preview_motor_fragment_container, createTabFragment(tab), tag);
                } else {
                    transaction.replace(R.id.preview_motor_fragment_container, createTabFragment(tab), tag);
                }
            } else if ((fragment == null) && (replacedFragmentTag == null)) {
                transaction.add(R.id.fish_fragment_container, createTabFragment(tab), tag);
            } else {
                transaction.replace(R.id.fish_fragment_container, createTabFragment(tab), tag);
            }
            transaction.commit();
            currentTabIndex = tab;
            return;
        }
        Logger.warn(TAG, "Invalid set active tab " + tab + " , current mode is " + currentTabIndex);
        if (currentTabIndex >= 0) {
            fishTabs[currentTabIndex].updateSelection(false, VideoPreviewBaseActivity.this);
        }
        hideAllFragments();
        currentTabIndex = tab;
    }

    /**
     * Tabs 3 and 4 share the wall-mounted fragment; tab 5 and any unlisted tab have no tag and
     * give null.
     */
    protected String getTabFragmentTag(int tab) {
        switch (tab) {
            case 0:
                return PreviewCloudFragment.TAG;
            case 1:
                return PreviewPresetFragment.TAG;
            case 2:
                return FishTopMountedFragment.TAG;
            case 3:
            case 4:
                return FishWallMountedFragment.TAG;
            case 6:
                return PreviewOrganizationTreeFragment.Companion.getTag();
            case 7:
                return PreviewSearchResultFragment.Companion.getTAG();
            default:
        }
        return null;
    }

    /**
     * Fish fragments get the selected window's current mode and the shared mode arrays, so
     * enabling flags set by updateFishTabs show up in them. The factory methods below return null
     * in this class.
     */
    protected Fragment createTabFragment(int tab) {
        int mode = getFishEyeMode(getSelectedWindow());
        switch (tab) {
            case 0:
                return createPreviewCloudFragment();
            case 1:
                return createPreviewPresetFragment();
            case 2:
                FishTopMountedFragment topFragment = FishTopMountedFragment.newInstance(mode, fishTopModes);
                topFragment.setListener(this);
                return topFragment;
            case 3:
            case 4:
                FishWallMountedFragment wallFragment = FishWallMountedFragment.newInstance(mode, fishWallModes);
                wallFragment.setListener(this);
                return wallFragment;
            case 6:
                return createOrganizationTreeFragment();
            case 7:
                return createSearchResultFragment();
            default:
        }
        return null;
    }

    protected PreviewCloudFragment createPreviewCloudFragment() {
        return null;
    }

    protected PreviewSearchResultFragment createSearchResultFragment() {
        return null;
    }

    protected PreviewOrganizationTreeFragment createOrganizationTreeFragment() {
        return null;
    }

    protected PreviewPresetFragment createPreviewPresetFragment() {
        return null;
    }

    /**
     * Places the fragment in the full-frame container rather than the motor or fish container used
     * by setActiveTab.
     */
    public void showFishFragment(int tab) {
        String tag = getTabFragmentTag(tab);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            transaction.add(R.id.preview_framelayout_fragment, createTabFragment(tab), tag);
        } else {
            transaction.replace(R.id.preview_framelayout_fragment, createTabFragment(tab), tag);
        }
        transaction.commit();
    }

    protected Calendar getCalendarNow() {
        return VmsUtils.getGmt8Calendar();
    }

    @Override
    public boolean isTimeLimitEnabled() {
        // Countdown listeners are attached in onCellCreated only when this is true.
        return isPreviewScreen() || this instanceof PlaybackActivity;
    }

    /**
     * An opaque status bar is always black; otherwise the given color is used.
     */
    protected void setStatusBarColor(int defaultId) {
        com.gyf.barlibrary.ImmersionBar statusBar = this.immersionBar;
        boolean lightStatusBar = shouldUseLightStatusBar();
        int color = R.color.black;
        if (!lightStatusBar) {
            color = defaultId;
        }
        statusBar.statusBarColor(color);
        statusBar.init();
    }

    /**
     * Showing hides the top views if they are visible and, in portrait, hides the title bar with
     * INVISIBLE so its space stays reserved. Hiding restores the title bar through post, so it
     * becomes visible on a later pass of the message loop rather than at once.
     */
    protected void setToolbarVisible(boolean visible) {
        if (visible) {
            if (isTopViewsVisible()) {
                updateTopViews();
            }
            if (!isLandscape()) {
                ViewUtils.setVisibility(View.INVISIBLE, titleBar);
                setStatusBarColor(R.color.transparent);
            }
            ViewUtils.setVisibility(View.VISIBLE, topBarView);
        } else {
            ViewUtils.setVisibility(View.INVISIBLE, topBarView);
            if (!isLandscape()) {
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setVisibility(View.VISIBLE, titleBar);
                    }
                });
                setStatusBarColor(R.color.black_40);
            }
        }
    }

    /**
     * Resets both tables and then enables each entry whose mode the device reports. For example
     * device top modes [2, 4] map to [2, 6], enabling entries 2 and 1 of fishTopModes.
     */
    protected void updateFishTabs() {
        initFishModes();
        List<Integer> topModes = mapToFishDisplayModes(windowController.getFishEyeDeviceTopDisplayMode(getSelectedWindow()));
        for (int i = 0; i < fishTopModes.length; i++) {
            for (Integer mode : topModes) {
                if (mode == fishTopModes[i].index) {
                    fishTopModes[i].enabled = true;
                }
            }
        }
        List<Integer> wallModes = mapToDisplayModes(windowController.getFishEyeDeviceWallDisplayMode(getSelectedWindow()));
        for (int i = 0; i < fishWallModes.length; i++) {
            for (Integer mode : wallModes) {
                if (mode == fishWallModes[i].index) {
                    fishWallModes[i].enabled = true;
                }
            }
        }
    }

    public void setPlaybackFlag(boolean isPlaybackflag) {
        this.isPlaybackFlag = isPlaybackflag;
    }

    /**
     * Forces the fish layout and wall tab visible. Without a current tab the stored install style
     * picks one: style 0 gives tab 2, 1 gives tab 3, 2 gives tab 4, the reverse of the tab - 2
     * stored by setFishInstallStyle.
     */
    protected void updateFishTabVisibility() {
        ViewUtils.setVisibility(View.VISIBLE, fishEyeLayout);
        ViewUtils.setVisibility(View.VISIBLE, findViewById(R.id.fish_tab_wall_tv));
        if (currentTabIndex == -1) {
            // No tab chosen yet: use the tab of the cached install style
            setActiveTab(getWindowOffsetNext(getFishEyeInstallStyle()), false);
        } else {
            setActiveTab(currentTabIndex, false);
        }
    }

    protected int getWindowOffsetNext(int installStyle) {
        return installStyle + 2;
    }

    protected int getWindowOffsetPrev(int installStyle) {
        return installStyle - 2;
    }

    /**
     * Devices with media encryption get the newer help text unless retryMode is 30; all others get
     * the old-device text. The dialog offers a forgot-password link only if the device bean
     * supports verification-code password change.
     */
    private void showVideoAuthDialog(int retryMode) {
        DeviceBean deviceBean = getDeviceListContext().devGetDeviceBeanById(windowController.getDeviceId(getSelectedWindow()));
        String info;
        if (windowController.isDeviceSupportMediaEncrypt(getSelectedWindow())) {
            info = (retryMode == 30) ? getString(R.string.video_auth_dialog_help_for_old_device_text) : getString(R.string.video_auth_dialog_help_text);
        } else {
            info = getString(R.string.video_auth_dialog_help_for_old_device_text);
        }
        final CommonWithPicEditTextDialog confirm = CommonWithPicEditTextDialog.newInstance(
                getString(R.string.video_auth_dialog_title), true, false, 4, getString(R.string.video_auth_dialog_title), info,
                deviceBean.isSupportVerificationChangePwd());
        confirm.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                String password = confirm.getEditText().getText().toString();
                String deviceId = windowController.getDeviceId(getSelectedWindow());
                VMSDevice vmsDevice = getDeviceListContext().getDeviceFromRegionTree(deviceId);
                // Falls back to the user name "admin" when the device is not in the region tree.
                String userName = vmsDevice == null ? "admin" : vmsDevice.getUsername();
                authRequestId = getDeviceListContext().devReqAuthenticate(deviceId, userName, password);
                // A positive id means the request went out, so the dialog closes and a loading
                // view waits for AppEventReceiver; otherwise the dialog stays open for another
                // try.
                if (authRequestId > 0) {
                    dialog.dismiss();
                    showLoading2((String) null);
                }
            }
        }).setForgotPasswordListener(new CommonWithPicEditTextDialog.ForgotPasswordListener() {
            @Override
            public void onForgotPasswordClicked(CommonWithPicEditTextDialog dialog) {
                SettingModifyDevPwdByVerifyCodeActivity.start(VideoPreviewBaseActivity.this, windowController.getDeviceId(getSelectedWindow()));
                // Keeps the dialog so it can be reached after the password-change screen returns.
                authDialog = dialog;
            }
        }).show(getSupportFragmentManager(), TAG);
    }

    /**
     * Loads cover pictures once per page unless forced or in shared playing. In single-window mode
     * four pages form one group (page 6 is group 1), so swiping inside a group reloads nothing.
     * Playback mode covers cell 0 with the first device, shared single-window the selected
     * window's cell, and otherwise the four windows of the group.
     */
    protected void refreshCoverBitmaps(boolean forceRefresh) {
        final List<String> coverDeviceIds = new ArrayList<>();
        List<Integer> channelIds = new ArrayList<>();
        final List<Integer> cellIndexes = new ArrayList<>();
        int windowIndex = getSelectedWindow();
        int currentPageNum = isSingleWindow ? (currentPage / 4) : currentPage;
        if ((lastPage != currentPageNum) || forceRefresh || isMultiWindowPlaying()) {
            lastPage = currentPageNum;
        } else {
            return;
        }
        if (isPlaybackMode) {
            cellIndexes.add(0);
            coverDeviceIds.add(deviceIds[0]);
        } else if (isSingleWindow && isMultiWindowPlaying()) {
            int cellIndex = getCellIndexForWindow(windowIndex);
            cellIndexes.add(cellIndex);
            coverDeviceIds.add(windowController.getDeviceId(windowIndex));
            channelIds.add(windowController.getChannelId(windowIndex));
        } else {
            for (int i = currentPageNum * 4; i < (currentPageNum + 1) * 4; i++) {
                cellIndexes.add(i);
                coverDeviceIds.add(windowController.getDeviceId(i));
                int channelId = windowController.getChannelId(i);
                // Device type 0 is given channel -1 instead of its channel id.
                if (windowController.getDeviceType(i) == 0) {
                    channelId = -1;
                }
                channelIds.add(channelId);
            }
        }
        // Decoding runs on the single-thread executor; each 160 by 120 bitmap is stored under the
        // map lock and handed to its cell through post so the view is updated on the UI thread.
        // Cells not yet created get only the map entry and read it later through getCoverBitmap.
        VmsUtils.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (coverBitmaps) {
                    // The map is emptied first, so it only holds covers for the cells listed in
                    // this run.
                    coverBitmaps.clear();
                    for (int i = 0; i < coverDeviceIds.size(); i++) {
                        final String coverUri = getDeviceListContext().devGetCoverUri(coverDeviceIds.get(i));
                        if (!TextUtils.isEmpty(coverUri)) {
                            final Bitmap bitmap = BitmapUtils.decodeBitmap(coverUri, 160, 120);
                            coverBitmaps.put(cellIndexes.get(i), bitmap);
                            final VideoCellView cell = videoPagerAdapter.getCell(cellIndexes.get(i));
                            if (cell == null) {
                                continue;
                            }
                            cell.post(new Runnable() {
                                @Override
                                public void run() {
                                    cell.setCoverBitmap(bitmap);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same mode grouping as getFeatureTitle; the default state gives a selector icon,
     * otherwise the disabled one; an unknown mode gives 0.
     */
    protected int getTabIconResource(int tab, boolean isDefaultStatus) {
        int icon;
        switch (tab) {
            case 0:
            case 7:
            case 8:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_origin_image_dark
                        : R.drawable.title_bar_fish_origin_image_dark_dis;
                break;
            case 1:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_panorama_360_dark
                        : R.drawable.title_bar_fish_panorama_360_dark_dis;
                break;
            case 2:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_panorama_180_dark
                        : R.drawable.title_bar_fish_panorama_180_dark_dis;
                break;
            case 3:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_cylinder_dark
                        : R.drawable.title_bar_fish_cylinder_dark_dis;
                break;
            case 4:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_panorama_stretching_dark
                        : R.drawable.title_bar_fish_panorama_stretching_dark_dis;
                break;
            case 6:
                icon = isDefaultStatus ? R.drawable.selector_title_bar_fish_four_screen_dark
                        : R.drawable.title_bar_fish_four_screen_dark_dis;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * Action 0 sends motor operation 2 and action 2 sends operation 3; other actions send nothing.
     */
    private void handleTouchAction(int action) {
        if (action == 0)
            doMotorOperation(2);
        else if (action == 2)
            doMotorOperation(3);
    }

    protected int getFishEyeMode(int windowIndex) {
        return windowController.getPlayerStatus(windowIndex, false).fishEyeMode;
    }

    protected void onTabEnterAnimation(int unusedTabIndex) {

    }

    /**
     * Retry reopens the auth dialog with the finish-reason extra saved by onFinishReasonClick.
     */
    private void showDevicePwdErrorDialog() {
        final TipsDialog dialog = TipsDialog.newInstance(getString(R.string.setting_device_pwd_error), null, true, false);
        dialog.setButtonText(1, getString(R.string.common_cancel)).setButtonText(2, getString(R.string.common_retry))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog selectedDialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            showVideoAuthDialog(pwdErrorRetryMode);
                        }
                    }
                }).show(getSupportFragmentManager(), TAG);
    }

    @Override
    public int getInfoPosition() {
        return (int) getResources().getDimension(R.dimen.video_cell_view_record_and_audio_info_margin_bottom_single_window_portrait);
    }

    /**
     * Returns 1 only for a single non-fisheye window in portrait, the same test used by the aspect
     * ratio, transition name, top margin and scale mode callbacks.
     */
    @Override
    public int getCellState(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Bitmap getCoverBitmap(VideoCellView cover) {
        int cellIndex = videoPagerAdapter.indexOfCell(cover);
        // Locks the map because the background cover loader writes to it.
        synchronized (coverBitmaps) {
            if (coverBitmaps.containsKey(cellIndex)) {
                return coverBitmaps.get(cellIndex);
            }
        }
        return null;
    }

    @Override
    public float getAspectRatio(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            // 0.5625 is 9/16, a 16:9 cell; 0 is returned otherwise.
            return 0.5625F;
        }
        return 0.0F;
    }

    @Override
    public String getCoverTransitionName(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        // Fisheye windows get "1:1", a single portrait non-fisheye window "16:9", and anything
        // else null.
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return "16:9";
        } else if (windowController.isDeviceSupportFisheye(windowIndex)) {
            return "1:1";
        }
        return null;
    }

    @Override
    public int getCoverTopMargin(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            // Half the width times 2 is the full width, e.g. 1080 px for a 1080 px screen.
            return (int) (DisplayUtils.getScreenWidth(applicationContext) * 0.5F * 2.0F);
        }
        return 0;
    }

    @Override
    public int getScaleMode(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            // Negative half the screen width, e.g. -540 for a 1080 px screen; 0 in every other
            // case.
            return (int) (DisplayUtils.getScreenWidth(applicationContext) * 0.5F) * -1;
        }
        return 0;
    }

    @Override
    public boolean isMuteEnabled() {
        // Mute is disabled only when the config locks to one page and a single window is shown.
        return !videoConfig.isLockInSinglePage() || !isSingleWindow;
    }

    @Override
    public boolean isCellHighlighted(VideoCellView video) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(video));
        return windowController.isDeviceSupportFisheye(windowIndex);
    }

    @Override
    public boolean isCellInCurrentPage(VideoCellView videoCellView) {
        // With 4 cells per page, cell 9 is on page 2.
        return videoPagerAdapter.indexOfCell(videoCellView) / videoPagerAdapter.getCellsPerPage() == currentPage;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logDebug("onConfigurationChanged: isLand: " + isLandscape());
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the screen.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getFocusedIndex() {
        return getCellIndexForWindow(getSelectedWindow());
    }

    @Override
    public int getNoStreamTextRes() {
        return R.string.playback_no_record_current_day;
    }

    @Override
    public boolean isWindowAvailable() {
        // Cells may be used freely only when no shared multi-window playing is running.
        return !isMultiWindowPlaying();
    }

    /**
     * Display mode numbers below (1, 2, 3, 4, 6, 7, 8) are the same values getFeatureTitle and
     * getTabIconResource map to titles and icons.
     */
    @Override
    public void onFeaturePanorama360() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 1);
    }

    @Override
    public void onFeaturePanorama180() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 2);
    }

    @Override
    public void onFeatureCylinder() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 3);
    }

    @Override
    public void onFeaturePanoramaStretch() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 4);
    }

    @Override
    public void onFeatureFourScreen() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 6);
    }

    /**
     * Top-mounted uses display mode 7 and wall-mounted mode 8, the first entries of fishTopModes
     * and fishWallModes.
     */
    @Override
    public void onFeatureTopMounted() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 7);
    }

    @Override
    public void onFeatureWallMounted() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 8);
    }

    @Override
    public void onTopTabClick() {
        // Tabs 2, 3 and 4 are top, wall and desk; setFishInstallStyle ignores a click on the tab
        // that is already current.
        setFishInstallStyle(getSelectedWindow(), 2);
    }

    @Override
    public void onWallTabClick() {
        setFishInstallStyle(getSelectedWindow(), 3);
    }

    @Override
    public void onDeskTabClick() {
        setFishInstallStyle(getSelectedWindow(), 4);
    }

    @Override
    public void onCellRecycled(VideoCellView videoCellView) {
    }

    @Override
    public void onPackUpClick() {
        onTabEnterAnimation(0);
    }

    /**
     * Mixed sessions skip the account request; otherwise its reply, matched by accountRequestId,
     * stores the allowed preview time. The playback screen sends operation 1, a preview screen
     * operation 3, and both then send 139 to the cell's window.
     */
    @Override
    public void onRelayStart(VideoCellView videoCellView, boolean isCloudOrDeviceMix) {
        if (videoCellView == null) {
            return;
        }
        if (!isCloudOrDeviceMix) {
            accountRequestId = appContext.getAccountContext().reqGetCurrentAccountInfo(false);
        }
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        if (this instanceof PlaybackActivity) {
            windowController.doOperation(new int[]{windowIndex}, 1);
        } else if (isPreviewScreen()) {
            windowController.doOperation(new int[]{windowIndex}, 3);
        }
        windowController.doOperation(new int[]{windowIndex}, 139);
    }

    @Override
    public void onRelayTimeout(VideoCellView videoCellView) {
        if (videoCellView == null) {
            return;
        }
        // Sends the same 3 then 139 pair for every screen type.
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        windowController.doOperation(new int[]{windowIndex}, 3);
        windowController.doOperation(new int[]{windowIndex}, 139);
    }

    @Override
    public void onLimitTimeOut(VideoCellView videoCellView) {
        final String deviceId = windowController.getDeviceId(getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView)));
        // In single-window mode each page holds one cell, so the cell index equals the page number
        // only for the cell on the current page.
        if (isSingleWindow && (videoPagerAdapter.indexOfCell(videoCellView) == currentPage)) {
            videoCellView.setHelpClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceAddOfflineHelpActivity.start(VideoPreviewBaseActivity.this, deviceId);
                }
            });
        }
    }

    @Override
    public void onCountDownUpdate(VideoCellView videoCellView, long time, boolean isCloudOrDeviceMix) {
        if (videoCellView == null) {
            return;
        }
        // Mixed sessions store the time in settings under a key of device id followed by channel
        // id, e.g. device "d1" channel 2 gives "count_down_d12"; others keep it in
        // sessionFinishTime.
        if (isCloudOrDeviceMix) {
            int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
            AppSettings.putLong(this, "count_down_" + String.valueOf(windowController.getDeviceId(windowIndex)) + String.valueOf(windowController.getChannelId(windowIndex)), time);
        } else {
            sessionFinishTime = time;
        }
    }

    /**
     * Reads from the same places onCountDownUpdate writes; -1 means no stored limit or no cell.
     */
    @Override
    public long getTimeLimit(VideoCellView videoCellView, boolean isCloudOrDeviceMix) {
        if (videoCellView == null) {
            return -1L;
        }
        long timeLimit;
        if (isCloudOrDeviceMix) {
            int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
            timeLimit = AppSettings.getLong(this, "count_down_" + String.valueOf(windowController.getDeviceId(windowIndex)) + String.valueOf(windowController.getChannelId(windowIndex)), -1);
        } else {
            timeLimit = sessionFinishTime;
        }
        return timeLimit;
    }

    @Override
    public void onErrorCodeClick(int errorCode) {
        // Error 14 allows cellular data and 15 closes the cellular reminder; other codes are
        // ignored.
        if (errorCode == 14)
            windowController.setAllowCellular();
        else if (errorCode == 15)
            windowController.closeCellularRemind();
    }

    @Override
    public void onFinishReasonClick(VideoCellView videoCellView, int extraParam) {
        this.pwdErrorRetryMode = extraParam;
        showVideoAuthDialog(extraParam);
    }

    @Override
    public void onRetryClick(VideoCellView videoCellView) {
        // Operation 0 is sent with playbackTime so playback resumes at the saved position; the
        // toolbar then reacts as in onSingleTap, using the cell's focus instead of isClickSelf.
        if (optionMode == 5) {
            onTabEnterAnimation(0);
        }
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        logDebug("onRetryClicked, windowIndex = " + windowIndex + "; isFocused = " + videoCellView.isFocused());
        windowController.doOperation(new int[]{windowIndex}, 0, -1, -1, playbackTime);
        if (videoCellView.isFocused()) {
            updateTopViews();
            if (isLandscape()) {
                if (optionMode == 5 || optionMode == 6) {
                    onTabEnterAnimation(0);
                }
            }
        } else if (isTopViewsVisible()) {
            scheduleHideTabs();
        } else {
            updateTopViews();
        }
    }

    @Override
    public void onPlayPauseClick(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        // Only occupied windows react: status 5 or 6 sends operation 0, status 3 sends operation
        // 2, any other status does nothing.
        if (windowController.isWindowOccupied(windowIndex)) {
            int playerStatus = status.playerStatus;
            if (6 == playerStatus || 5 == playerStatus) {
                windowController.doOperation(new int[]{windowIndex}, 0);
            } else if (3 == playerStatus) {
                windowController.doOperation(new int[]{windowIndex}, 2);
            }
        }
    }

    @Override
    public void onPlayingStart(VideoCellView videoCellView) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        // For fisheye windows with a known play time, the OSD shows it formatted (seconds times
        // 1000 for milliseconds) with the week word swapped for its alias.
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
            if (status.playTime > 0L) {
                videoCellView.setOsdText(DisplayUtils.formatTimestamp(VmsUtils.getGmt8DateFormat(getString(R.string.video_osd_formatter)), status.playTime * 1000L)
                        .replace(this.getResources().getString(R.string.common_week), this.getResources().getString(R.string.common_week_alias)));
            }
        }
    }

    /**
     * A tap on the already selected cell toggles the top and bottom toolbars and collapses tabs 5
     * and 6 in landscape; a tap elsewhere keeps visible toolbars alive for three more seconds or
     * shows hidden ones.
     */
    @Override
    public void onSingleTap(VideoCellView cell) {
        if (isClickSelf) {
            updateTopViews();
            updateFishToolbarState();
            if (isLandscape()) {
                if (optionMode == 5 || optionMode == 6) {
                    onTabEnterAnimation(0);
                }
            }
        } else if (isTopViewsVisible()) {
            scheduleHideTabs();
        } else {
            updateTopViews();
        }
    }

    /**
     * Focus moving to another window first cleans up the window being left (in portrait: collapse
     * tabs, operation 139 and a motor stop in optionMode 2), which must happen before
     * setSelectedWindow changes which window getSelectedWindow returns. Status hooks then run for
     * the newly focused window.
     */
    @Override
    public void onFocusChange(VideoCellView cell, boolean hasFocus) {
        logDebug("### onFocusChange: " + hasFocus + "; cellindex: " + videoPagerAdapter.indexOfCell(cell));
        if (isSwitchingGrid) {
            logDebug("###ignore onFocusChange when 1-4 switch");
            return;
        }
        if (hasFocus && pendingCellIndex >= 0 && videoPagerAdapter.indexOfCell(cell) != pendingCellIndex) {
            logDebug("###ignore onFocusChange when setCurrentItem");
            return;
        }
        if (hasFocus) {
            int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(cell));
            if (getSelectedWindow() != windowIndex) {
                if (!isLandscape()) {
                    onTabEnterAnimation(0);
                    windowController.doOperation(new int[]{getSelectedWindow()}, 139);
                    if (optionMode == 2) {
                        getDeviceListContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindow()));
                    }
                }
                if (optionMode == 5 || optionMode == 6) {
                    onTabEnterAnimation(0);
                }
                logDebug("onFocusChange, winodwIndex = " + windowIndex);
                windowController.setSelectedWindow(windowIndex);
            }
            onTabStateChanged();
            boolean isOccupied = windowController.isWindowOccupied(windowIndex);
            VMSAppConstants.PlayerAllStatus globalStatus = windowController.getPlayerStatus(windowIndex, true);
            onWindowStatusChanged(windowIndex, isOccupied, windowController.getPlayerStatus(windowIndex, false));
            onPlayerStatusChanged(windowIndex, isOccupied, globalStatus.playerStatus, globalStatus.playerFinishReason, true);
        }
    }

    @Override
    public void onDoubleTap(VideoCellView cell, int x, int y) {
        if (!cell.isFocused()) {
            return;
        }
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        // A focused single window that is playing (status 2 or 3) in playback mode, fisheye or
        // zoom hands the double tap to the player; otherwise it toggles between one and four
        // windows if the config allows it.
        if (isSingleWindow && ((status.playerStatus == 2)
                || (status.playerStatus == 3)) && (
                isPlaybackMode || windowController.isDeviceSupportFisheye(windowIndex)
                        || (status.zoomStatus != 0))
        ) {
            windowController.doubleClick(windowIndex, x, y);
            return;
        }

        if (!videoConfig.isSupportSwitchWindowNum()) {
            return;
        }
        switchWindowCheckBox.toggle();
        // Called before setVideoGridSpec flips isSingleWindow, so !isSingleWindow is the new
        // state.
        updateWindowNumText(!isSingleWindow);
        // Going from single to four windows uses a 2 by 2 grid of 64 cells; going back uses one
        // cell per page, with as many cells as valid channels in shared playing and 64 otherwise.
        if (isSingleWindow) {
            setVideoGridSpec(64, 2, 2);
            if (showAddDeviceGuideIfNeeded()) {
                showGuideView("spk_preview_add_device_guide", addDeviceGuideView);
            }
            isWindowSwitched = true;
        } else if (isMultiWindowPlaying()) {
            setVideoGridSpec(windowController.getValidChannelNum(shareInfoId), 1, 1);
        } else {
            setVideoGridSpec(64, 1, 1);
        }
        if (!isBottomViewsVisible()) {
            updateFishToolbarState();
        }
    }

    @Override
    public void onDown(VideoCellView cell) {
        isClickSelf = false;
        // Marks whether the press landed on the already selected window, for onSingleTap.
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(cell));
        if (getSelectedWindow() == windowIndex) {
            isClickSelf = true;
        }
        logDebug("### onDown: mIsClickSelf = " + isClickSelf);
    }

    @Override
    public void onLongPress(final VideoCellView cell) {
        // Dragging is off in landscape while optionMode is 1 or 2, in playback mode, and when the
        // config does not allow switching window count.
        if ((optionMode == 1 || optionMode == 2) && isLandscape()) {
            return;
        }
        if (isPlaybackMode || !videoConfig.isSupportSwitchWindowNum()) {
            return;
        }
        final float longPressScale = 1.1f;
        // The shadow is drawn 10 percent larger and the touch point sits at its centre, e.g. a 400
        // by 225 cell gives a 440 by 247 shadow touched at 220, 123. The dragged cell travels as
        // local state for onDrag.
        cell.startDrag(null, new View.DragShadowBuilder(cell) {

            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.scale(longPressScale, longPressScale);
                if (windowController.isWindowOccupied(getWindowIndexForCell(videoPagerAdapter.indexOfCell(cell)))) {
                    setToolbarVisible(true);
                }
                super.onDrawShadow(canvas);
            }

            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                View view = getView();
                if (view != null) {
                    outShadowSize.set((int) (view.getWidth() * longPressScale), (int) (view.getHeight() * longPressScale));
                    outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
                }
            }
        }, cell, 0);
    }

    /**
     * On a drop onto a different cell, the two cells swap layout positions, controller windows,
     * video views, adapter slots and cover bitmaps so that every index-keyed store stays in step.
     * Returning true keeps this cell receiving drag events.
     */
    @Override
    public boolean onDrag(VideoCellView targetCell, DragEvent event) {
        VideoCellView sourceCell = (VideoCellView) event.getLocalState();
        logDebug("onDrag1, action = " + event.getAction());
        if (event.getAction() == DragEvent.ACTION_DROP) {
            if ((dragState == 0) && (targetCell != sourceCell)) {
                ViewGroup.LayoutParams layoutParams = sourceCell.getLayoutParams();
                sourceCell.setLayoutParams(targetCell.getLayoutParams());
                targetCell.setLayoutParams(layoutParams);
                int sourceIndex = videoPagerAdapter.indexOfCell(sourceCell);
                int targetIndex = videoPagerAdapter.indexOfCell(targetCell);
                windowController.switchWindow(sourceIndex, targetIndex);
                TPTextureVideoView videoView = videoViews[sourceIndex];
                videoViews[sourceIndex] = videoViews[targetIndex];
                videoViews[targetIndex] = videoView;
                videoPagerAdapter.swapCells(targetCell, sourceCell);
                synchronized (coverBitmaps) {
                    Bitmap tempBitmap = coverBitmaps.get(sourceIndex);
                    coverBitmaps.put(sourceIndex, coverBitmaps.get(targetIndex));
                    coverBitmaps.put(targetIndex, tempBitmap);
                }
            }
            // Runs for every drop, even on the source cell itself, restoring the toolbar shown
            // when the shadow was drawn.
            setToolbarVisible(false);
        }
        return true;
    }

    @Override
    public void onDoubleTouch(VideoCellView cell, int action, int x0, int y0, int x1, int y1) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        // Two-finger touches reach the player only for a single window that is playing (status 2
        // or 3).
        if (isSingleWindow && (status.playerStatus == 2 || status.playerStatus == 3)) {
            windowController.doubleTouch(windowIndex, action, x0, y0, x1, y1);
            handleTouchAction(action);
        }
    }

    @Override
    public void onSingleTouch(VideoCellView videoCellView, int action, int x, int y) {
        int windowIndex = getWindowIndexForCell(videoPagerAdapter.indexOfCell(videoCellView));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (isSingleWindow &&
                (status.playerStatus == 2 || status.playerStatus == 3)) {
            // One-finger touches also need a fisheye selected window or an active zoom, so a plain
            // picture leaves swipes to the pager.
            if ((windowController.isDeviceSupportFisheye(getSelectedWindow()) || status.zoomStatus != 0)) {
                windowController.singleTouch(windowIndex, action, x, y);
                handleTouchAction(action);
            }
        }
    }

    @Override
    public void onCellCreated(int cellIndex) {
        int windowIndex = getWindowIndexForCell(cellIndex);
        logDebug("###onCreateVideoCellView, cellIndex = " + cellIndex + ", windowIndex = " + windowIndex);
        // Time-limited screens get relay countdowns on every new cell.
        if (isTimeLimitEnabled()) {
            videoPagerAdapter.getCell(cellIndex).setOnRelayCountDownListener(this);
            videoPagerAdapter.getCell(cellIndex).setIsCloudLogin(appContext.isPublicCloudLogin());
        }
        // In shared single-window live play only the cell matching the window's position in the
        // device list is bound; other cells stay empty.
        if (isSingleWindow && isMultiWindowPlaying() && !isPlaybackMode
                && windowController.getValidChannelIndexInDeviceList(windowIndex, shareInfoId) != cellIndex) {
            return;
        }
        boolean isOccupied = windowController.isWindowOccupied(windowIndex);
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        // Binds the stored video view and pushes both non-global and global status so the cell is
        // correct before any new status event arrives.
        videoPagerAdapter.getCell(cellIndex).setVideoView(videoViews[windowIndex]);
        videoPagerAdapter.getCell(cellIndex).updateChannelStatus(false, isOccupied, status);
        VMSAppConstants.PlayerAllStatus status2 = windowController.getPlayerStatus(windowIndex, true);
        videoPagerAdapter.getCell(cellIndex).updateChannelStatus(true, isOccupied, status2);
        if (getSelectedWindow() == windowIndex) {
            logDebug("###requestFocus when onCreateVideoCellView");
            videoPagerAdapter.getCell(cellIndex).requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug("onCreate");
        super.onCreate(savedInstanceState);
        applicationContext = getApplicationContext();
        // A saved bundle wins over the intent; projectId and regionId are read only from the
        // intent and are not restored.
        if (savedInstanceState != null) {
            logDebug("### onCreate : savedInstanceState != null");
            videoConfig = (VideoConfigureBean) savedInstanceState.get("extra_video_config");
            isSingleWindow = savedInstanceState.getBoolean("extra_is_single_page", true);
            shareInfoId = savedInstanceState.getInt("extra_share_info_id", 0);
            playbackTime = savedInstanceState.getLong("extra_playback_time", -1L);
            isPlaybackMode = savedInstanceState.getBoolean("extra_is_playback", false);
            deviceIds = savedInstanceState.getStringArray("extra_device_id");
            optionMode = savedInstanceState.getInt("extra_option_mode", 0);
            sessionFinishTime = savedInstanceState.getLong("extra_seesion_finish_time", -1L);
        } else {
            videoConfig = (VideoConfigureBean) getIntent().getParcelableExtra("extra_video_config");
            if (videoConfig == null) {
                // A missing config becomes a default bean so later calls on videoConfig cannot hit
                // null.
                videoConfig = new VideoConfigureBean();
            }
            isSingleWindow = videoConfig.isDefaultSingleWindow();
            projectId = getIntent().getStringExtra("extra_project_id");
            regionId = getIntent().getStringExtra("extra_region_id");
            deviceIds = getIntent().getStringArrayExtra("extra_device_id");
            shareInfoId = getIntent().getIntExtra("extra_share_info_id", 0);
            playbackTime = getIntent().getLongExtra("extra_playback_time", -1L);
            isPlaybackMode = getIntent().getBooleanExtra("extra_is_playback", false);
        }
        orientationListener = new ScreenOrientationListener(this);
        orientationListener.enable();

        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(VMSApplication.instance, R.raw.screenshot, 1);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.debug(TAG, "onSystemUiVisibilityChange::visibility = " + visibility);
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && isLandscape()) {
                    refreshNavigationState();
                }
            }
        });
        // The observer is registered only where the navigation bar setting exists on API 17 or
        // later; onDestroy uses the same test to unregister it.
        if (DisplayUtils.supportsNavigationBarSetting() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, navigationBarObserver);
        }
        // Stores the bar state at creation as the reference value passed to later
        // updateNavigationLayout calls.
        isNavigationVisible = isNavigationBarShown();
        appContext.registerEventListener(getAppEventHandler());
    }

    @Override
    public Context onGetContext() {
        return applicationContext;
    }

    @Override
    protected void onDestroy() {
        logDebug("onDestroy");
        if (appEventReceiver != null) {
            appContext.unregisterEventListener(appEventReceiver);
            appEventReceiver = null;
        }
        // windowController must be non-null by now; the listener is cleared so no player callback
        // reaches a destroyed activity.
        windowController.setWindowControllerListener(null);
        orientationListener.disable();
        soundPool.release();
        soundPool = null;
        // Drops the pending auto-hide runnables so they do not run after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        if (DisplayUtils.supportsNavigationBarSetting() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            getContentResolver().unregisterContentObserver(navigationBarObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logDebug("### onPause");
        // The tab panel is collapsed unless the session is paused while the motor tab (optionMode
        // 2) is open.
        if (!isSessionPaused || optionMode != 2) {
            onTabEnterAnimation(0);
        }
        // An empty window list with -1 leaves no window in the foreground while paused.
        windowController.setForeground(new int[0], -1L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logDebug("onResume: playbackTime = " + playbackTime);
        // The controller listener is re-attached only when the isResumed flag is set; onResume
        // itself never sets that flag.
        if (this.isResumed) {
            windowController.setWindowControllerListener(this);
        }
        // Puts the current page's windows back in the foreground at the saved play position.
        if (shouldShowTopBar()) {
            windowController.setForeground(getCurrentPageWindowIndexes(), playbackTime);
        }
        refreshNavigationState();
        onTabStateChanged();
        refreshCoverBitmaps(false);
        if (isSessionPaused) {
            setSessionRestored(true);
        }
    }

    protected void onTabStateChanged() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logDebug("### onSaveInstanceState");
        // Keys must match those read in onCreate exactly, including the spelling of
        // "extra_seesion_finish_time".
        outState.putParcelable("extra_video_config", videoConfig);
        outState.putBoolean("extra_is_single_page", isSingleWindow);
        outState.putInt("extra_share_info_id", shareInfoId);
        outState.putLong("extra_playback_time", playbackTime);
        outState.putBoolean("extra_is_playback", isPlaybackMode);
        outState.putStringArray("extra_device_id", deviceIds);
        outState.putInt("extra_option_mode", optionMode);
        outState.putLong("extra_seesion_finish_time", sessionFinishTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes each status code to the cell showing the window and to the matching hook; the cell is
     * null when it has not been created. Most codes act only for the non-global status of an
     * occupied window, and every path returns 0.
     */
    @Override
    public int onStatusChange(int windowIndex, int statusCode, VMSAppConstants.PlayerAllStatus status, boolean workingFlag, boolean globalFlag) {
        final VideoCellView cell = videoPagerAdapter.getCell(getCellIndexForWindow(windowIndex));
        switch (statusCode) {
            case 2:
                if (globalFlag) {
                    onPlayerStatusChanged(windowIndex, workingFlag, status.playerStatus, status.playerFinishReason, false);
                } else {
                    onWindowStatusChanged(windowIndex, workingFlag, status);
                }
                if (cell != null) {
                    cell.updateChannelStatus(globalFlag, workingFlag, status);
                }
                break;
            case 3:
                if (!globalFlag && workingFlag) {
                    if (cell != null) {
                        cell.setRecordInfo(status.recordStatus, status.recordDuration);
                    }
                    handleRecordResult(windowIndex, status);
                }
                break;
            case 4:
                if (!globalFlag && workingFlag) {
                    handleSnapshotResult(status.snapshotUrl, status.snapshotExtraInfo, status.snapshotFinishReason);
                }
                break;
            case 5:
                if (!globalFlag && workingFlag) {
                    if ((windowController.isDeviceSupportFisheye(windowIndex)) && (cell != null)) {
                        cell.setOsdTime(status.playTime);
                    }
                    onPlayTimeUpdated(windowIndex, status.playTime);
                }
                break;
            case 6:
                if (!globalFlag && workingFlag) {
                    if (cell != null) {
                        cell.setRecordTime(status.recordDuration);
                    }
                    onRecordDurationUpdated(windowIndex, status.recordDuration);
                }
                break;
            case 7:
                if (!globalFlag && workingFlag) {
                    if (cell != null) {
                        cell.updateMuteState(status.playVolume);
                    }
                    onPlayVolumeChanged(windowIndex, status.playVolume, status.playerStatus == 2);
                } else if (globalFlag && workingFlag && cell != null) {
                    cell.setAudioProgress(status.recordVolume);
                }
                break;
            case 10:
                if (!globalFlag && workingFlag && cell != null) {
                    cell.setLoadingProgress((int) status.loadingProgress);
                }
                break;
            // Codes 14 and 15 both refresh the fish fragment of the current tab.
            case 14:
            case 15:
                if (!globalFlag && workingFlag) {
                    updateFishFragmentState(windowIndex, status.playerStatus, status.fishEyeMode, status.isCruising);
                }
                break;
            case 17:
                if (!globalFlag && workingFlag) {
                    onRawDataReceived(windowIndex, status.fishEyeMode, status.displayParams);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    protected void onRawDataReceived(int windowIndex, int fishMode, TPByteArrayJNI displayParams) {

    }

    protected void onPlayVolumeChanged(int windowIndex, int playVolume, boolean isPlaying) {
    }

    protected void onWindowStatusChanged(int windowIndex, boolean workingFlag, VMSAppConstants.PlayerAllStatus status) {
    }

    protected void onPlayerStatusChanged(int windowIndex, boolean workingFlag, int playerStatus, int reason, boolean isFocusChanged) {
    }

    protected void onRecordDurationUpdated(int windowIndex, long duration) {
    }

    protected void onPlayTimeUpdated(int windowIndex, long playTime) {
    }

    protected void onPlaybackControl(int status, int arg1, int arg2) {
    }

    protected void onWindowChanged(int windowIndex, int left, int top) {
    }

    @Override
    public void onPlaybackControlCallback(int status, int arg1, int arg2) {
        onPlaybackControl(status, arg1, arg2);
    }

    protected void onFisheyeStateChanged(boolean flag) {
    }

    /**
     * Stores the view by window index so cells created later can bind it; fisheye windows then get
     * a display mode derived from the stored install style and the device's own mode.
     */
    @Override
    public int onProgramAdd(int windowIndex, TPTextureVideoView videoView) {
        logDebug("onProgramAdd: index = " + windowIndex + ", videoView = " + videoView);
        videoViews[windowIndex] = videoView;
        VideoCellView videoCellView = videoPagerAdapter.getCell(getCellIndexForWindow(windowIndex));
        if (videoCellView != null) {
            videoCellView.setVideoView(videoView);
        }
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            int deviceDisplayMode = windowController.getDeviceDisplayMode(windowIndex);
            int displayMode = VMSAppConstants.normalizeMode(getFishEyeInstallStyle(), deviceDisplayMode);
            windowController.setDisplayMode(windowIndex, displayMode);
        }
        return 0;
    }

    @Override
    public void onDataInfo(long lmt, double time) {
        VmsUtils.setFlowSpeedAndSize(dataInfoView, this, time, lmt);
    }

    @Override
    public void onCellularRemind(int activeMode) {
        // Ignored when no window is in the foreground.
        if (windowController.getForegroundWindowNum() <= 0) {
            return;
        }
        logDebug("onConfirmNetwork # callbackReason = " + activeMode);
        switch (activeMode) {
            case 0:
            case 1:
            case 2:
                break;
            // Reason 4 sends operation 3 to the current page's windows and asks about cellular
            // data; reasons 0 to 2 and others do nothing.
            case 4:
                windowController.doOperation(getCurrentPageWindowIndexes(), 3);
                // Reuses a dialog already held under the tag so repeated reminders do not stack;
                // the listener is set again each time so it dismisses the dialog actually shown.
                TipsDialog tipsDialog = (TipsDialog) getSupportFragmentManager().findFragmentByTag("flow_remind_dialog");
                if (tipsDialog == null) {
                    tipsDialog = TipsDialog.newInstance(getString(R.string.preview_flow_remind_tips_title),
                            getString(R.string.preview_flow_remind_tips_content), false, false)
                            .setButtonText(1, getString(R.string.common_cancel))
                            .setButtonText(2, getString(R.string.common_confirm));
                }
                final TipsDialog flowDialog = tipsDialog;
                tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        switch (which) {
                            case 2:
                                windowController.closeCellularRemind();
                                flowDialog.dismiss();
                                break;
                            case 1:
                                flowDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                if (!tipsDialog.isVisible()) {
                    tipsDialog.show(getSupportFragmentManager(), "flow_remind_dialog");
                }
                break;
            default:
                break;
        }
    }

    protected boolean shouldShowTopBar() {
        return true;
    }

    protected void handleSnapshotSaved(String snapshotUri) {
    }

    protected void handleSnapshotTypeFour(String snapshotUri, int reason) {
    }

    protected void handleSnapshotTypeThree(String snapshotUri, int reason) {

    }

    @Override
    protected boolean shouldFullScreenStatus() {
        return false;
    }

    /**
     * No-op when the tab is already current. The install style stored is tab - 2 (top 0, wall 1,
     * desk 2), the same value sent as the operation 44 argument; desk mounting also uses the wall
     * display mode.
     */
    protected void setFishInstallStyle(int index, int tab) {
        if (currentTabIndex != tab) {
            appContext.AppConfigUpdateFishEyeIPCInstallStyle(getWindowOffsetPrev(tab), windowController.getDeviceId(getSelectedWindow()));
            switch (tab) {
                case 2:
                    windowController.doOperation(new int[]{getSelectedWindow()}, 44, 0, -1, -1L);
                    onFeatureTopMounted();
                    setActiveTab(2, false);
                    break;
                case 3:
                    windowController.doOperation(new int[]{getSelectedWindow()}, 44, 1, -1, -1L);
                    onFeatureWallMounted();
                    setActiveTab(3, false);
                    break;
                case 4:
                    windowController.doOperation(new int[]{getSelectedWindow()}, 44, 2, -1, -1L);
                    onFeatureWallMounted();
                    setActiveTab(4, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matches each event against the pending request ids in the order auth, account, thumbnail;
     * param0 0 means success for the first two.
     */
    public class AppEventReceiver implements VMSAppEvent.AppEventHandler {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            if (authRequestId == appEvent.id) {
                dismissLoading3();
                // A successful authentication is recorded for the device and playback is restarted
                // with operation 0; a failure shows the password error dialog, whose retry reopens
                // the auth dialog.
                if (appEvent.param0 == 0) {
                    appContext.AppConfigUpdateIsAuthenticationCompleted(true, windowController.getDeviceId(getSelectedWindow()));
                    windowController.doOperation(new int[]{getSelectedWindow()}, 0);
                } else {
                    showDevicePwdErrorDialog();
                }
            } else if (accountRequestId == appEvent.id) {
                if (appEvent.param0 == 0) {
                    UserBean user = appContext.getAccountContext().getCurrentAccountInfo();
                    AppSettings.putLong(VideoPreviewBaseActivity.this, "video_allow_time", user.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance().setSessionExpireTime(user.getSessionExpireTime());
                }
            } else if (appEvent.id == thumbRequestId) {
                // param0 5 means the thumbnail is now cached and is shown; 6 shows the error
                // message for the code in param1.
                if (appEvent.param0 == 5) {
                    showSnapshotImage(true, appContext.downloaderGetCachedVideoThumb(thumbUri));
                } else if (appEvent.param0 == 6) {
                    showTipsToast(appContext.getErrorMessage(appEvent.param1));
                }
            }
        }
    }
}
