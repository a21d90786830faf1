/*
 * Full-screen viewer for album media. A VideoPager pages through the items, playback and fish-eye
 * controls appear on top, and the viewer handles export, share, delete and orientation changes.
 * Each pager position is mapped through the album data source to an (x, y) coordinate. That
 * coordinate identifies the current item for every action, locates its AlbumItemView by path, and
 * is pushed to the PanZoomController through setPosition and moveBy. onCreate must build the data
 * source and controller before the views, because the control bar and the pager both read
 * albumData. A configuration change rebuilds the layout and the control bar but keeps the same
 * pager, moving it into the new container.
 */
package com.jaltatia.vms.ui.album;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.ScreenOrientationListener;
import com.jaltatia.vms.common.VideoPager;
import com.jaltatia.vms.common.ViewPager;
import com.jaltatia.vms.util.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class AlbumDetailActivity extends BaseActivity implements ViewportController, AlbumControlBar.ControlListener,
        AlbumItemView.AlbumItemCallback, SeekBar.OnSeekBarChangeListener, AlbumFishControlViewGroup.FishControlListener {

    private static final String TAG = AlbumDetailActivity.class.getSimpleName();

    /**
     * Built once when the class loads, so the pattern string and default locale in effect at that
     * moment are used for every OSD time shown afterwards.
     */
    private static SimpleDateFormat heatmapTimeFormat =
            new SimpleDateFormat(VMSApplication.instance.getString(R.string.album_heatmap_osd_format), Locale.getDefault());
    private VideoPager pager;
    private RelativeLayout fileDetailLayout;
    private TextView osdView;

    private AlbumDataSource albumData;
    /**
     * Page view currently shown, refreshed on page selection, on the first resume and after a
     * delete; it stays null until the first lookup and whenever the adapter has no view for the
     * current path, so most uses check it first.
     */
    private AlbumItemView currentDetailView;
    private AlbumControlBar controlBar;
    private PanZoomController albumController;
    private ScreenOrientationListener orientationListener;
    private AlbumPagerAdapter pagerAdapter;

    /**
     * Lets onResume tell the first resume, which looks up the current page view, from later ones,
     * which only reapply the full-screen state.
     */
    private boolean firstResume = true;
    /**
     * True while the user drags the seek bar, so playback progress from onPathChanged does not
     * move the thumb under the finger.
     */
    private boolean seeking = false;
    /**
     * Set only when onDownload paused a loading item, so only that case resumes playback once the
     * export finishes.
     */
    private boolean resumeAfterExport = false;

    /**
     * Launched through the fragment so the result for request code 902 goes back to it; coord is
     * the (x, y) media coordinate read back in initPager, and setResultRefresh later sets result
     * code 1 with a refresh flag.
     */
    public static void start(Activity activity, Fragment fragment, Point coord) {
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        intent.putExtra("extra_coord", coord);
        fragment.startActivityForResult(intent, 902);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.view_bottom_out);
    }

    /**
     * Converts the pager position to its (x, y) coordinate, resolves that item's media path and
     * asks the adapter for the page view created for that path; returns null, with an error log,
     * when no such view exists.
     */
    private AlbumItemView getCurrentDetailView() {
        int[] index = albumData.localAlbumTransformMediaListIndex(pager.getCurrentItem());
        AlbumItemView albumItemView = pagerAdapter.findItem(albumData.localAlbumReqGetPath(index[0], index[1]));

        if (albumItemView == null) {
            Logger.e(TAG, "error , cannot find current albumDetailViewGroup.");
        }

        return albumItemView;
    }

    /**
     * Returns whether a fish-eye dialog was found under its tag; dismissAllowingStateLoss lets
     * this run even after the activity state has been saved.
     */
    private boolean dismissFishControlDialog() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(AlbumFishControlDialogFragment.TAG);
        if (f != null) {
            AlbumFishControlDialogFragment fishControlDialog = (AlbumFishControlDialogFragment) f;
            fishControlDialog.dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Must run before initViews: the control bar, the pager adapter and the start coordinate
     * mapping all read albumData, and the pager listener calls albumController.
     */
    private void initControllers() {
        albumData = getAlbumContext();
        albumController = new AlbumItemPresenter(this, albumData);
        albumController.start();
        orientationListener = new ScreenOrientationListener(this);
        orientationListener.enable();
    }

    private void initPresenter() {
        controlBar = new AlbumControlBar(this, albumData, this);
        // The start color follows the controls, white while they are visible and black when
        // hidden, matching the end colors used by setBackgroundTheme.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, controlBar.isControlsVisible() ? R.color.white
                : R.color.black));
    }

    /**
     * Runs from onCreate and again after each configuration change, so it re-finds views in the
     * newly inflated layout and builds a fresh control bar each time.
     */
    private void initViews() {
        this.fileDetailLayout = findViewById(R.id.file_detail_layout);
        getTitleBar().setVisibility(View.GONE);
        setFullScreen(DisplayUtils.isLandscape(this));

        initPresenter();

        initPager();
    }

    private void initPager() {
        // The pager is built only once; on later calls the existing pager, with its adapter and
        // listeners, is detached from the old layout and attached to the new container below.
        if (pager == null) {
            pager = new VideoPager(this);
            pager.setMeasureType(1);
            pager.setIInterceptTouchListener(new VideoPager.IInterceptTouchListener() {
                @Override
                public boolean shouldIntercept(MotionEvent ev) {
                    // The pager takes the gesture for paging when no page view is known; for a
                    // fish-eye item it does so only outside adjust mode, leaving drags to the view
                    // while the viewpoint is being adjusted, and for other items only when the
                    // item reports itself seekable.
                    return currentDetailView == null
                            || (currentDetailView.isFishEye() ? !currentDetailView.isAdjustMode() : currentDetailView.isSeekable());
                }

                @Override
                public boolean isOsdVisible() {
                    return currentDetailView.isOsdVisible();
                }

                @Override
                public boolean isZoomEnabled() {
                    return currentDetailView.isZoomEnabled();
                }
            });

            pagerAdapter = new AlbumPagerAdapter(this, albumData, this, this);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The page being left is paused before the new one is looked up, so only the
                    // selected page keeps playing.
                    if (currentDetailView != null) {
                        currentDetailView.onPause();
                    }
                    int[] index = albumData.localAlbumTransformMediaListIndex(position);

                    currentDetailView = getCurrentDetailView();
                    if (currentDetailView != null) {
                        currentDetailView.refreshDisplay();
                    }
                    // The controller receives the new coordinate both as its stored position and
                    // through moveBy.
                    albumController.setPosition(new Point(index[0], index[1]));
                    albumController.moveBy(new Point(index[0], index[1]));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // Reads the coordinate passed by start and converts it back to a flat pager position.
            final Point coord = getIntent().<Point>getParcelableExtra("extra_coord");
            pager.setCurrentItem(albumData.localAlbumTransformMediaListIndex(coord.x, coord.y));

            // For the start coordinate (0, 0), moveBy is also issued here; the moveBy after
            // attaching runs for every start coordinate.
            if (coord.x == 0 && coord.y == 0) {
                albumController.moveBy(new Point(coord.x, coord.y));
            }
        } else {
            ((ViewGroup) pager.getParent()).removeView(pager);
        }
        ViewGroup container = findViewById(R.id.file_detail_container_layout);
        container.addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        // Reports the current coordinate to the controller after every attach, including the
        // reattach after a rotation.
        int[] index = albumData.localAlbumTransformMediaListIndex(pager.getCurrentItem());
        albumController.moveBy(new Point(index[0], index[1]));
    }

    private void refreshFishView() {
        int[] index = albumData.localAlbumTransformMediaListIndex(pager.getCurrentItem());
        // Rebinds the control bar to the current coordinate and page view, which may be null.
        controlBar.bindMedia(index[0], index[1], currentDetailView);
    }

    private void setResultRefresh() {
        Intent intent = new Intent();
        intent.putExtra("setting_need_refresh", true);
        // Result code 1 with this extra tells the launching fragment the album changed;
        // onDeleteSuccess sets it.
        this.setResult(1, intent);
    }

    private void updateBackgroundTheme() {
        // The background is animated to the new visibility only when toggleControls reports a
        // change.
        if (controlBar.toggleControls()) {
            setBackgroundTheme(controlBar.isControlsVisible());
        }
    }


    @Override
    public void onDownload() {
        // Export needs storage read and write permissions; without them a dialog points to
        // settings and nothing is exported.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(getString(R.string.permission_go_setting_content_storage));
            return;
        }

        // A loading item is paused during export and flagged, so the listener below resumes it
        // only if this method paused it.
        if (currentDetailView != null && currentDetailView.isLoading()) {
            resumeAfterExport = true;
            currentDetailView.onAdjustChanged(false);
        }

        ArrayList<Point> offsetList = new ArrayList<>(1);
        // Only the current item's coordinate is exported.
        offsetList.add(getOffset());
        FileExportDialogFragment.showDialog(offsetList, new FileExportDialogFragment.ExportListener() {
            @Override
            public void onExportFinished(int successCount, int failCount) {
                // Toast choice: no failures means success, failures with no successes means
                // failure, and anything else is partial, e.g. 3 exported and 1 failed shows the
                // partial text with 3 and 1.
                if (failCount <= 0) {
                    showTipsToast(getString(R.string.album_export_success));
                } else {
                    if (successCount <= 0) {
                        showTipsToast(getString(R.string.album_export_fail));
                    } else {
                        showTipsToast(getString(R.string.album_export_partial, successCount, failCount));
                    }
                }

                if (currentDetailView != null && resumeAfterExport) {
                    currentDetailView.onAdjustChanged(true);
                    resumeAfterExport = false;
                }
            }

            @Override
            public void onExportMessage(String info) {
                showTipsToast(info);
            }
        }, getSupportFragmentManager());
    }

    @Override
    public void onDelete() {
        // Captured as final so the dialog listener can resume playback on cancel only when this
        // method paused it.
        final boolean pausedForDelete = currentDetailView != null && currentDetailView.isLoading();
        if (pausedForDelete) {
            currentDetailView.onAdjustChanged(false);
        }

        TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.common_hint),
                getString(R.string.album_file_detail_delete_content),
                false, false)
                .setButtonText(2, getString(R.string.common_confirm))
                .setButtonText(1, getString(R.string.common_cancel));

        tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int which, TipsDialog dialog) {
                dialog.dismiss();
                // Button 2 is the confirm button set above; any other choice, such as 1 for
                // cancel, keeps the item and resumes playback if this method paused it.
                if (which == 2) {
                    if (currentDetailView != null) {
                        currentDetailView.onPause();
                        // The release is posted to the view's message queue so it runs after the
                        // pause has been handled; without a view the controller releases at once.
                        currentDetailView.post(new Runnable() {
                            @Override
                            public void run() {
                                albumController.release();
                            }
                        });
                    } else {
                        albumController.release();
                    }
                } else if (pausedForDelete && currentDetailView != null) {
                    currentDetailView.onAdjustChanged(true);
                }
                setFullScreen(DisplayUtils.isLandscape(AlbumDetailActivity.this));
            }
        }).show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onFishEyeToggle() {
        // Hidden controls are shown first, before the dialog opens.
        if (!controlBar.isControlsVisible()) {
            updateBackgroundTheme();
        }
        if (currentDetailView == null) {
            return;
        }
        showFishControlDialog(currentDetailView.getInstallMode(), currentDetailView.displayMode);
    }

    @Override
    public void onDeleteSuccess() {
        // The adapter is refreshed first so getCount and the lookups below see the list without
        // the deleted item.
        this.pagerAdapter.notifyDataSetChanged();
        setResultRefresh();
        dismissLoading3();
        int p = pager.getCurrentItem();
        showTipsToast(getString(R.string.album_delete_success));
        // An empty album closes the viewer; otherwise the previous item is shown, e.g. deleting at
        // position 3 shows position 2, while deleting at 0 stays at 0.
        if (pagerAdapter.getCount() == 0) {
            finish();
        } else {
            pager.setCurrentItem(Math.max(0, p - 1));
            // The field and the controller are brought to the new current coordinate directly
            // after the jump.
            currentDetailView = getCurrentDetailView();
            albumController.moveBy(getOffset());
            if (!controlBar.isControlsVisible()) {
                updateBackgroundTheme();
            }
        }
    }

    @Override
    public void onDeleteFailed() {
        dismissLoading3();
        showTipsToast(getString(R.string.album_delete_fail));
    }

    /**
     * Taps on a page reach the activity through onVideoTapped; nothing reports them here.
     */
    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onSingleTap() {
    }

    @Override
    public void onCloseClicked() {
        // onConfigurationChanged calls this for a loading item and onRefresh otherwise, so the
        // icon matches the playback state.
        controlBar.showPauseIcon();
    }

    @Override
    public void onRefresh() {
        controlBar.showPlayIcon();
    }

    /**
     * Only removes the previous OSD label from the layout, if one exists; setOffset calls it
     * before any new label is created.
     */
    public void getOrCreateLoadingDialog() {
        if (osdView != null) {
            fileDetailLayout.removeView(osdView);
        }
    }

    @Override
    public void onShare() {
        Point offset = getOffset();
        ArrayList<String> paths = new ArrayList<>();
        // Only photos can be shared; for videos a toast explains this and no dialog opens.
        if (!appContext.getAlbumContext().localAlbumReqIsPhoto(offset.x, offset.y)) {
            showTipsToast(getString(R.string.album_cannot_share_video));
            return;
        }
        paths.add(appContext.getAlbumContext().localAlbumReqGetPath(offset.x, offset.y));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Committing with state loss allowed keeps a late tap after onSaveInstanceState from
        // throwing.
        transaction.add(FileShareDialogFragment.newInstance(paths), FileShareDialogFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFullScreen() {
        setRequestedOrientation(DisplayUtils.isLandscape(this) ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void updateOrientation() {
        setFullScreen(DisplayUtils.isLandscape(this));
    }

    @Override
    public void onAdjustViewpoint() {
        // Toggle adjust mode
        final boolean adjust = !currentDetailView.isAdjustMode();
        // Adjust mode also feeds shouldIntercept: in fish-eye adjust mode the pager stops taking
        // drags, so they reach the page view instead of paging.
        currentDetailView.setAdjustMode(adjust);

        controlBar.setViewpointActive(adjust);
    }

    @Override
    public void onVideoTapped() {
        // A tap on the video stops the control bar's pending auto-hide.
        controlBar.cancelAutoHide();
    }

    @Override
    public void onDefaultClicked(View defaultFeatureView) {
        updateBackgroundTheme();
    }


    @Override
    protected int getStatusBarColorRes() {
        return R.color.black;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_file_detail_activity);
        // Controllers come before views; initControllers explains the order.
        initControllers();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume) {
            // On the first resume the lookup is posted to the pager, so it runs after the messages
            // already queued rather than during onResume; later resumes only reapply full screen.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    currentDetailView = getCurrentDetailView();
                }
            });

            firstResume = false;
        } else {
            setFullScreen(DisplayUtils.isLandscape(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Looks the view up again rather than using the field, then pauses playback with
        // onAdjustChanged(false).
        AlbumItemView albumItemView = getCurrentDetailView();
        if (albumItemView != null) {
            albumItemView.onAdjustChanged(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the controller, stops the orientation listener enabled in initControllers, then
        // pauses the current page and every page the adapter holds.
        albumController.reset();
        orientationListener.disable();
        if (currentDetailView != null) {
            currentDetailView.onPause();
        }

        if (pagerAdapter != null) {
            pagerAdapter.pauseAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event that reaches the activity, meaning no child consumed it, toggles the
        // controls and background and consumes the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateBackgroundTheme();
            return true;
        } else return super.onTouchEvent(event);
    }

    // 切换横竖屏时的资源处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The fish-eye dialog is closed before the layout changes and its install mode kept, with
        // -1 while none was open, so it can be reopened afterwards.
        int fishControlDialogFragmentInstallMode = -1;
        boolean hadFishControlDialogFragment = false;
        Fragment f = getSupportFragmentManager().findFragmentByTag(AlbumFishControlDialogFragment.TAG);
        if (f != null) {
            AlbumFishControlDialogFragment fishControlDialog = (AlbumFishControlDialogFragment) f;
            fishControlDialogFragmentInstallMode = fishControlDialog.getFishMode();
            fishControlDialog.dismissAllowingStateLoss();
            hadFishControlDialogFragment = true;
        }

        // Inflates the layout again for the new configuration; initViews then rebinds to it.
        setContentView(R.layout.activity_file_detail_activity);

        // Progress is saved before initViews replaces the control bar and restored on the new one,
        // so the seek position survives rotation.
        final AlbumControlBar.ProgressState progressState = controlBar.saveState();
        initViews();
        controlBar.restoreState(progressState);

        // Relayout the file detail view after the orientation change
        if (currentDetailView != null) {
            currentDetailView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, Build.DEVICE + "  " + Build.MODEL + "  " + Build.BRAND);
                    currentDetailView.requestLayout();
                }
            });
        }

        if (currentDetailView != null) {
            // Calling setOffset with the current coordinate rebuilds the OSD label, whose margins
            // depend on orientation.
            setOffset(getOffset());
            if (currentDetailView.isLoading()) {
                onCloseClicked();
            } else {
                onRefresh();
            }
            currentDetailView.updateOsdTextSize();
        }

        // Reopens the dialog with the saved install mode and the current display mode.
        if (hadFishControlDialogFragment)
            showFishControlDialog(fishControlDialogFragmentInstallMode, currentDetailView.displayMode);
    }

    @Override
    public void showLoadingDialog() {
        showLoading2(null);
    }

    /**
     * The dialog receives both modes plus the current coordinate and reports choices back to the
     * handlers below; its tag is what dismissFishControlDialog and onConfigurationChanged search
     * for.
     */
    private void showFishControlDialog(int installMode, int displayMode) {
        final Point offset = getOffset();
        AlbumFishControlDialogFragment aLbumFishControlDialogFragment = AlbumFishControlDialogFragment.newInstance(installMode,
                displayMode, offset.x, offset.y);
        aLbumFishControlDialogFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(aLbumFishControlDialogFragment, AlbumFishControlDialogFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each tab handler applies its own fixed install and display mode pair, then closes the dialog
     * when asked.
     */
    @Override
    public void onWallTabSelected(boolean shouldDismiss) {
        applyFishMode(1, 8);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public void onPanorama180ImageToggled(boolean shouldDismiss) {
        applyFishMode(0, 2);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public void onExpansionImageToggled(boolean shouldDismiss) {
        applyFishMode(1, 4);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public void onFishModeChanged(boolean shouldDismiss) {
        applyFishMode(2, 8);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public void onFourSplitImageToggled(boolean shouldDismiss) {
        applyFishMode(0, 6);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public void onDefaultFeatureToggled(boolean shouldDismiss) {
        applyFishMode(0, 3);
        if (shouldDismiss) dismissFishControlDialog();
    }

    /**
     * The page view changes only when one is known, while the control bar always receives the
     * display mode.
     */
    private void applyFishMode(final int installMode, final int displayMode) {
        if (currentDetailView != null) {
            currentDetailView.applyDisplayMode(installMode, displayMode);
        }

        controlBar.setFishEyeMode(displayMode);
    }

    @Override
    public void onTopTabSelected(boolean shouldDismiss) {
        applyFishMode(0, 7);
        if (shouldDismiss) dismissFishControlDialog();
    }

    @Override
    public Point getOffset() {
        // Builds a new Point from the pager position on each call, so callers may keep or compare
        // it freely.
        int[] index = albumData.localAlbumTransformMediaListIndex(pager.getCurrentItem());
        return new Point(index[0], index[1]);
    }

    @Override
    public void setOffset(Point offset) {
        // Only the current item's coordinate is acted on; offsets for other pages are ignored.
        if (getOffset().equals(offset)) {
            // Condensed video shows the OSD label with the bottom-bar margin, subtype 1 shows it
            // without, and any other item only loses its old label; times arrive in seconds and
            // become milliseconds, e.g. 90 becomes 90000.
            if (albumData.localAlbumIsCondenceVideoMedia(offset.x, offset.y)) {
                getOrCreateLoadingDialog();
                showOsdView(true);
                showOsdTime(albumData.localAlbumGetMediaOSDStartTime(offset.x, offset.y) * 1000L,
                        albumData.localAlbumGetMediaOSDEndTime(offset.x, offset.y) * 1000L);
            } else if (albumData.localAlbumGetSubType(offset.x, offset.y) == 1) {
                getOrCreateLoadingDialog();
                showOsdView(false);
                showOsdTime(albumData.localAlbumGetMediaOSDStartTime(offset.x, offset.y) * 1000L,
                        albumData.localAlbumGetMediaOSDEndTime(offset.x, offset.y) * 1000L);
            } else {
                getOrCreateLoadingDialog();
            }
        }
    }

    @Override
    public void scrollTo(Point offset) {
        // Only a scroll to the current coordinate rebinds the control bar.
        if (getOffset().equals(offset)) {
            refreshFishView();
        }
    }

    @Override
    public void onPathChanged(int progress, String position, String duration) {
        // Playback progress is not shown while the seek bar is dragged, so it cannot move the
        // thumb away from the user.
        if (!seeking) {
            controlBar.updateProgress(progress, position, duration);
        }
        // When playback reaches 100 with the controls hidden, they are shown again.
        if (progress == 100 && !controlBar.isControlsVisible()) {
            updateBackgroundTheme();
        }
    }

    @Override
    public void onPlayPause(boolean playing) {
        AlbumItemView detailView = getCurrentDetailView();
        if (detailView != null) {
            // The playing state is forwarded through onAdjustChanged, the same call used elsewhere
            // to pause and resume.
            detailView.onAdjustChanged(playing);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the labels; the position uses integer math in getDuration's
        // units, e.g. duration 60000 at progress 25 gives 15000.
        if (fromUser) {
            AlbumItemView albumItemView = getCurrentDetailView();
            if (albumItemView != null) {
                int duration = (int) albumItemView.getDuration();
                int position = duration * progress / 100;
                controlBar.updateProgress(progress,
                        DisplayUtils.formatDuration(position), DisplayUtils.formatDuration(duration));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        AlbumItemView detailView = getCurrentDetailView();
        if (detailView != null) {
            // After the drag ends, the final seek bar progress goes to onInstallModeChanged on the
            // current page view.
            detailView.onInstallModeChanged(seekBar.getProgress());
        }
    }

    /**
     * Creates a new hidden label on each call, added bottom-aligned and centered; callers remove
     * the previous one first via getOrCreateLoadingDialog.
     */
    public void showOsdView(boolean bottomBarVisible) {
        osdView = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Bottom margin is 60 dp in landscape; in portrait it is 104 dp when the bottom bar is
        // visible, else 60 dp.
        if (DisplayUtils.isLandscape(this)) {
            params.bottomMargin = DisplayUtils.dpToPx(60, this);
        } else {
            if (bottomBarVisible) {
                params.bottomMargin = DisplayUtils.dpToPx(104, this);
            } else {
                params.bottomMargin = DisplayUtils.dpToPx(60, this);
            }
        }
        osdView.setLayoutParams(params);
        osdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Horizontal padding is twice the vertical, 8 dp against 4 dp.
        osdView.setPadding(DisplayUtils.dpToPx(4, this) * 2,
                DisplayUtils.dpToPx(4, this),
                DisplayUtils.dpToPx(4, this) * 2,
                DisplayUtils.dpToPx(4, this));
        osdView.setBackgroundResource(R.drawable.background_album_heatmap_osd_button);
        osdView.setVisibility(View.GONE);

        fileDetailLayout.addView(osdView, params);
    }

    void setBackgroundTheme(final boolean controlsVisible) {
        // Newer versions animate the window background between black and white, while older ones
        // set the final color at once; visible controls end on white and hidden ones on black.
        if (Build.VERSION.SDK_INT > 21) {
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofArgb(getWindow().getDecorView(), "backgroundColor", new int[]{
                    ContextCompat.getColor(this, controlsVisible ? R.color.black : R.color.white),
                    ContextCompat.getColor(this, !controlsVisible ? R.color.black : R.color.white)});
            backgroundAnimator.start();
        } else {
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this,
                    !controlsVisible ? R.color.black : R.color.white));
        }
    }

    /**
     * Shows start and end times joined by the localized connector, with a dash when the end time
     * is zero or less; the label must already exist from showOsdView.
     */
    public void showOsdTime(long startTime, long endTime) {
        StringBuilder timeStringBuilder = new StringBuilder();
        timeStringBuilder.append(DisplayUtils.formatDate(heatmapTimeFormat, startTime))
                .append(" ").append(getString(R.string.common_to)).append(" ");

        if (endTime > 0)
            timeStringBuilder.append(DisplayUtils.formatDate(heatmapTimeFormat, endTime));
        else
            timeStringBuilder.append("-");

        osdView.setVisibility(View.VISIBLE);
        osdView.setText(timeStringBuilder.toString());
    }

    @Override
    public void onBackPressed() {
        // Back in landscape returns to portrait instead of leaving; in portrait a loading item is
        // paused and the activity closes with the same animation used by start.
        if (DisplayUtils.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (currentDetailView != null && currentDetailView.isLoading()) {
                currentDetailView.onPause();
            }
            this.finish();
            this.overridePendingTransition(R.anim.view_bottom_in, R.anim.view_bottom_out);
        }
    }

    @Override
    protected boolean shouldFullScreenStatus() {
        return false;
    }
}
