/*
 * Manages a pager of video cells for the preview and playback screens. Each cell maps to one of up
 * to 64 window slots held by the shared WindowController. The host calls setSavedInstanceState
 * (only when restoring), then onCreateLayout, onResumeLayout, onPauseLayout and onDestroyLayout.
 * initArgs loads the configuration and registers the listeners before the subclass's initViews
 * builds the views. Controller callbacks such as onProgramAdd and onStatusChange reach cells
 * through windowToCellIndex and then the protected hooks subclasses override. Cell callbacks
 * (taps, drags, focus, countdowns) map back through cellToWindowIndex into doOperation calls, and
 * AppEventListener matches async replies against the stored request ids.
 */
package com.jaltatia.vms.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.core.VMSAppContext;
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
import com.jaltatia.vms.ui.preview.PreviewLayout;
import com.jaltatia.vms.ui.preview.PreviewMotorPTZCruiseFragment;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 *      Summary:
 *      VideoLayout 的抽象类，用于提供视频渲染区域的管理
 * </pre>
 */

public abstract class VideoLayout
        extends ConstraintLayout
        implements
        VideoCellView.VideoCellListener,
        WindowController.WindowControllerListener,
        VideoPagerAdapter.VideoPagerCallback,
        FishFragment.FishModeListener,
        VideoCellView.RelayCountDownListener,
        View.OnClickListener,
        VideoFishEyeLayout.FishEyeActionListener {

    private static final String TAG = VideoLayout.class.getSimpleName();

    //主要的视图组件
    protected View tabView;
    protected View fishTabBarView;
    protected TPSettingCheckBox switchWindowCheckBox;
    /**
     * Indexed by the same tab positions as createFragment and getFragmentTag; initFishTabs fills
     * slots 2, 3 and 4 from the fish-eye layout, and setActiveTab flips the selection of the old
     * and new slot.
     */
    protected PreviewTabHolder[] tabs;

    protected View bottomLeftView;
    protected ImageView playIconView;
    protected ImageView pauseIconView;
    protected ImageView loadingIconView;
    protected TextView loadingTextView;
    protected View fullScreenDragLayout;
    protected View noDragLayout;
    protected ImageView snapshotImageView;
    protected TextView dataInfoTextView;
    protected TextView indicatorTextView;
    protected TextView windowModeTextView;
    protected VideoPager videoPager;
    protected VideoPagerAdapter pagerAdapter;
    protected VideoFishEyeLayout fishEyeLayout;

    protected View deleteButtonView;
    protected View addDeviceGuideView;
    protected View scrollGuideView;
    protected View hintView;
    protected TitleBar titleBar;

    //辅助视图
    protected View bottomBarView;

    /**
     * Indexed by window index and allocated with 64 slots in initVideoPager; onProgramAdd stores
     * views here, onCellCreated hands them to new cells, and onDrag swaps two entries when cells
     * are exchanged.
     */
    protected TPTextureVideoView[] videoViews;
    protected VMSAppContext appContext;
    protected VMSRegion region;
    protected WindowController windowController;
    protected VideoConfigureBean videoConfig;
    protected ScreenOrientationListener2 orientationListener;
    protected AppEventListener appEventListener;
    protected CommonWithPicEditTextDialog verifyCodeDialog;
    protected OnGotoSettingListener callback;
    protected Bundle savedInstanceState;
    /**
     * Page group whose covers loadCoverBitmaps last loaded; the initial -1 never equals a real
     * group, so the first call always loads.
     */
    protected int lastPageIndex = -1;
    /**
     * While true, onFocusChange and the pager's onPageSelected return early, so events raised by a
     * grid change do not alter the selection.
     */
    private boolean isSwitchingGrid = false;
    //记录要切换的page位置，用于避免setCurrentItem的视频重绘问题
    private int pendingCellIndex = -1;
    /**
     * Page shown by the pager; with four cells per page, page p covers cells 4p to 4p+3, and with
     * one cell per page it equals the cell index.
     */
    protected int currentPage = 0;
    /**
     * Option panel mode read by the touch, focus and paging handlers; switchOptionMode(0) is used
     * to reset it, and the values tested here are 1, 2, 5 and 6.
     */
    protected int optionMode = 0;
    /**
     * A positive value puts the layout in share-info mode (see hasShareInfo), which changes how
     * cells map to windows and which windows are foreground.
     */
    protected int shareInfoId = 0;
    /**
     * Passed with setForeground and retry operations; -1 is the value used when no playback time
     * is set.
     */
    protected long playbackTime = -1L;
    protected boolean isPaused;
    protected boolean isSingleWindow = true;
    /**
     * Holds the finishReason from onAuthFailed so that the retry button in showPasswordErrorDialog
     * can reopen showAuthDialog with the same value; showAuthDialog compares it with 30 to pick
     * the help text.
     */
    private int pendingWindowIndex;
    /**
     * Id of the outstanding authenticate request; AppEventListener compares incoming event ids
     * with it.
     */
    protected int authRequestId = 0;
    /**
     * Positive while an account-info request is outstanding, so onCountDownEnd sends at most one
     * request at a time; AppEventListener sets it back to -1 when the reply arrives.
     */
    private int pendingAccountRequestId;
    /**
     * Id of the outstanding thumbnail download started by showSnapshotThumb.
     */
    protected int thumbRequestId = 0;
    /**
     * Currently selected tab slot, or -1 when none is selected; setActiveTab keeps it in step with
     * the fragment it shows.
     */
    protected int activeTab;
    /**
     * onDrag swaps cells only while this is 0.
     */
    private int dragState = 0;
    /**
     * Video path whose thumbnail is being downloaded; the thumbnail reply reads the cached
     * thumbnail for this path.
     */
    protected String pendingThumbUri;
    protected String regionId;
    protected String projectId;
    protected String[] deviceIds;
    protected String currentDeviceId;
    /**
     * In-memory countdown used by setCountDown and getCountDown when isSet is false; values with
     * isSet true go to AppSettings instead.
     */
    private long cachedCountDown;
    protected int pageMode;
    /**
     * Navigation bar state captured in initArgs and passed as the previous state to every
     * updateNavigationBar call.
     */
    private boolean isNavigationBarShown = false;
    protected boolean isLandscapeFlag = false;
    protected boolean isShowTree;
    /**
     * Set by onDown when the touched cell belongs to the selected window, and read by the
     * single-tap handler that follows it.
     */
    private boolean isClickSelf = false;
    /**
     * When set, onPauseLayout keeps optionMode 2 open, and onResumeLayout sets cancelForceTag.
     */
    protected boolean isForceCruisePanelOpen = false;
    protected boolean cancelForceTag = false;
    protected boolean shouldRegisterListener;
    protected boolean isPlayback = false;
    /**
     * Filled by initFishEyeTabs with display-mode values and flagged by updateFishEyeTabs;
     * createFragment passes these arrays to the fish-eye fragments.
     */
    private IndexFlagPair[] fishTopTabs = new IndexFlagPair[4];
    private IndexFlagPair[] fishWallTabs = new IndexFlagPair[2];
    /**
     * Created on the thread that constructs the layout and used to post the delayed hide
     * runnables; onDestroyLayout clears it so no runnable touches views after teardown.
     */
    protected Handler handler = new Handler();
    /**
     * Cover bitmaps keyed by cell index; every access synchronizes on the map because
     * loadCoverBitmaps fills it on a background executor while the UI thread reads and swaps
     * entries.
     */
    protected Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Views that updatePageViews shows and hides as one group and that hideIndicatorsRunnable
     * hides; the visibility of the first entry stands for the whole group.
     */
    protected List<View> primaryViews = new ArrayList<>();
    /**
     * Portrait-only views that updateSecondaryViews shows and hides; as with the primary group,
     * the first entry decides whether the group counts as visible.
     */
    protected List<View> secondaryViews = new ArrayList<>();
    /**
     * Views that updateSecondaryViews forces back to GONE each time it shows the secondary group.
     */
    protected List<View> hiddenViews = new ArrayList<>();
    //等待获取账号信息后再继续倒计时的cell
    protected List<VideoCellView> pendingCells = new ArrayList<>();
    protected ObjectAnimator fadeAnimator;
    protected View settingGuideView;
    protected SoundPool soundPool;
    /**
     * Posted by scheduleHideSnapshot two seconds after a snapshot thumbnail appears; it hides the
     * thumbnail and its record icon only if they are still visible.
     */
    protected Runnable hideSnapshotRunnable = new Runnable() {
        @Override
        public void run() {
            if (snapshotImageView.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisibility(View.GONE, snapshotImageView, findViewById(R.id.snapshot_record_icon_iv));
            }
        }
    };
    /**
     * Posted by scheduleHideIndicators; after three seconds without interaction it hides every
     * primary view that is still visible.
     */
    protected Runnable hideIndicatorsRunnable = new Runnable() {
        @Override
        public void run() {
            for (View v : primaryViews) {
                if (v.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(View.GONE, v);
                }
            }
        }
    };
    /**
     * Registered in initArgs on the "navigationbar_is_min" system setting where DisplayUtils
     * supports it; on each change it re-evaluates the bar and updates the host activity's
     * navigation state.
     */
    private ContentObserver navigationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isShow = isNavigationBarShow();
            Logger.debug(TAG, "navigation is show: " + isShow);
            DisplayUtils.updateNavigationBar(getHostActivity(VideoLayout.this), isShow, isNavigationBarShown);
        }
    };

    /**
     * Builds an array for the varargs ViewUtils helpers, placing each view at the position indexOf
     * reports for it.
     */
    private View[] toArray(List<View> list) {
        View[] views = new View[list.size()];
        for (View v : list) {
            views[list.indexOf(v)] = v;
        }
        return views;
    }

    public VideoLayout(Context context) {
        super(context);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses return true to drop the title-bar top margin in updateTitleBarMargin and to force
     * a black status bar in setStatusBarColor.
     */
    protected boolean isImmersiveMode() {
        return false;
    }

    /**
     * Shown when the authenticate reply reports failure; button 2 reopens the password dialog with
     * the stored pendingWindowIndex, and button 1 only dismisses.
     */
    private void showPasswordErrorDialog() {
        final TipsDialog errorDialog = TipsDialog.newInstance(getString(R.string.setting_device_pwd_error), null, true, false);
        errorDialog.setButtonText(1, getString(R.string.common_cancel)).setButtonText(2, getString(R.string.common_retry)).setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int index, TipsDialog dialog) {
                errorDialog.dismissDialog();
                if (index == 2)
                    showAuthDialog(pendingWindowIndex);
            }
        }).show(getSupportFragmentManager(), TAG);
    }

    protected FragmentManager getFragmentManager() {
        return getHostActivity(this).getFragmentManager();
    }

    /**
     * Always authenticates the device of the currently selected window; the argument only chooses
     * the help text. Devices without media-encryption support, and encryption-capable ones when
     * the value is 30, get the older-device text. Confirm sends devReqAuthenticate, and the reply
     * comes back through AppEventListener matched on authRequestId.
     */
    private void showAuthDialog(int winowIndex) {
        DeviceBean deviceBean = getDevContext().devGetDeviceBeanById(windowController.getDeviceId(getSelectedWindowIndex()));
        String msg = "";

        if (windowController.isDeviceSupportMediaEncrypt(getSelectedWindowIndex())) {
            if (winowIndex == 30) {
                msg = getString(R.string.video_auth_dialog_help_for_old_device_text);
            } else {
                msg = getString(R.string.video_auth_dialog_help_text);
            }
        } else {
            msg = getString(R.string.video_auth_dialog_help_for_old_device_text);
        }
        final CommonWithPicEditTextDialog dialog = CommonWithPicEditTextDialog.newInstance
                (getString(R.string.video_auth_dialog_title),
                        true, false, 4
                        , getString(R.string.video_auth_dialog_title), msg, deviceBean.isSupportVerificationChangePwd());
        dialog.setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                    @Override
                    public void onConfirmClicked(CommonWithPicEditTextDialog confirmDialog) {
                        String pwd = dialog.getEditText().getText().toString();
                        String deviceId = windowController.getDeviceId(getSelectedWindowIndex());

                        VMSDevice device = getDevContext().getDeviceFromRegionTree(deviceId);
                        // Default user name used when the device is not found in the region tree.
                        String username = "admin";
                        if (device != null) {
                            username = device.getUsername();
                        }

                        // The returned id is kept so that AppEventListener can recognize the reply
                        // to this request.
                        authRequestId = getDevContext().devReqAuthenticate(deviceId, username, pwd);

                        // The dialog stays open unless the request was accepted with a positive
                        // id, so the user can try again.
                        if (authRequestId > 0) {
                            confirmDialog.dismissDialog();
                            showLoading((String) null);
                        }
                    }
                }).setForgotPasswordListener(new CommonWithPicEditTextDialog.ForgotPasswordListener() {
                    @Override
                    public void onForgotPasswordClicked(CommonWithPicEditTextDialog forgotDialog) {
                        SettingModifyDevPwdByVerifyCodeActivity.start(getHostActivity(VideoLayout.this), windowController.getDeviceId(getSelectedWindowIndex()));
                        // Keeps the dialog that opened the verification-code screen so it remains
                        // reachable after that screen returns.
                        verifyCodeDialog = forgotDialog;
                    }
                }).show(getSupportFragmentManager(), TAG);

    }

    /**
     * Every dialog and fragment transaction in this class goes through this support manager of the
     * host activity; getFragmentManager returns the framework manager.
     */
    protected androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return getHostActivity(this).getSupportFragmentManager();
    }

    /**
     * Positions the add-device guide over the first empty window on the current page of four, and
     * returns false when the layout is in single-window mode or the page is full. The slot's
     * column comes from the guideline (0.25 for left slots 0 and 2, 0.75 for right slots 1 and 3).
     * Its row comes from the top margin, where bottom slots add one cell height of width × 0.5 ×
     * 0.5625.
     */
    protected boolean layoutAddDeviceGuide() {
        if (isSingleWindow) {
            return false;
        }

        int blankWindowIndex;
        // For example, on page 1 the loop scans windows 4 to 7; if window 6 is empty it stops
        // there, and 6 % 4 gives slot 2.
        for (blankWindowIndex = currentPage * 4;
             blankWindowIndex < currentPage * 4 + 4;
             blankWindowIndex++) {
            if (!windowController.isWindowOccupied(blankWindowIndex)) {
                break;
            }
        }

        // If the loop ran to the end, all four windows are occupied and there is nowhere to point
        // the guide.
        if (blankWindowIndex != currentPage * 4 + 4) {
            blankWindowIndex %= 4;
        } else {
            return false;
        }


        float guideWidth = 0.25F;
        int topMargin;
        if (isLandscape()) {
            // Landscape: a quarter of the screen height plus the icon height.
            topMargin = (int) (DisplayUtils.getDisplayMetrics(getHostActivity(this)).heightPixels / 4 + getResources().getDimension(R.dimen.preview_add_device_icon_height));
        } else {
            // Portrait with a width of 1080 px: 540 − 540 × 0.5625 / 2 = 388.125, plus the icon
            // height; slots 2 and 3 then add 1080 × 0.5 × 0.5625 = 303.75.
            topMargin = (int) (DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels / 2 - DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels / 2 * 0.5625F / 2.0F + getResources().getDimension(R.dimen.preview_add_device_icon_height));
        }

        switch (blankWindowIndex) {
            case 0:
                break;
            case 1:
                guideWidth = 0.75F;
                break;
            case 2:
                topMargin = (int) (topMargin + DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels * 0.5F * 0.5625F);
                break;
            case 3:
                guideWidth = 0.75F;
                topMargin = (int) (topMargin + DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels * 0.5F * 0.5625F);
                break;
        }

        // The guide's horizontal position is set by moving the vertical guideline inside its own
        // ConstraintLayout, cloned into a ConstraintSet and applied back.
        ConstraintLayout rootLayout = findViewById(R.id.preview_guide_add_device_shadow_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.setGuidelinePercent(R.id.preview_guide_add_device_vertical_guide_line, guideWidth);
        set.applyTo(rootLayout);

        View addDeviceMainLayout = findViewById(R.id.preview_guide_add_device_layout);
        if (addDeviceMainLayout != null) {
            ConstraintLayout.LayoutParams containerLp = (ConstraintLayout.LayoutParams) addDeviceMainLayout.getLayoutParams();
            containerLp.topMargin = topMargin;
            addDeviceMainLayout.setLayoutParams(containerLp);
        }

        return true;
    }

    /**
     * Uses the opposite condition to layoutAddDeviceGuide: the scroll hint appears only in
     * multi-window mode when all four windows on the current page are occupied. Portrait centres
     * the icon within a square the width of the screen; landscape centres it on the screen height
     * and adds the guide height.
     */
    protected boolean layoutScrollGuide() {
        //单窗口页面，不显示滑动翻页引导层
        if (isSingleWindow) {
            return false;
        }

        for (int i = currentPage * 4;
             i < currentPage * 4 + 4;
             i++) {
            //当前页有空窗口，则不显示滑动翻页引导层
            if (!windowController.isWindowOccupied(i)) {
                return false;
            }
        }

        View scrollGuideIcon = findViewById(R.id.preview_guide_scroll_page_iv);
        if (scrollGuideIcon != null) {
            ConstraintLayout.LayoutParams containerLp = (ConstraintLayout.LayoutParams) scrollGuideIcon.getLayoutParams();
            if (isLandscape()) {
                containerLp.topMargin = (int) (getResources().getDimension(R.dimen.preview_scroll_next_guide_height) + (DisplayUtils.getDisplayMetrics(getHostActivity(this)).heightPixels - containerLp.height) / 2);
            } else {
                containerLp.topMargin = (DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels - containerLp.height) / 2;
            }
            scrollGuideIcon.setLayoutParams(containerLp);
        }
        return true;
    }

    /**
     * An empty list counts as hidden.
     */
    protected boolean isPrimaryViewVisible() {
        return primaryViews.size() > 0 && primaryViews.get(0).getVisibility() == View.VISIBLE;
    }

    protected boolean isLandscape() {
        return DisplayUtils.isLandscape(getContext());
    }

    protected void clearPrimaryViews() {
        primaryViews.clear();
    }

    protected void hideLoading() {
        if (getHostActivity(this) != null) {
            getHostActivity(this).dismissLoading3();
        }
    }

    /**
     * Only landscape fills the primary group, so in portrait updatePageViews finds an empty list
     * and changes nothing. The page indicator layout is left out when the config locks the view to
     * a single page, because there is nothing to page through. addViews drops any view this layout
     * does not contain.
     */
    protected void initPrimaryViews() {
        clearPrimaryViews();
        if (isLandscape()) {
            addViews(true, titleBar, tabView, fishTabBarView, bottomBarView, indicatorTextView);
            if (!videoConfig.isLockInSinglePage()) {
                addViews(true, findViewById(R.id.video_indicator_layout));
            }
            addViews(true, bottomLeftView);
        }
    }

    protected boolean isSecondaryViewVisible() {
        return secondaryViews.size() > 0 && secondaryViews.get(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Setting value 0 means the bar is shown, and -1 (the default when the setting is missing)
     * falls back to whether the device has a bar; any other value counts as hidden. && binds
     * tighter than ||, so the fallback applies only to -1.
     */
    protected boolean isNavigationBarShow() {
        int isMin = Settings.System.getInt(getContext().getContentResolver(), "navigationbar_is_min", -1);
        return isMin == 0 || isMin == -1 && DisplayUtils.hasNavigationBar(getContext());
    }

    /**
     * initArgs must run before the subclass's initViews because views read videoConfig,
     * windowController and appContext; setSavedInstanceState must be called before this method for
     * a restore to take effect.
     */
    public void onCreateLayout() {
        log("onCreate");
        initArgs();
        initViews();
    }

    protected abstract void initViews();

    protected VMSDeviceListContext getDevContext() {
        return appContext.getDevContext();
    }

    /**
     * A restore reads back the six keys saveInstanceState writes; a fresh start reads the
     * PreviewProducer singleton and falls back to a default VideoConfigureBean. The shared setup
     * after the branch needs a BaseActivity host: it attaches the orientation listener, sound
     * pool, system-UI listener, settings observer and the subclass's event handler.
     */
    protected void initArgs() {
        if (savedInstanceState != null) {
            log("### onCreate : savedInstanceState != null");
            videoConfig = (VideoConfigureBean) savedInstanceState.get("extra_video_config");
            isSingleWindow = savedInstanceState.getBoolean("extra_is_single_page", true);
            shareInfoId = savedInstanceState.getInt("extra_share_info_id", 0);
            playbackTime = savedInstanceState.getLong("extra_playback_time", -1L);
            isPlayback = savedInstanceState.getBoolean("extra_is_playback", false);
            optionMode = savedInstanceState.getInt("extra_option_mode", 0);
        } else {
            videoConfig = PreviewProducer.getInstance().getVideoConfig();
            if (videoConfig == null) {
                videoConfig = new VideoConfigureBean();
            }
            isSingleWindow = videoConfig.isDefaultSingleWindow();
            projectId = PreviewProducer.getInstance().getProjectID();
            regionId = PreviewProducer.getInstance().getRegionID();
            deviceIds = PreviewProducer.getInstance().getDeviceIDs();
            shareInfoId = PreviewProducer.getInstance().getShareInfoID();
        }

        appContext = VMSApplication.instance.getAppContext();
        windowController = appContext.getPreviewWindowController();
        orientationListener = new ScreenOrientationListener2(getHostActivity(VideoLayout.this));
        orientationListener.enable();
        // Up to 10 streams on the system stream; the screenshot sound is loaded once here and
        // released in onDestroyLayout.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(VMSApplication.instance, R.raw.screenshot, 1);
        // When the system bars reappear in landscape, fullscreen and navigation-bar state are
        // applied again.
        getHostActivity(VideoLayout.this).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.info(TAG, "onSystemUiVisibilityChange::visibility = " + visibility);
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && isLandscape()) {
                    refreshNavigationState();
                }
            }
        });

        // Must use the same condition as the unregister call in onDestroyLayout, so that the
        // observer is removed exactly when it was added.
        if (DisplayUtils.supportNavigationBarSetting()) {
            getHostActivity(VideoLayout.this).getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, navigationObserver);
        }
        isNavigationBarShown = isNavigationBarShow();
        // Each subclass supplies its own handler; the event id matching is done by whoever
        // implements it, such as AppEventListener.
        appContext.registerEventListener(getAppHandler());
    }

    protected abstract VMSAppEvent.AppEventHandler getAppHandler();

    /**
     * Log tag gets a "::Preview" or "::Else" suffix depending on the concrete layout type.
     */
    protected void log(String info) {
        if (this instanceof PreviewLayout) {
            Logger.debug(TAG + "::Preview", info);
        } else {
            Logger.debug(TAG + "::Else", info);
        }
    }

    /**
     * Rebuilds the tab pairs with every entry disabled. The top entries carry 7, 6, 2 and 3 and
     * the wall entries 8 and 4, the same display-mode values that onFeatureTopMounted,
     * onFeatureFourScreen, onFeaturePanorama180, onFeatureCylinder, onFeatureWallMounted and
     * onFeaturePanoramaStretch pass to setDisplayMode.
     */
    protected void initFishEyeTabs() {
        fishTopTabs[0] = new IndexFlagPair(7, false);
        fishTopTabs[1] = new IndexFlagPair(6, false);
        fishTopTabs[2] = new IndexFlagPair(2, false);
        fishTopTabs[3] = new IndexFlagPair(3, false);

        fishWallTabs[0] = new IndexFlagPair(8, false);
        fishWallTabs[1] = new IndexFlagPair(4, false);
    }

    /**
     * Slot 2 gets the top tab, 3 the wall tab and 4 the desk tab, so tabs must have at least five
     * slots; clicks come back through onTopTabClick, onWallTabClick and onDeskTabClick.
     */
    protected void initFishTabs() {
        if (tabs != null && fishEyeLayout != null) {
            tabs[4] = new PreviewTabHolder(
                    (TextView) fishEyeLayout.findViewById(R.id.fish_tab_desk_tv),
                    (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_desk_underline_iv));
            tabs[2] = new PreviewTabHolder(
                    (TextView) fishEyeLayout.findViewById(R.id.fish_tab_top_tv),
                    (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_top_underline_iv));
            tabs[3] = new PreviewTabHolder(
                    (TextView) fishEyeLayout.findViewById(R.id.fish_tab_wall_tv),
                    (ImageView) fishEyeLayout.findViewById(R.id.fish_tab_wall_underline_iv));
            fishEyeLayout.setOnClickedListener(this);
        }
    }

    /**
     * Landscape uses the enter-animation variant with the false flag, portrait the default; both
     * then select the right tab.
     */
    protected void showFishEyeLayout() {
        if (isLandscape()) {
            ViewUtils.startAnimation(AnimationUtil.createEnterAnimation(getContext(), false), fishEyeLayout);
        } else {
            ViewUtils.startAnimation(AnimationUtil.createEnterAnimation(getContext()), fishEyeLayout);
        }
        refreshFishEyeTab();
    }

    protected void refreshFishEyeTab() {
        ViewUtils.setVisibility(View.VISIBLE, fishEyeLayout);
        ViewUtils.setVisibility(View.VISIBLE, findViewById(R.id.fish_tab_wall_tv));
        // With no tab chosen yet, the tab is derived from the device's stored install style; for
        // example style 1 maps to tab 3, the wall tab.
        if (activeTab == -1) {
            setActiveTab(toTabIndex(getInstallMode()), false);
        } else {
            setActiveTab(activeTab, false);
        }
    }

    /**
     * Tabs 2, 3 and 4 correspond to install styles 0, 1 and 2; toInstallStyle below is the exact
     * inverse.
     */
    protected int toTabIndex(int installMode) {
        return installMode + 2;
    }

    protected int toInstallStyle(int mode) {
        return mode - 2;
    }

    /**
     * Reads the install style stored for the device shown in the selected window.
     */
    protected int getInstallMode() {
        return appContext.AppConfigGetFishEyeIPCInstallStyle(
                windowController.getDeviceId(getSelectedWindowIndex()));
    }

    /**
     * Converts the device's reported top-mount modes to the display-mode values held in
     * fishTopTabs: 1 and 3 become 3, 2 stays 2, 4 becomes 6, anything else becomes 7. For example,
     * [2, 4, 9] becomes [2, 6, 7]; repeats are kept.
     */
    protected List<Integer> toTopModes(List<Integer> originTabs) {
        List<Integer> tabs = new ArrayList<Integer>();
        for (int i = 0; i < originTabs.size(); i++) {
            switch (originTabs.get(i).intValue()) {
                case 1:
                case 3:
                    tabs.add(3);
                    break;
                case 2:
                    tabs.add(2);
                    break;
                case 4:
                    tabs.add(6);
                    break;
                default:
                    tabs.add(7);
                    break;

            }
        }

        return tabs;
    }

    /**
     * Wall-mount counterpart: 1 becomes 4, 2 becomes 5, anything else becomes 8.
     */
    protected List<Integer> toWallModes(List<Integer> originTabs) {
        List<Integer> tabs = new ArrayList<Integer>();
        for (int i = 0; i < originTabs.size(); i++) {
            switch (originTabs.get(i).intValue()) {
                case 1:
                    tabs.add(4);
                    break;
                case 2:
                    tabs.add(5);
                    break;
                default:
                    tabs.add(8);
                    break;

            }
        }

        return tabs;
    }

    /**
     * Must run before createFragment builds a fish-eye fragment, because the fragments receive
     * these flags. A pair is enabled when its value appears in the converted list; for example, a
     * device reporting only top mode 1 converts to [3], so only the cylinder entry fishTopTabs[3]
     * is enabled.
     */
    protected void updateFishEyeTabs() {
        initFishEyeTabs();
        List<Integer> topTabs = toTopModes(windowController.getFishEyeDeviceTopDisplayMode(getSelectedWindowIndex()));
        for (int i = 0; i < fishTopTabs.length; i++) {
            for (int topTab : topTabs) {
                if (topTab == fishTopTabs[i].index) {
                    fishTopTabs[i].enabled = true;
                }
            }
        }

        List<Integer> wallTabs = toWallModes(windowController.getFishEyeDeviceWallDisplayMode(getSelectedWindowIndex()));
        for (int i = 0; i < fishWallTabs.length; i++) {
            for (int wallTab : wallTabs) {
                if (wallTab == fishWallTabs[i].index) {
                    fishWallTabs[i].enabled = true;
                }
            }
        }
    }

    /**
     * Passes !isSingleWindow as the checked state. The disabled drawable is the four-screen one in
     * multi-window mode and the one-screen one in single-window mode. Landscape uses the dark
     * drawable set, portrait the fish drawable set.
     */
    protected void updateScreenSwitchIcons() {
        boolean doublePage = isSingleWindow;
        if (isLandscape()) {
            VmsUtils.setViewStates(true, !doublePage, new int[]{!doublePage ? R.drawable.tabbar_fourscreen_dark_dis
                    : R.drawable.tabbar_onescreen_dark_dis}, new int[]{R.drawable.selector_tabbar_onescreen_dark}, new int[]{R.drawable.selector_tabbar_fourscreen_dark}, switchWindowCheckBox);
        } else {
            VmsUtils.setViewStates(true, !doublePage, new int[]{!doublePage ? R.drawable.tabbar_fourscreen_fish_dis
                    : R.drawable.tabbar_onescreen_fish_dis}, new int[]{R.drawable.selector_tabbar_onescreen_fish}, new int[]{R.drawable.selector_tabbar_fourscreen_fish}, switchWindowCheckBox);
        }
    }


    /**
     * Walks every cell and updates only those on page index; with four cells per page, index 2
     * means cells 8 to 11. Cells not yet created are skipped, and both the video status (false)
     * and the talk status (true) are pushed.
     */
    protected void refreshPageCells(int index) {
        int cellCount = pagerAdapter.getPageCount() * pagerAdapter.getCellCountPerPage();
        for (int i = 0; i < cellCount; i++) {
            if (i / pagerAdapter.getCellCountPerPage() == index) {
                if (pagerAdapter.getCellView(i) == null)
                    continue;
                int windowIndex = cellToWindowIndex(i);
                boolean requested = windowController.isWindowOccupied(windowIndex);
                VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
                pagerAdapter.getCellView(i).updatePlayerStatus(false, requested, status);
                status = windowController.getPlayerStatus(windowIndex, true);
                pagerAdapter.getCellView(i).updatePlayerStatus(true, requested, status);
            }
        }
    }

    public void setSavedInstanceState(Bundle bundle) {
        savedInstanceState = bundle;
    }

    /**
     * The keys written here must match those read in initArgs.
     */
    public void saveInstanceState(Bundle bundle) {
        log("### onSaveInstanceState");
        bundle.putParcelable("extra_video_config", videoConfig);
        bundle.putBoolean("extra_is_single_page", isSingleWindow);
        bundle.putInt("extra_share_info_id", shareInfoId);
        bundle.putLong("extra_playback_time", playbackTime);
        bundle.putBoolean("extra_is_playback", isPlayback);
        bundle.putInt("extra_option_mode", optionMode);
    }

    /**
     * loadCoverBitmaps(false) reloads covers only if the page group changed while the layout was
     * paused. The foreground windows are sent again because onPauseLayout cleared them.
     */
    public void onResumeLayout() {
        log("onResume: playbackTime = " + playbackTime);
        if (shouldRegisterListener) {
            windowController.setWindowControllerListener(this);
        }
        if (shouldSetForeground()) {
            windowController.setForeground(getForegroundArray(), playbackTime);
        }
        refreshNavigationState();
        loadCoverBitmaps(false);
        if (isForceCruisePanelOpen) {
            setCancelForceTag(true);
        }
        orientationListener.enable();
        // Looks up the cell at the selected window's index and gives it focus again if it exists.
        FrameLayout currLayout = pagerAdapter.getCellView(getSelectedWindowIndex());
        if (currLayout != null) {
            currLayout.requestFocus();
        }
    }

    /**
     * The option panel is closed unless the forced cruise panel is open in mode 2. The empty array
     * leaves the controller with no foreground windows while the screen is paused.
     */
    public void onPauseLayout() {
        log("### onPause");
        if (!isForceCruisePanelOpen || optionMode != 2) {
            switchOptionMode(0);
        }
        windowController.setForeground(new int[]{}, -1L);
        orientationListener.disable();
    }

    /**
     * Undoes what initArgs set up. Removing all handler callbacks stops pending hide runnables
     * from touching views, and setting soundPool to null keeps a second call from releasing it
     * again.
     */
    public void onDestroyLayout() {
        log("onDestroy");
        if (appEventListener != null) {
            appContext.unregisterEventListener(appEventListener);
            appEventListener = null;
        }
        windowController.clearWindowControllerListener(this);
        orientationListener.disable();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (DisplayUtils.supportNavigationBarSetting()) {
            getHostActivity(VideoLayout.this).getContentResolver().unregisterContentObserver(navigationObserver);

        }
    }

    protected void setRequestedOrientation(int Orientation) {
        getHostActivity(VideoLayout.this).setRequestedOrientation(Orientation);
    }


    protected boolean hasShareInfo() {
        return shareInfoId > 0;
    }

    protected boolean shouldSetForeground() {
        return true;
    }

    protected int getSelectedWindowIndex() {
        return windowController.getSelectedWindow();
    }

    /**
     * Scans all 64 window slots in order and collects channel ids of occupied ones;
     * getOccupiedWindowDeviceIds scans the same way, so index i in both arrays refers to the same
     * window.
     */
    protected int[] getOccupiedWindowChannelIds() {
        ArrayList<Integer> retList = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (windowController.isWindowOccupied(i)) {
                retList.add(windowController.getChannelId(i));
            }
        }

        return DisplayUtils.toIntArray(retList);
    }

    protected String[] getOccupiedWindowDeviceIds() {
        ArrayList<String> retList = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (windowController.isWindowOccupied(i)) {
                retList.add(windowController.getDeviceId(i));
            }
        }

        return retList.toArray(new String[0]);
    }

    protected int getFishEyeMode(int index) {
        return windowController.getPlayerStatus(index, false).fishEyeMode;
    }

    /**
     * An index that is negative or has no tag clears the old selection, removes every fragment and
     * still stores the index, so setActiveTab(-1, …) works as a reset. Motor tabs 0, 1 and 5 go to
     * the motor container and fish tabs 2, 3 and 4 to the fish container; a mismatch such as
     * setActiveTab(5, false) is logged and changes nothing.
     */
    public void setActiveTab(int tabIndex, boolean isMotor) {
        String tag = getFragmentTag(tabIndex);
        if (tabIndex < 0 || TextUtils.isEmpty(tag)) {
            Logger.error(TAG, "Invalid set active tab " + tabIndex + " , current mode is " + activeTab);
            if (activeTab >= 0)
                tabs[activeTab].updateSelection(false, getHostActivity(VideoLayout.this));
            removeAllFragments();
            activeTab = tabIndex;
            return;
        }

        // && binds tighter than ||, so this reads as (motor and not 0, 1 or 5) or (not motor and
        // not 2, 3 or 4).
        if (isMotor && tabIndex != 0 && tabIndex != 1 && tabIndex != 5 ||
                !isMotor && tabIndex != 2 && tabIndex != 3 && tabIndex != 4) {
            Logger.error(TAG, "Invalid set active tab " + tabIndex + " , tab type is motor: " + isMotor);
            return;
        }

        if (activeTab != -1) {
            tabs[activeTab].updateSelection(false, getHostActivity(VideoLayout.this));
        }
        tabs[tabIndex].updateSelection(true, getHostActivity(VideoLayout.this));
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(tag);
        // Tag of the tab being replaced; it is null when no tab was active, because getFragmentTag
        // returns null for -1.
        String tag2 = getFragmentTag(activeTab);

        if (isMotor) {
            // A fragment is added only when the container is empty (no fragment with this tag and
            // no previous tab); otherwise it is replaced. Tabs 3 and 4 share one tag, so moving
            // from wall to desk finds the existing fragment and replaces it with a fresh instance.
            if (fragment == null && tag2 == null) {
                trans.add(R.id.preview_motor_fragment_container, createFragment(tabIndex), tag);
            } else {
                trans.replace(R.id.preview_motor_fragment_container, createFragment(tabIndex), tag);
            }
        } else {
            if (fragment == null && tag2 == null) {
                trans.add(R.id.fish_fragment_container, createFragment(tabIndex), tag);
            } else {
                trans.replace(R.id.fish_fragment_container, createFragment(tabIndex), tag);
            }
        }
        // commitAllowingStateLoss lets tab changes go through even after the host has saved its
        // state.
        trans.commitAllowingStateLoss();
        activeTab = tabIndex;
    }

    /**
     * Removes every entry equal to the view, not only the first one.
     */
    protected void removeFromViews(boolean primary, View view) {
        List<View> views = primary ? primaryViews : secondaryViews;
        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(view)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every fragment found under the tags of positions 0 to 7 in one transaction.
     */
    protected void removeAllFragments() {
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        for (int i = 0; i < 8; i++) {
            Fragment fragment = manager.findFragmentByTag(getFragmentTag(i));
            if (fragment != null) {
                trans.remove(fragment);
            }
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment for index in the general fragment container rather than the motor or fish
     * containers, replacing any fragment that already has the same tag.
     */
    public void showFragment(int index) {
        String tag = getFragmentTag(index);
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) == null) {
            trans.add(R.id.preview_framelayout_fragment, createFragment(index), tag);
        } else {
            trans.replace(R.id.preview_framelayout_fragment, createFragment(index), tag);
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Acts only on occupied windows: player status 5 or 6 sends operation 0, status 3 sends
     * operation 2, and any other status is ignored.
     */
    @Override
    public void onPlayPauseClicked(VideoCellView cell) {
        final int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (windowController.isWindowOccupied(windowIndex)) {
            if (6 == status.playerStatus || 5 == status.playerStatus) {
                windowController.doOperation(new int[]{windowIndex}, 0);
            } else if (3 == status.playerStatus) {
                windowController.doOperation(new int[]{windowIndex}, 2);
            }
        }
    }

    /**
     * The pending run is removed first, so each interaction restarts the three-second timer
     * instead of queueing another hide.
     */
    protected void scheduleHideIndicators() {
        handler.removeCallbacks(hideIndicatorsRunnable);
        handler.postDelayed(hideIndicatorsRunnable, 3000L);
    }

    /**
     * Fullscreen follows orientation, and the navigation bar is updated using the previous state
     * captured in initArgs.
     */
    protected void refreshNavigationState() {
        setFullScreen(DisplayUtils.isLandscape(getContext()));
        DisplayUtils.updateNavigationBar(getHostActivity(this), isNavigationBarShow(), isNavigationBarShown);
    }

    protected void scheduleHideSnapshot() {
        handler.removeCallbacks(hideSnapshotRunnable);
        handler.postDelayed(hideSnapshotRunnable, 2000L);
    }

    /**
     * Only landscape shows the mode label. Callers pass the mode being switched to.
     */
    protected void updateWindowModeText(boolean singlePage) {
        if (isLandscape()) {
            windowModeTextView.setText(singlePage ? getResources().getString(R.string.preview_single_window) : getResources().getString(R.string.preview_four_window));
        }
    }

    /**
     * Toggles the primary group, except in landscape while an option panel is open, where
     * visibility is left alone. If the group is visible afterwards in landscape the page counter
     * is refreshed. The hide timer restarts in every case.
     */
    protected void updatePageViews() {
        View[] pageViews = toArray(primaryViews);
        if (pageViews.length > 0 && !(isLandscape() && optionMode != 0)) {
            ViewUtils.setVisibility(isPrimaryViewVisible() ? View.GONE : View.VISIBLE, pageViews);
        }
        if (isLandscape() && isPrimaryViewVisible()) {
            updateIndicator();
        }
        scheduleHideIndicators();
    }

    protected void updateIndicator() {
        Logger.debug(TAG, "updateIndicatorIfNeeded");
        // The int addition happens before the string concatenation, so page 1 of 16 reads "2 /
        // 16".
        ViewUtils.setText(indicatorTextView, currentPage + 1 + " / " + pagerAdapter.getPageCount());
    }

    /**
     * Portrait only. If the group is visible, it is hidden only in single-window mode, together
     * with the fish-eye menu, and the title bar turns transparent. Otherwise the group is shown,
     * the fish-eye views are reset and then enabled for a fish-eye device, the hidden views are
     * forced back to GONE and the title bar gets its light background.
     */
    protected void updateSecondaryViews() {
        if (isLandscape()) {
            return;
        }
        View[] secondaryViews = toArray(this.secondaryViews);
        VideoCellView cellView = pagerAdapter.getCellView(windowToCellIndex(getSelectedWindowIndex()));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
        if (secondaryViews.length > 0) {
            if (isSecondaryViewVisible()) {
                if (isSingleWindow) {
                    ViewUtils.setVisibility(View.GONE, secondaryViews);
                    if (cellView != null && windowController.isDeviceSupportFisheye(getSelectedWindowIndex())) {
                        cellView.setFishEyeMenuVisible(false, status.playerStatus);
                    }
                    titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            } else {
                ViewUtils.setVisibility(View.VISIBLE, secondaryViews);
                updateFishEyeViews(false);
                if (cellView != null && windowController.isDeviceSupportFisheye(getSelectedWindowIndex())) {
                    cellView.setFishEyeMenuVisible(true, status.playerStatus);
                    updateFishEyeViews(true);
                }

                for (View view : hiddenViews) {
                    ViewUtils.setVisibility(View.GONE, view);
                }
                titleBar.setBackground(getResources().getDrawable(R.drawable.background_title_bar_light));
            }
        }
    }

    protected void initFishTabsIfNeeded() {
        initFishTabs();
    }

    /**
     * In single-window share mode, or when locked to a single page, only the selected window
     * plays. Otherwise it returns every window index below 64 on currentPage; for example, with
     * four cells per page and currentPage 2 that gives [8, 9, 10, 11], and with one cell per page
     * and currentPage 5 it gives [5].
     */
    protected int[] getForegroundArray() {
        int[] retArray;
        ArrayList<Integer> retList;
        if (isSingleWindow && hasShareInfo() || videoConfig.isLockInSinglePage()) {
            retArray = new int[]{getSelectedWindowIndex()};
        } else {
            retList = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                if (i / pagerAdapter.getCellCountPerPage() == currentPage) {
                    retList.add(i);
                }
            }

            retArray = new int[retList.size()];
            for (int i = 0; i < retArray.length; i++) {
                retArray[i] = retList.get(i);
            }
        }
        return retArray;
    }

    @Override
    public Bitmap getCoverBitmap(VideoCellView cell) {
        int index = pagerAdapter.getCellIndex(cell);
        synchronized (bitmapCache) {
            return bitmapCache.containsKey(index) ? bitmapCache.get(index) : null;
        }
    }

    @Override
    public float getVideoRatio(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return 0.5625F;
        }
        return 0.0F;
    }

    @Override
    public boolean isSupportFisheye(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        return windowController.isDeviceSupportFisheye(windowIndex);
    }

    @Override
    public boolean isInCurrentPage(VideoCellView cell) {
        return pagerAdapter.getCellIndex(cell) / pagerAdapter.getCellCountPerPage() == currentPage;
    }

    /**
     * Paging is blocked only when the config locks the view to one page and it is in single-window
     * mode.
     */
    @Override
    public boolean canSwitchPage() {
        return !videoConfig.isLockInSinglePage() || !isSingleWindow;
    }

    @Override
    public void onCellSingleTap(VideoCellView cell) {
        if (isClickSelf) {
            updatePageViews();
            updateSecondaryViews();
            if (isLandscape()) {
                if (optionMode == 5 || optionMode == 6) {
                    switchOptionMode(0);
                }
            }
        } else if (isPrimaryViewVisible()) {
            scheduleHideIndicators();
        } else {
            updatePageViews();
        }
    }

    @Override
    public void onBindOfflineHelp(VideoCellView cell) {
        final String deviceId = windowController.getDeviceId(cellToWindowIndex(pagerAdapter.getCellIndex(cell)));
        if (isSingleWindow && pagerAdapter.getCellIndex(cell) == currentPage) {
            cell.setOfflineHelpClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceAddOfflineHelpActivity.start(getHostActivity(VideoLayout.this), deviceId);
                }
            });
        }
    }

    @Override
    public void onRetryClicked(VideoCellView cell) {
        if (optionMode == 5) {
            switchOptionMode(0);
        }
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        log("onRetryClicked, windowIndex = " + windowIndex + "; isFocused = " + cell.isFocused());
        windowController.doOperation(new int[]{windowIndex}, 0, -1, -1, playbackTime);
        if (cell.isFocused()) {
            refreshWindowViews();
            updatePageViews();
            if (isLandscape()) {
                if (optionMode == 5 || optionMode == 6) {
                    switchOptionMode(0);
                }
            }
        } else if (isPrimaryViewVisible()) {
            scheduleHideIndicators();
        } else {
            updatePageViews();
        }
    }

    @Override
    public void onCellularRemind(int callbackReason) {
        if (windowController.getForegroundWindowNum() <= 0) {
            return;
        }
        log("onConfirmNetwork # callbackReason = " + callbackReason);
        if (callbackReason == 4) {
            windowController.doOperation(getForegroundArray(), 3);
            TipsDialog dialog = (TipsDialog) getSupportFragmentManager().findFragmentByTag("flow_remind_dialog");
            if (dialog == null) {
                dialog = TipsDialog.newInstance(getString(R.string.preview_flow_remind_tips_title),
                        getString(R.string.preview_flow_remind_tips_content), false, false)
                        .setButtonText(1, getString(R.string.common_cancel)).setButtonText(2, getString(R.string.common_confirm));
            }
            final TipsDialog remindDialog = dialog;
            dialog.setSelectListener(new TipsDialog.SelectListener() {
                @Override
                public void onSelect(int index, TipsDialog clickedDialog) {
                    if (index != 1) {
                        if (index == 2) {
                            windowController.closeCellularRemind();
                            remindDialog.dismissDialog();
                        }
                    } else {
                        remindDialog.dismissDialog();
                    }
                }
            });
            if (!dialog.isVisible()) {
                dialog.show(getSupportFragmentManager(), "flow_remind_dialog");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Context onGetContext() {
        return getContext();
    }

    @Override
    public void onPlaybackControlCallback(final int windowIndex, int playbackControlCmd, final int playbackControlParam) {
        onPlaybackControl(windowIndex, playbackControlCmd, playbackControlParam);
    }

    @Override
    public int onProgramAdd(int windowIndex, TPTextureVideoView videoView) {
        log("onProgramAdd: index = " + windowIndex + ", videoView = " + videoView);
        videoViews[windowIndex] = videoView;
        VideoCellView cellView = pagerAdapter.getCellView(windowToCellIndex(windowIndex));
        if (cellView != null) {
            cellView.setVideoView(videoView);
        }
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            int deviceModel = windowController.getDeviceDisplayMode(windowIndex);
            int targetDisplayMode = VMSAppConstants.normalizeMode(getInstallMode(), deviceModel);
            windowController.setDisplayMode(windowIndex, targetDisplayMode);
        }
        return 0;
    }

    @Override
    public int onStatusChange(int windowIndex, int eventType,
                              VMSAppConstants.PlayerAllStatus status, boolean isOccupied, boolean isTalk) {
        VideoCellView videoCell = pagerAdapter.getCellView(windowToCellIndex(windowIndex));
        switch (eventType) {
            case 2:
                if (isTalk) {
                    onTalkStatusChanged(windowIndex, isOccupied, status.playerStatus, status.playerFinishReason, false);
                } else {
                    onPlayerStatusChanged(windowIndex, isOccupied, status);
                }
                if (videoCell != null) {
                    videoCell.updatePlayerStatus(isTalk, isOccupied, status);
                }
                break;
            case 3:
                if (!isTalk && isOccupied) {
                    if (videoCell != null) {
                        videoCell.updateRecordStatus(status.recordStatus, status.recordDuration);
                    }

                    onRecordStatusChanged(windowIndex, status);
                }
                break;
            case 4:
                if (!isTalk && isOccupied) {
                    onSnapshotFinished(status.snapshotUrl, status.snapshotExtraInfo, status.snapshotFinishReason);
                }
                break;
            case 5:
                if (!isTalk && isOccupied) {
                    if (windowController.isDeviceSupportFisheye(windowIndex) && videoCell != null) {
                        long playTime = status.playTime;
                        if (playTime > 0L) {
                            videoCell.updatePlayTime(playTime);
                        }
                    }
                    onPlayTimeChanged(windowIndex, status.playTime);
                }
                break;
            case 6:
                if (!isTalk && isOccupied) {
                    if (videoCell != null) {
                        videoCell.updateRecordDuration(status.recordDuration);
                    }
                    onRecordTimeChanged(windowIndex, status.recordDuration);
                }
                break;
            case 7:
                if (!isTalk && isOccupied) {
                    if (videoCell != null) {
                        videoCell.updatePlayVolume(status.playVolume);
                    }
                    // The isPlaying argument is true only for player status 2.
                    onVolumeChanged(windowIndex, status.playVolume, status.playerStatus == 2);
                    // This break is inside the non-talk branch, so the talk-volume check below
                    // runs only when that branch was skipped.
                    break;
                }
                if (isTalk && isOccupied && videoCell != null) {
                    videoCell.updateTalkVolume(status.recordVolume);
                }
                break;
            case 10:
                if (!isTalk && isOccupied && videoCell != null) {
                    videoCell.setLoadingProgress((int) status.loadingProgress);
                }
                break;
            case 14:
            case 15:
                if (!isTalk && isOccupied) {
                    onFishEyeStatusChanged(windowIndex, status.playerStatus, status.fishEyeMode, status.isCruising);
                }
                break;
            case 17:
                if (!isTalk && isOccupied) {
                    onFishEyeModeChanged(windowIndex, status.fishEyeMode, status.displayParams);
                }
                break;
            default:
                break;
        }

        return 0;
    }


    /**
     * The fish-eye fragments receive the selected window's current fish-eye mode plus the flag
     * arrays from updateFishEyeTabs. Tabs 3 and 4 both build a wall fragment. Motor, cruise, tree
     * and search fragments come from hooks that return null here, and unknown positions also give
     * null.
     */
    protected Fragment createFragment(int position) {
        int Index = getFishEyeMode(getSelectedWindowIndex());
        switch (position) {
            case 0:
                return createCloudFragment();
            case 1:
                return createPresetFragment();
            case 2: {
                FishTopMountedFragment fragment = FishTopMountedFragment.newInstance(Index, fishTopTabs);
                fragment.setListener(this);
                return fragment;
            }
            case 3:
            case 4: {
                FishWallMountedFragment fragment = FishWallMountedFragment.newInstance(Index, fishWallTabs);
                fragment.setListener(this);
                return fragment;
            }
            case 5:
                return createCruiseFragment();
            case 6:
                return createOrganizationTreeFragment();
            case 7:
                return createSearchResultFragment();
            default:
                break;
        }
        return null;
    }

    /**
     * Must stay in step with createFragment, because setActiveTab and removeAllFragments find
     * fragments by these tags. A null result is what setActiveTab treats as an invalid tab.
     */
    protected String getFragmentTag(int position) {
        switch (position) {
            case 0:
                return PreviewCloudFragment.TAG;
            case 1:
                return PreviewPresetFragment.TAG;
            case 2:
                return FishTopMountedFragment.TAG;
            case 3:
            case 4:
                return FishWallMountedFragment.TAG;
            case 5:
                return PreviewMotorPTZCruiseFragment.TAG;
            case 6:
                return PreviewOrganizationTreeFragment.Companion.getTag();
            case 7:
                return PreviewSearchResultFragment.Companion.getTAG();
            default:
                return null;
        }
    }

    @Override
    public void onCellCreated(int index) {
        int windowIndex = cellToWindowIndex(index);
        log("###onCreateVideoCellView, cellIndex = " + index + ", windowIndex = " + windowIndex);
        if (isPreviewOrPlayback()) {
            pagerAdapter.getCellView(index).setOnRelayCountDownListener(this);
            pagerAdapter.getCellView(index).setIsCloudLogin(appContext.isPublicCloudLogin());
        }
        if (isSingleWindow && hasShareInfo() && !isPlayback && windowController.getValidChannelIndexInDeviceList(windowIndex, shareInfoId) != index) {
            // check data validity
            return;
        }
        boolean requested = windowController.isWindowOccupied(windowIndex);
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        pagerAdapter.getCellView(index).setVideoView(videoViews[windowIndex]);
        pagerAdapter.getCellView(index).updatePlayerStatus(false, requested, status);
        status = windowController.getPlayerStatus(windowIndex, true);
        pagerAdapter.getCellView(index).updatePlayerStatus(true, requested, status);
        if (getSelectedWindowIndex() == windowIndex) {
            log("###requestFocus when onCreateVideoCellView");
            pagerAdapter.getCellView(index).requestFocus();
        }
    }

    @Override
    public boolean isPreviewOrPlayback() {
        return this instanceof PreviewLayout || getHostActivity(this) instanceof PlaybackActivity;
    }

    /**
     * Returns true when the client does not check permissions; otherwise the authority check must
     * return 0.
     */
    protected boolean hasPermission(String authority) {
        return !appContext.checkClientPermissions() || appContext.getAccountContext().checkUserAuthority(authority) == 0;
    }

    /**
     * Touch action 0 sends setCruise(2) and action 2 sends setCruise(3); other actions leave
     * cruising alone.
     */
    private void onCruiseTouch(int command) {
        if (command == 0) {
            setCruise(2);
        } else if (command == 2) {
            setCruise(3);
        }
    }

    @Override
    public boolean isOptionEnabled() {
        return !hasShareInfo();
    }

    @Override
    public void onCellularRemindAction(int item) {
        if (item == 14) {
            windowController.setAllowCellular();
        } else if (item == 15) {
            windowController.closeCellularRemind();
        }
    }

    /**
     * The animated icon and the text label are never visible together.
     */
    protected void setLoadingStatus(boolean isLoading) {
        if (isLoading) {
            ViewUtils.startAnimator(fadeAnimator);
            loadingIconView.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.GONE);
        } else {
            ViewUtils.cancelAnimators(new Animator[]{fadeAnimator});
            loadingIconView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onDrag(VideoCellView cell, DragEvent event) {
        VideoCellView dragView = (VideoCellView) event.getLocalState();
        log("onDrag1, action = " + event.getAction());
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                //将被拖拽的View和当前VIew的布局参数进行交换
                if (dragState == 0 && cell != dragView) {
                    ViewGroup.LayoutParams tempLp = dragView.getLayoutParams();
                    dragView.setLayoutParams(cell.getLayoutParams());
                    cell.setLayoutParams(tempLp);

                    int dragIndex = pagerAdapter.getCellIndex(dragView);
                    int dropIndex = pagerAdapter.getCellIndex(cell);
                    windowController.switchWindow(dragIndex, dropIndex);
                    //交换两个窗口的视频View和封面缓存
                    TPTextureVideoView tmpVideoView = videoViews[dragIndex];
                    videoViews[dragIndex] = videoViews[dropIndex];
                    videoViews[dropIndex] = tmpVideoView;

                    pagerAdapter.swapCells(cell, dragView);
                    synchronized (bitmapCache) {
                        Bitmap tmpBitmap = bitmapCache.get(dragIndex);
                        bitmapCache.put(dragIndex, bitmapCache.get(dropIndex));
                        bitmapCache.put(dropIndex, tmpBitmap);
                    }
                }
                setDeleteButtonShowStatus(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Null views are skipped, so a layout without a given view can still pass it.
     */
    protected void addViews(boolean primary, View... views) {
        List<View> list = primary ? primaryViews : secondaryViews;
        for (View view : views) {
            if (view != null) {
                list.add(view);
            }
        }
    }

    protected boolean containsView(boolean primary, View view) {
        List<View> list = primary ? primaryViews : secondaryViews;
        for (View v : list) {
            if (v.equals(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In single-window share mode, or when locked to a single page, every cell stands for the
     * selected window (as long as it is below 64); otherwise the cell index is the window index.
     * For example, with the view locked and window 7 selected, cell 0 maps to 7.
     */
    protected int cellToWindowIndex(int index) {
        return (isSingleWindow && hasShareInfo() || videoConfig.isLockInSinglePage()) &&
                getSelectedWindowIndex() < 64 ? getSelectedWindowIndex() : index;
    }

    /**
     * Reverse of cellToWindowIndex: share mode asks the controller for the window's valid channel
     * index, and a locked single page always gives cell 0. For example, locked with window 7
     * selected, window 7 maps to cell 0.
     */
    protected int windowToCellIndex(int windowIndex) {
        int index = isSingleWindow && hasShareInfo() ? windowController.getValidChannelIndexInDeviceList(windowIndex, shareInfoId) : windowIndex;
        return videoConfig.isLockInSinglePage() ? 0 : index;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTopTabClick() {
        switchInstallMode(getSelectedWindowIndex(), 2);
    }

    @Override
    public void onWallTabClick() {
        switchInstallMode(getSelectedWindowIndex(), 3);
    }

    @Override
    public void onDeskTabClick() {
        switchInstallMode(getSelectedWindowIndex(), 4);
    }

    protected void refreshWindowViews() {
    }

    @Override
    public int getFocusedIndex() {
        return windowToCellIndex(getSelectedWindowIndex());
    }

    @Override
    public void onFeatureTopMounted() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 7);
    }

    @Override
    public void onFeaturePanorama180() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 2);
    }

    @Override
    public void onFeaturePanoramaStretch() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 4);
    }

    @Override
    public void onFeatureCylinder() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 3);
    }

    @Override
    public void onFeaturePanorama360() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 1);
    }

    @Override
    public void onFeatureWallMounted() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 8);
    }

    @Override
    public void onFeatureFourScreen() {
        windowController.setDisplayMode(windowController.getSelectedWindow(), 6);
    }

    @Override
    public void onPackUpClick() {
        switchOptionMode(0);
    }

    /**
     * Maps tab indexes to display-mode values: 1 and 3 give 17, 2 gives 8, 4 gives 10, 6 gives 7,
     * and anything else keeps the default 6. For example, 5 gives 6.
     */
    public int toDisplayMode(int tabIndex) {
        int displayMode = 6;
        switch (tabIndex) {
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

    /**
     * Modes 0, 7 and 8 share the original-image label; mode 5 and unknown modes get an empty name.
     */
    protected String getFishModeName(int mode) {
        String name;
        switch (mode) {
            case 0:
            case 7:
            case 8:
                name = getResources().getString(R.string.preview_feature_origin_image);
                break;
            case 1:
                name = getResources().getString(R.string.preview_feature_panorama_360);
                break;
            case 2:
                name = getResources().getString(R.string.preview_feature_panorama_180);
                break;
            case 3:
                name = getResources().getString(R.string.preview_feature_cylinder);
                break;
            case 4:
                name = getResources().getString(R.string.preview_feature_panorama_stretching);
                break;
            case 6:
                name = getResources().getString(R.string.preview_feature_four_screen);
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Dispatches on the snapshot extra info: 3 goes to the cloud hook, 4 to the local hook, 1 and
     * 5 to the app-cloud hook, and 2 is ignored. Any other value is treated as a local file: the
     * media scanner is asked to index it, and its thumbnail is shown.
     */
    protected void onSnapshotFinished(String tempSnapshot, long snapshotType, int reason) {
        log("lastSnapshotUri = " + tempSnapshot);
        log("snapshot extrainfo = " + snapshotType);
        if (snapshotType == 3L) {
            onCloudSnapshot(tempSnapshot, reason);
        } else if (snapshotType == 4L) {
            onLocalSnapshot(tempSnapshot, reason);
        } else if (snapshotType == 1L || snapshotType == 5L) {
            onAppCloudSnapshot(tempSnapshot);
        } else if (snapshotType != 2L) {
            File lastFile = new File(tempSnapshot);
            VMSApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(lastFile)));
            showSnapshotThumb(tempSnapshot);
        }
    }

    protected void showSnapshotThumb(String path) {
        // Checks the extension case-insensitively with an English locale, so "A.JPG" counts as an
        // image. Anything not .jpg, .jpeg or .png is treated as a video: a cached thumbnail is
        // shown directly, otherwise a download starts and its reply arrives in AppEventListener
        // under thumbRequestId.
        if (!path.toLowerCase(Locale.ENGLISH).endsWith(".jpg") && !path.toLowerCase(Locale.ENGLISH).endsWith(".jpeg")
                && !path.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
            pendingThumbUri = path;
            String cachedThumb = appContext.downloaderGetCachedVideoThumb(path);
            if (!cachedThumb.equals("")) {
                showSnapshot(true, cachedThumb);
            } else {
                thumbRequestId = appContext.downloaderReqLoadThumb(path, 0);
            }
            return;
        }
        showSnapshot(false, path);
    }

    protected void showSnapshot(boolean isVideo, String path) {
        // Fish-eye images are shown with FIT_CENTER and all others are stretched with FIT_XY. Disk
        // caching is off, the record icon marks video thumbnails, and the preview hides itself
        // after two seconds.
        snapshotImageView.setScaleType(windowController.isDeviceSupportFisheye(getSelectedWindowIndex()) ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.FIT_XY);
        snapshotImageView.setVisibility(View.VISIBLE);
        ImageLoaderProxy loader = ImageLoaderProxy.getInstance();
        ImageOptions options = new ImageOptions();
        options.setDiskCache(false).setCrossFade(false);
        loader.load(getContext(), path, snapshotImageView, options);
        ViewUtils.setVisibility(isVideo ? View.VISIBLE : View.GONE, findViewById(R.id.snapshot_record_icon_iv));
        scheduleHideSnapshot();
    }

    protected void onCloudSnapshot(String uri, int reason) {
    }

    protected void onLocalSnapshot(String uri, int reason) {
    }

    protected void onAppCloudSnapshot(String uri) {
    }

    @Override
    public int getNoRecordTipsResId() {
        return R.string.playback_no_record_current_day;
    }

    protected void onTalkStatusChanged(int windowIndex, boolean isOccupied, int status, int reason, boolean isFocusChange) {
    }

    protected void onPlayerStatusChanged(int windowIndex, boolean isOccupied, VMSAppConstants.PlayerAllStatus status) {
    }

    /**
     * Acts only when recordStatus reaches 0. Finish reason 0 hands the recording to the media
     * scanner and shows its thumbnail; reasons 1 to 4 show their specific failure toast and any
     * other reason a generic one.
     */
    protected void onRecordStatusChanged(int windowIndex, VMSAppConstants.PlayerAllStatus status) {
        if (status.recordStatus == 0) {
            log("Record finished " + status.recordFinishReason);
            switch (status.recordFinishReason) {
                case 0:
                    log("lastRecordUri = " + status.recordUrl);
                    File lastFile = new File(status.recordUrl);
                    VMSApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(lastFile)));
                    showSnapshotThumb(status.recordUrl);
                    break;
                case 1:
                    showToast(getString(R.string.record_failure_time_short));
                    break;
                case 2:
                    showToast(getString(R.string.record_failure_disk_full));
                    break;
                case 3:
                    showToast(getString(R.string.record_failure_ok_with_disk_full));
                    break;
                case 4:
                    showToast(getString(R.string.record_failure_h265));
                    break;
                default:
                    showToast(getString(R.string.record_failure_unknown));
                    break;
            }
        }
    }

    protected void onRecordTimeChanged(int windowIndex, long recordTime) {

    }

    protected void onVolumeChanged(int windowIndex, int volume, boolean isPlaying) {

    }

    protected void onPlayTimeChanged(int windowIndex, long playTime) {

    }

    protected void onFishEyeModeChanged(int windowIndex, int mode, TPByteArrayJNI params) {

    }

    protected void onFishEyeStatusChanged(int windowIndex, int playerStatus, int fishEyeMode, boolean isCruising) {

    }

    protected void onPlaybackControl(int windowIndex, int command, int param) {

    }


    @Override
    public void onDataInfo(long totalSize, double speed) {
        VmsUtils.setFlowSpeedAndSize(dataInfoTextView, getContext(), speed, totalSize);
    }


    protected String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * The toast, loading and message helpers do nothing when the context is not a BaseActivity.
     */
    protected void showToast(String info) {
        if (getHostActivity(VideoLayout.this) != null) {
            getHostActivity(VideoLayout.this).showTipsToast(info);
        }
    }

    protected void showToast(String info, int duration) {
        if (getHostActivity(this) != null) {
            getHostActivity(this).showTipsToastFor(info, duration);
        }
    }

    protected void showLoading(String info) {
        if (getHostActivity(this) != null) {
            getHostActivity(this).showLoading2(info);
        }
    }

    protected void showMessage(String info, boolean flag) {
        if (getHostActivity(this) != null) {
            getHostActivity(this).showTips(info, flag);
        }
    }

    /**
     * isDarkStyle picks the selector drawable; otherwise the disabled drawable is used. Modes
     * group as in getFishModeName, and unknown modes return 0.
     */
    protected int getFishModeIcon(int displayMode, boolean isDarkStyle) {
        switch (displayMode) {
            case 0:
            case 7:
            case 8:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_origin_image_dark : R.drawable.title_bar_fish_origin_image_dark_dis;
            case 1:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_panorama_360_dark : R.drawable.title_bar_fish_panorama_360_dark_dis;
            case 2:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_panorama_180_dark : R.drawable.title_bar_fish_panorama_180_dark_dis;
            case 3:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_cylinder_dark : R.drawable.title_bar_fish_cylinder_dark_dis;
            case 4:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_panorama_stretching_dark : R.drawable.title_bar_fish_panorama_stretching_dark_dis;
            case 6:
                return isDarkStyle ? R.drawable.selector_title_bar_fish_four_screen_dark : R.drawable.title_bar_fish_four_screen_dark_dis;
            default:
                return 0;
        }
    }

    @Override
    public int getLayoutType(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getDisplayHeight(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return (int) (DisplayUtils.getScreenWidth(getContext()) * 0.5F * 2.0F);
        }
        return 0;
    }

    @Override
    public String getDimensionRatio(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return "16:9";
        }
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            return "1:1";
        }
        return null;
    }

    @Override
    public void onAuthFailed(VideoCellView cell, int finishReason) {
        pendingWindowIndex = finishReason;
        showAuthDialog(pendingWindowIndex);
    }

    @Override
    public int getVerticalOffset(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (isSingleWindow && !isLandscape() && !windowController.isDeviceSupportFisheye(windowIndex)) {
            return (int) (DisplayUtils.getScreenWidth(getContext()) * 0.5F) * (-1);
        } else {
            return 0;
        }
    }

    @Override
    public void onUpdateOsdTime(VideoCellView cell) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (windowController.isDeviceSupportFisheye(windowIndex)) {
            VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
            if (status.playTime > 0L) {
                cell.setOsdTime(DisplayUtils.formatTime(VmsUtils.getGmt8DateFormat(getString(R.string.video_osd_formatter)),
                        status.playTime * 1000L)
                        .replace(getResources().getString(R.string.common_week),
                                getResources().getString(R.string.common_week_alias)));
            }
        }
    }

    @Override
    public void onFocusChange(VideoCellView cell, boolean hasFocus) {
        log("### onFocusChange: " + hasFocus + "; cellindex: " + pagerAdapter.getCellIndex(cell));
        if (isSwitchingGrid) {
            log("###ignore onFocusChange when 1-4 switch");
            return;
        }
        if (hasFocus && pendingCellIndex >= 0 && pagerAdapter.getCellIndex(cell) != pendingCellIndex) {
            log("###ignore onFocusChange when setCurrentItem");
            return;
        }
        if (hasFocus) {
            int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
            if (getSelectedWindowIndex() != windowIndex) {
                if (!isLandscape()) {
                    switchOptionMode(0);
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 139);
                    if (optionMode == 2) {
                        getDevContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindowIndex()));
                    }
                }
                if (optionMode == 5 || optionMode == 6) {
                    switchOptionMode(0);
                }
                log("onFocusChange, winodwIndex = " + windowIndex);
                windowController.setSelectedWindow(windowIndex);
                PreviewProducer.getInstance().setDeviceIDs(new String[]{windowController.getDeviceId(windowIndex)});
            }
            refreshWindowViews();
            boolean occupied = windowController.isWindowOccupied(windowIndex);
            VMSAppConstants.PlayerAllStatus talkStatus = windowController.getPlayerStatus(windowIndex, true);
            onPlayerStatusChanged(windowIndex, occupied, windowController.getPlayerStatus(windowIndex, false));
            onTalkStatusChanged(windowIndex, occupied, talkStatus.playerStatus, talkStatus.playerFinishReason, true);
        } else {
            onFocusLost(cell);
        }
    }

    @Override
    public void onDoubleClick(VideoCellView cell, int x, int y) {
        if (!cell.isFocused()) {
            return;
        }
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (isSingleWindow) {
            int playerStatus = status.playerStatus;
            if ((playerStatus == 2 || playerStatus == 3)
                    && (isPlayback || windowController.isDeviceSupportFisheye(windowIndex) || status.zoomStatus != 0)) {
                windowController.doubleClick(windowIndex, x, y);
                return;
            }
        }
        if (!videoConfig.isSupportSwitchWindowNum()) {
            return;
        }
        switchWindowCheckBox.toggle();
        // isSingleWindow still holds the old mode here, so negating it labels the mode being
        // switched to.
        updateWindowModeText(!isSingleWindow);
        if (isSingleWindow) {
            // Single to four: 64 cells in a 2×2 grid, then the add-device guide is shown if the
            // current page has an empty slot. Four to single uses the share's valid channel count
            // when share info is present, and otherwise 64 cells at 1×1.
            setVideoGridSpec(64, 2, 2, true);
            if (layoutAddDeviceGuide()) {
                showGuide("spk_preview_add_device_guide", addDeviceGuideView);
            }
        } else if (hasShareInfo()) {
            setVideoGridSpec(windowController.getValidChannelNum(shareInfoId), 1, 1, true);
        } else {
            setVideoGridSpec(64, 1, 1, true);
        }
        if (!isSecondaryViewVisible()) {
            updateSecondaryViews();
        }
    }

    @Override
    public void onStopClicked(VideoCellView cell) {
        if (cell != null) {
            int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
            windowController.doOperation(new int[]{windowIndex}, 3);
            windowController.doOperation(new int[]{windowIndex}, 139);
        }
    }

    @Override
    public void onLongPress(final VideoCellView cell) {
        if ((optionMode != 1 && optionMode != 2 || !isLandscape()) && !isPlayback && videoConfig.isSupportSwitchWindowNum()) {
            cell.startDrag(null, new View.DragShadowBuilder(cell) {
                @Override
                public void onDrawShadow(Canvas canvas) {
                    canvas.scale(1.1F, 1.1F);
                    if (windowController.isWindowOccupied(cellToWindowIndex(pagerAdapter.getCellIndex(cell)))) {
                        setDeleteButtonShowStatus(true);
                    }
                    super.onDrawShadow(canvas);
                }

                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                    View view = getView();
                    if (view != null) {
                        outShadowSize.set((int) (view.getWidth() * 1.1F), (int) (view.getHeight() * 1.1F));
                        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
                    }
                }
            }, cell, 0);
        }
    }

    @Override
    public void onDown(VideoCellView cell) {
        isClickSelf = false;
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        if (getSelectedWindowIndex() == windowIndex) {
            isClickSelf = true;
        }
        log("### onDown: mIsClickSelf = " + isClickSelf);
    }

    @Override
    public void onSingleTouch(VideoCellView cell, int action, int x, int y) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (isSingleWindow) {
            int playerStatus = status.playerStatus;
            if ((playerStatus == 2 || playerStatus == 3)
                    && (windowController.isDeviceSupportFisheye(getSelectedWindowIndex()) || status.zoomStatus != 0)) {
                windowController.singleTouch(windowIndex, action, x, y);
                onCruiseTouch(action);
            }
        }
    }

    @Override
    public void onDoubleTouch(VideoCellView cell, int action, int x1, int y1, int x2, int y2) {
        int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
        VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(windowIndex, false);
        if (isSingleWindow) {
            int playerStatus = status.playerStatus;
            if (playerStatus == 2 || playerStatus == 3) {
                windowController.doubleTouch(windowIndex, action, x1, y1, x2, y2);
                onCruiseTouch(action);
            }
        }
    }

    /**
     * Returns without doing anything when the subclass has no pager. It allocates videoViews only
     * once, attaches the paging and touch-intercept listeners, then applies the first grid with
     * byUser false so no operation 17 is sent.
     */
    protected void initVideoPager(int cellCount, int rowCount, int columnCount) {
        if (videoPager == null) {
            return;
        }
        if (videoViews == null) {
            videoViews = new TPTextureVideoView[64];
        }
        videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int previousPage = videoPager.getCurrentItem() - 1;
                int nextPage = videoPager.getCurrentItem() + 1;
                if (previousPage >= 0) {
                    refreshPageCells(previousPage);
                }
                if (nextPage < pagerAdapter.getPageCount()) {
                    refreshPageCells(nextPage);
                }
                if (!isSingleWindow && VideoLayout.this instanceof PreviewLayout
                        && AppSettings.getBoolean(getContext(), "spk_preview_scroll_page_guide", true)) {
                    AppSettings.putBoolean(getContext(), "spk_preview_scroll_page_guide", false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                log("###onPageSelected, position = " + position);
                if (isSwitchingGrid) {
                    log("###ignore pageSelected when 1-4 switch");
                    return;
                }
                int lastPosition = currentPage;
                currentPage = position;
                int[] foregroundArray = getForegroundArray();
                if (lastPosition != position) {
                    if (1 == optionMode) {
                        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 139);
                    }
                    if (2 == optionMode) {
                        getDevContext().devReqMotorStop(windowController.getDeviceId(getSelectedWindowIndex()));
                    }
                    switchOptionMode(0);
                }
                // In single-window share mode, paging backward calls playNewDevice(1, …) and
                // paging forward calls playNewDevice(0, …); for example, moving from page 3 to
                // page 2 sends 1. In the other modes the new page's windows become the foreground
                // set.
                if (isSingleWindow && lastPosition != position && hasShareInfo()) {
                    log("### onPageSelected: lastPasition = " + lastPosition + ", currentPosition = " + position);
                    if (lastPosition > position) {
                        windowController.playNewDevice(1, getSelectedWindowIndex(), shareInfoId);
                    } else if (lastPosition < position) {
                        windowController.playNewDevice(0, getSelectedWindowIndex(), shareInfoId);
                    }
                    refreshWindowViews();
                } else if (!isSingleWindow && hasShareInfo()) {
                    windowController.setForeground(foregroundArray, playbackTime);
                } else if (shouldSetForeground()) {
                    windowController.setForeground(foregroundArray, playbackTime);
                }
                if (isPrimaryViewVisible()) {
                    scheduleHideIndicators();
                } else if (!isLandscape()) {
                    updatePageViews();
                }
                updateIndicator();
                loadCoverBitmaps(false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        videoPager.setIInterceptTouchListener(new VideoPager.IInterceptTouchListener() {
            // The pager gives up the swipe only in single-window mode with player status 2 or 3
            // when the selected window is fish-eye or zoomed, so the gesture moves the picture
            // instead of the page.
            @Override
            public boolean interceptTouch(MotionEvent event) {
                VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
                if (isSingleWindow) {
                    int playerStatus = status.playerStatus;
                    if (playerStatus == 2 || playerStatus == 3) {
                        if (windowController.isDeviceSupportFisheye(getSelectedWindowIndex())
                                || status.zoomStatus != 0) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean isZoomedToStart() {
                VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
                return status.fishEyeMode == 0 && status.zoomStatus == 2;
            }

            @Override
            public boolean isZoomedToEnd() {
                VMSAppConstants.PlayerAllStatus status = windowController.getPlayerStatus(getSelectedWindowIndex(), false);
                return status.fishEyeMode == 0 && status.zoomStatus == 3;
            }
        });
        setVideoGridSpec(cellCount, rowCount, columnCount, false);
        int widthPixels = DisplayUtils.getDisplayMetrics(getHostActivity(this)).widthPixels;
    }

    /**
     * A user switch to a multi-cell grid from a non-fish-eye selected window first sends operation
     * 17 to that window. A 1×1 grid means single-window mode. The adapter is created once and
     * afterwards only reconfigured through setGridSpec.
     */
    protected void setVideoGridSpec(int cellCount, int rowCount, int columnCount, boolean byUser) {
        if (getSelectedWindowIndex() >= 0 && rowCount * columnCount > 1 && !windowController.isDeviceSupportFisheye(getSelectedWindowIndex()) && byUser) {
            windowController.doOperation(new int[]{getSelectedWindowIndex()}, 17);
        }
        if (rowCount == 1 && columnCount == 1) {
            isSingleWindow = true;
        } else {
            isSingleWindow = false;
        }
        isSwitchingGrid = true;
        log("###setVideoGridSpec, cellCount" + cellCount + ", rowCount = " + rowCount + ", columnCount = " + columnCount);
        if (pagerAdapter == null) {
            log("###VideoPagerAdapter is null, so create it");
            pagerAdapter = new VideoPagerAdapter(getContext(), rowCount, columnCount, cellCount, this, this);
        } else {
            log("###VideoPagerAdapter is not null, so just change it");
        }
        isSwitchingGrid = false;
        if (videoPager.getAdapter() == null) {
            log("###setVideoAdapter when init");
            videoPager.setAdapter(pagerAdapter);
        }
        // This needs the isSingleWindow value set above, because windowToCellIndex depends on it.
        int cellIndex = windowToCellIndex(getSelectedWindowIndex());
        pagerAdapter.setGridSpec(rowCount, columnCount, cellCount);
        // Selected window 9 gives cell 9, so a 2×2 grid lands on page 9 / 4 = 2 and a 1×1 grid on
        // page 9.
        currentPage = cellIndex / pagerAdapter.getCellCountPerPage();
        // Set only for the duration of setCurrentItem, so onFocusChange ignores the other cells
        // that gain focus while the pager redraws.
        pendingCellIndex = cellIndex;
        log("###page index when change adapter = " + currentPage + ", cellIndex = " + cellIndex + ", windowIndex = "
                + getSelectedWindowIndex());
        videoPager.setCurrentItem(currentPage, false);
        pendingCellIndex = -1;
        FrameLayout layout = pagerAdapter.getCellView(cellIndex);
        if (layout != null) {
            log("###requestFocus for " + cellIndex + " when setVideoGridSpec");
            layout.requestFocus();
        }
        updateFishEyeViews(windowController.isDeviceSupportFisheye(getSelectedWindowIndex()));
    }

    /**
     * Returns null whenever the view's context is not a BaseActivity itself, for example a wrapped
     * context.
     */
    protected BaseActivity getHostActivity(View view) {
        Context context = view.getContext();
        if (context instanceof BaseActivity) {
            return (BaseActivity) context;
        }
        return null;
    }

    /**
     * Immersive layouts use no top offset; otherwise the status-bar height is applied to the title
     * bar, the delete button and the setting guide icon so that they sit below the bar.
     */
    protected void updateTitleBarMargin() {
        int topMargin;
        if (isImmersiveMode()) {
            topMargin = 0;
        } else {
            topMargin = DisplayUtils.getStatusBarHeight(getHostActivity(this));
        }
        ((ConstraintLayout.LayoutParams) titleBar.getLayoutParams()).topMargin = topMargin;
        titleBar.requestLayout();
        if (deleteButtonView != null) {
            ((ConstraintLayout.LayoutParams) deleteButtonView.getLayoutParams()).topMargin = topMargin;
            deleteButtonView.requestLayout();
        }
        if (settingGuideView != null) {
            ImageView settingIcon = settingGuideView.findViewById(R.id.preview_guide_setting_icon_iv);
            if (settingIcon != null) {
                ((ConstraintLayout.LayoutParams) settingIcon.getLayoutParams()).topMargin = topMargin;
                settingIcon.requestLayout();
            }
        }
    }

    /**
     * Does nothing when the tab is already active. Otherwise it saves the new install style (tab −
     * 2), sends operation 44 with 0, 1 or 2, sets the matching display mode and activates the tab.
     * The desk tab also uses the wall-mounted display mode.
     */
    protected void switchInstallMode(int windowIndex, int tabIndex) {
        if (activeTab != tabIndex) {
            appContext.AppConfigUpdateFishEyeIPCInstallStyle(toInstallStyle(tabIndex), windowController.getDeviceId(getSelectedWindowIndex()));
            if (tabIndex == 2) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 44, 0, -1, -1L);
                onFeatureTopMounted();
                setActiveTab(2, false);
            } else if (tabIndex == 3) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 44, 1, -1, -1L);
                onFeatureWallMounted();
                setActiveTab(3, false);
            } else if (tabIndex == 4) {
                windowController.doOperation(new int[]{getSelectedWindowIndex()}, 44, 2, -1, -1L);
                onFeatureWallMounted();
                setActiveTab(4, false);
            }
        }
    }

    protected void setFullScreen(boolean fullScreen) {
        getHostActivity(this).setFullScreen(fullScreen);
    }

    /**
     * Immersive layouts always get a black status bar; init() applies the change.
     */
    protected void setStatusBarColor(int colorRes) {
        ImmersionBar immersionBar = getHostActivity(this).immersionBar;
        immersionBar.statusBarColor(isImmersiveMode() ? R.color.black : colorRes);
        immersionBar.init();
    }

    /**
     * A guide shows only while its key is still true (true when unset); hideGuide with save writes
     * false, so it never appears again.
     */
    protected void showGuide(String key, View... views) {
        if (AppSettings.getBoolean(getContext(), key, true)) {
            ViewUtils.setVisibility(View.VISIBLE, views);
            ViewUtils.setOnClickListener(this, views);
        }
    }

    protected void hideGuide(String key, boolean save, View... views) {
        ViewUtils.setVisibility(View.GONE, views);
        if (save) {
            AppSettings.putBoolean(getContext(), key, false);
        }
    }

    /**
     * Single-window pages are grouped by four (pages 4–7 form group 1) to match the four covers
     * loaded per group. Loading is skipped when the group is unchanged and force is false, except
     * in share mode. Playback loads only cell 0 and share mode only the selected window.
     */
    protected void loadCoverBitmaps(boolean force) {
        final List<String> deviceIdList = new ArrayList<>();
        List<Integer> channelIdList = new ArrayList<>();
        final List<Integer> cellIndexList = new ArrayList<>();
        int currentSelectedIndex = getSelectedWindowIndex();
        int currentPageIndex;
        if (isSingleWindow) {
            currentPageIndex = currentPage / 4;
        } else {
            currentPageIndex = currentPage;
        }
        if (lastPageIndex == currentPageIndex && !force && !hasShareInfo()) {
            return;
        }
        lastPageIndex = currentPageIndex;

        if (isPlayback) {
            cellIndexList.add(0);
            deviceIdList.add(deviceIds[0]);
        } else if (isSingleWindow && hasShareInfo()) {
            cellIndexList.add(windowToCellIndex(currentSelectedIndex));
            deviceIdList.add(windowController.getDeviceId(currentSelectedIndex));
            channelIdList.add(windowController.getChannelId(currentSelectedIndex));
        } else {
            for (int i = currentPageIndex * 4; i < (currentPageIndex + 1) * 4; i++) {
                cellIndexList.add(i);
                deviceIdList.add(windowController.getDeviceId(i));
                int channelId = windowController.getChannelId(i);
                if (windowController.getDeviceType(i) == 0) {
                    channelId = -1;
                }
                channelIdList.add(channelId);
            }
        }
        // In share mode the list already holds cell indexes; otherwise it holds window indexes
        // that are converted to cells before the view lookup.
        final boolean holdsCellIndex = !isPlayback && isSingleWindow && hasShareInfo();
        VmsUtils.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The cache is cleared and refilled under its lock on the single-thread executor.
                // Each cover is decoded at 160×120 and handed to its cell through post, so
                // setCoverBitmap runs on the UI thread.
                synchronized (bitmapCache) {
                    bitmapCache.clear();
                    for (int i = 0; i < deviceIdList.size(); i++) {
                        String coverUri = getDevContext().devGetCoverUri(deviceIdList.get(i));
                        if (!TextUtils.isEmpty(coverUri)) {
                            final Bitmap bitmap = BitmapUtils.decodeBitmap(coverUri, 160, 120);
                            bitmapCache.put(cellIndexList.get(i), bitmap);
                            int targetCell = holdsCellIndex ? cellIndexList.get(i).intValue()
                                    : windowToCellIndex(cellIndexList.get(i).intValue());
                            final VideoCellView cell = pagerAdapter.getCellView(targetCell);
                            if (cell != null) {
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
            }
        });
    }

    /**
     * Hooks used by createFragment for tabs 0, 1, 5, 6 and 7; they return null until a subclass
     * overrides them.
     */
    protected PreviewCloudFragment createCloudFragment() {
        return null;
    }

    protected PreviewPresetFragment createPresetFragment() {
        return null;
    }

    protected Fragment createCruiseFragment() {
        return null;
    }

    protected PreviewOrganizationTreeFragment createOrganizationTreeFragment() {
        return null;
    }

    protected PreviewSearchResultFragment createSearchResultFragment() {
        return null;
    }

    protected void updateFishEyeViews(boolean isFishEye) {
    }

    public void setCallback(OnGotoSettingListener listener) {
        callback = listener;
    }

    public void setCancelForceTag(boolean cancel) {
        cancelForceTag = cancel;
    }

    /**
     * Sends operation 42 with the given cruise value to the selected window; setCruiseType below
     * sends operation 49 the same way.
     */
    public void setCruise(int cruise) {
        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 42, cruise, -1, -1L);
    }

    public void setCruiseType(int cruiseType) {
        windowController.doOperation(new int[]{getSelectedWindowIndex()}, 49, cruiseType, -1, -1L);
    }

    /**
     * Showing the button hides any visible primary views and, in portrait, hides the title bar
     * (INVISIBLE keeps its space) and makes the status bar transparent. Hiding it restores the
     * title bar on the next message loop pass and sets the black_40 status bar.
     */
    protected void setDeleteButtonShowStatus(boolean show) {
        if (show) {
            if (isPrimaryViewVisible()) {
                updatePageViews();
            }
            if (!isLandscape()) {
                ViewUtils.setVisibility(View.INVISIBLE, titleBar);
                setStatusBarColor(R.color.transparent);
            }
            ViewUtils.setVisibility(View.VISIBLE, deleteButtonView);
        } else {
            ViewUtils.setVisibility(View.INVISIBLE, deleteButtonView);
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

    public void setIsShowTree(boolean isTree) {
        isShowTree = isTree;
    }

    public void setForceCruisePanelOpen(boolean flag) {
        isForceCruisePanelOpen = flag;
    }

    @Override
    public int getInfoPosition() {
        return (int) getResources().getDimension(R.dimen.video_cell_view_record_and_audio_info_margin_bottom_single_window_portrait);
    }

    @Override
    public void setCountDown(VideoCellView cell, long timeout, boolean isSet) {
        if (cell == null) {
            return;
        }

        if (isSet) {
            int position = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
            String key = "count_down_" + windowController.getDeviceId(position) + windowController.getChannelId(position);
            AppSettings.putLong(getHostActivity(VideoLayout.this), key, timeout);
        } else {
            cachedCountDown = timeout;
        }
    }

    @Override
    public long getCountDown(VideoCellView cell, boolean isSet) {
        if (cell == null) {
            return -1L;
        }

        if (isSet) {
            int position = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
            String key = "count_down_" + windowController.getDeviceId(position) + windowController.getChannelId(position);
            return AppSettings.getLong(getHostActivity(VideoLayout.this), key, -1);
        } else {
            return cachedCountDown;
        }
    }

    @Override
    public void onCountDownEnd(VideoCellView cell, boolean isTimeout) {
        if (cell == null) {
            return;
        }

        if (isTimeout) {
            int windowIndex = cellToWindowIndex(pagerAdapter.getCellIndex(cell));
            if (getHostActivity(VideoLayout.this) instanceof PlaybackActivity) {
                windowController.doOperation(new int[]{windowIndex}, 1);
            } else if (this instanceof PreviewLayout) {
                windowController.doOperation(new int[]{windowIndex}, 3);
            }
            windowController.doOperation(new int[]{windowIndex}, 139);
        } else {
            pendingCells.add(cell);
            if (pendingAccountRequestId <= 0) {
                pendingAccountRequestId = appContext.getAccountContext().reqGetCurrentAccountInfo(false);
            }
        }
    }

    @Override
    public void onCellReleased(VideoCellView cell) {

    }

    /**
     * Hook that subclasses use to change optionMode; it is empty here, so optionMode keeps its
     * value unless a subclass sets it.
     */
    protected void switchOptionMode(int mode) {

    }

    protected void onFocusLost(VideoCellView cell) {

    }

    /**
     * Registered through setCallback and stored in callback.
     */
    public interface OnGotoSettingListener {
        void onGotoSetting(String deviceId, String channelId, String type);
    }

    /**
     * Checks each incoming event against the auth, account and thumbnail request ids, in that
     * order. An auth reply with param0 0 marks the device as authenticated and sends operation 0;
     * any other value opens the password error dialog. An account reply with param0 0 saves the
     * allowed preview time and session expiry and restarts queued countdowns; lparam −80136 stops
     * all windows. Thumbnail param0 5 shows the downloaded thumbnail, and 6 shows the error text.
     */
    public class AppEventListener implements VMSAppEvent.AppEventHandler {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (authRequestId == event.id) {
                hideLoading();
                if (event.param0 == 0) {
                    appContext.AppConfigUpdateIsAuthenticationCompleted(true,
                            windowController.getDeviceId(getSelectedWindowIndex()));
                    windowController.doOperation(new int[]{getSelectedWindowIndex()}, 0);
                } else {
                    showPasswordErrorDialog();
                }
            } else if (pendingAccountRequestId == event.id) {
                if (event.param0 == 0) {
                    UserBean currentAccountInfo = appContext.getAccountContext().getCurrentAccountInfo();
                    AppSettings.putInt(getHostActivity(VideoLayout.this), "video_allow_time",
                            currentAccountInfo.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance()
                            .setSessionExpireTime(currentAccountInfo.getSessionExpireTime());
                    for (VideoCellView cell : pendingCells) {
                        cell.restartCountDown();
                    }
                } else if (event.lparam == -80136L) {
                    windowController.stopAll();
                }
                // Reset whatever the outcome, so the next countdown end can send a fresh request.
                pendingAccountRequestId = -1;
                pendingCells.clear();
            } else if (event.id == thumbRequestId) {
                if (event.param0 == 5) {
                    showSnapshot(true, appContext.downloaderGetCachedVideoThumb(pendingThumbUri));
                } else if (event.param0 == 6) {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    }

}
