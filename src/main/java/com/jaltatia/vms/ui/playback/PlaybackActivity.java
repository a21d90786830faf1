/*
 * Drives the recorded-video playback screen for one device: it builds the controls, asks either
 * cloud storage (storage type 4) or the album store for the selected day's recordings, draws them
 * on a time axis and seeks the player when the user scrolls that axis. Requests go out through
 * appContext and return only an id; maxSeekSeconds holds the month-calendar request id and
 * minSeekSeconds the day-event request id. handleInquireResult matches incoming events against
 * those ids and moves selectionState. onSearchVideoStatusChanged then starts playback and redraws
 * the axis and the event-type buttons. The fields calendar (the selected day) and playbackTime
 * (the play position in epoch seconds) are shared across the class. initViews attaches the storage
 * and speed adapters that onRestoreState creates.
 */
package com.jaltatia.vms.ui.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.datepickerlibrary.date.AbstractDayMessageHandler;
import com.jaltatia.datepickerlibrary.date.TPDatePickerDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.PlaybackScaleBean;
import com.jaltatia.vms.bean.PlaybackSearchVideoItemInfo;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.PreviewTabHolder;
import com.jaltatia.vms.common.TPSettingCheckBox;
import com.jaltatia.vms.common.TimeAxisLayout;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.common.VideoCellView;
import com.jaltatia.vms.common.VideoPager;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.album.AlbumActivity;
import com.jaltatia.vms.ui.fish.FishFragment;
import com.jaltatia.vms.ui.fish.FishTopMountedFragment;
import com.jaltatia.vms.ui.fish.FishWallMountedFragment;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.preview.VideoFishEyeLayout;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the listener for time-axis moves, date-picker date and scroll callbacks, speed choice
 * and storage choice. Each callback writes back into the shared calendar, playbackTime or
 * selectionState and then reruns the search or the seek.
 */
public class PlaybackActivity extends PlaybackBaseActivity implements
        TimeAxisLayout.OnTimeChangedListener,
        TPDatePickerDialog.OnDateSetListener,
        PlaybackSpeedAdapter.SpeedSelectListener,
        TPDatePickerDialog.OnScrollListener,
        PlaybackStorageAdapter.StorageSelectListener {

    private static final String TAG5 = PlaybackActivity.class.getSimpleName();

    private View mMoveTypeLayout;  // 移动侦测布局
    private View mTimingTypeLayout;  // 定时录像布局

    private TimeAxisLayout mTimeAxisLayout;  // 时间轴Layout
    private TextView mTimestampView;  // 时间文本
    private ViewGroup mGotoPreviewLayout;

    // 云存储
    private PlaybackEventFilter mLocalEventHelper;  // 事件数据管理

    private DeviceBean mDeviceBean;
    /**
     * Id returned by devReqGetDeviceDetails, compared in handleInquireResult. It stays 0 until a
     * details request is actually sent.
     */
    private int mDeviceDetailsRequestId;
    /**
     * -1 means there is no drag limit. onSeekResult moves the axis cursor only for reported
     * seconds-of-day at or above this value. After a drag to 10:00 it holds 36000, so player
     * reports from before 10:00 leave the cursor alone until resetUpdateThreshold runs.
     */
    private int mUpdateTimeAxisThreshold = -1;  // 拖动时间轴

    /**
     * After loadScaleCapability this list is never null or empty, because it falls back to a
     * single 1/1 entry.
     */
    private ArrayList<PlaybackScaleBean> mScaleBeans = null;  // 支持的播放倍率
    /**
     * Set by onPlayVolumeChanged and re-applied with operation 18 when a new search restarts
     * playback, so the mute state carries over across day or filter changes.
     */
    private boolean mSoundMuted = false;  // 是否静音

    private int mStorageType = 0;  // 存储类型, 4: 云存储
    /**
     * Id of the chosen storage. loadDeviceDetails and the broadcast handler compare it with
     * deviceIds[0] to decide whether the details belong to the device itself.
     */
    private String mStorageId = "";

    /**
     * The date picker asks this handler about each day it draws. It returns 2 when the active
     * source (cloud or album) has item info on that date and 1 otherwise. The marks use the
     * text_blue_dark colour and a background value of 0.
     */
    private AbstractDayMessageHandler mDayMessageHandler = new AbstractDayMessageHandler() {

        @Override
        public int getDayMessage(final int year, final int month, final int day) {
            boolean hasInfo;
            Calendar calendar_temp = buildCalendar(year, month, day);
            // Cloud storage is queried by a formatted date key. The album store is queried by the
            // built calendar's epoch seconds and the current storage id.
            if (mStorageType == 4) {
                String dayKey = formatDateKey(calendar_temp.getTime());
                hasInfo = appContext.cloudStorageHasItemInfoOnDate(deviceIds[0], dayKey);
            } else {
                hasInfo = appContext.albumHasItemInfoOnDate(deviceIds[0],
                        getCurrentStorageId(), calendar_temp.getTimeInMillis() / 1000);
            }
            if (hasInfo) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        protected int getMessageColor() {
            return getResources().getColor(R.color.text_blue_dark);
        }

        @Override
        protected int getMessageBackground() {
            return 0;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_playback;
    }

    @Override
    protected boolean isLivePlayback() {
        return false;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // The steps above the savedInstanceState check run on every restore. They re-register the
        // broadcast handler and rebuild the event relay, the fisheye tab holders, the event filter
        // helper and the window-controller binding.
        albumEventHandler = new AlbumEventRelay();
        appContext.registerEventListener(mAppBroadcastHandler);
        fishTabs = new PreviewTabHolder[8];
        currentTabIndex = -1;
        mLocalEventHelper = new PlaybackEventFilter();
        windowController = appContext.getPlaybackWindowController();
        windowController.setWindowControllerListener(this);

        // The calendar is trimmed to the start of its day. When no start time was passed in
        // (playbackTime is -1), playback begins at that midnight in epoch seconds.
        resetToDayStart(calendar);
        if (playbackTime == -1) {
            playbackTime = calendar.getTimeInMillis() / 1000;
        }

        // With saved state, the adapters, storage choice and first calendar request below are
        // skipped.
        if (savedInstanceState != null) {
            return;
        }

        int[] windowIDs = new int[deviceIds.length];
        for (int i = 0; i < deviceIds.length; ++i) {
            windowIDs[i] = -1;
        }

        // 查找设备支持的播放速度信息
        loadScaleCapability(deviceIds[0]);
        speedAdapter = new PlaybackSpeedAdapter(this, mScaleBeans);
        speedAdapter.setOnSpeedSelectListener(this);

        // The landscape request from the intent is honoured only when hasNotch() is false.
        if (getIntent().getBooleanExtra("extra_is_landscape", false) && !hasNotch()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mDeviceBean = getDeviceListContext().devGetDeviceBeanById(deviceIds[0]);
        storages = getDeviceListContext().getStorageList(deviceIds[0]);
        // The adapter gets the device's parent id, or "unknown" when no bean is cached for the
        // device.
        storageAdapter =
                new PlaybackStorageAdapter(this, storages, mDeviceBean != null ? mDeviceBean.getParentID() : "unknown",
                        deviceIds[0]);
        storageAdapter.setOnStorageSelectListener(this);
        // The first storage becomes current, and its type selects cloud or album for all later
        // requests. With no storages the type falls back to 0, the album path.
        if (storages != null && storages.size() > 0) {
            mStorageType = storages.get(0).getStorageType();
            mStorageId = storages.get(0).getStorageId();
            loadDeviceDetails(mStorageId);
        } else {
            mStorageType = 0;
        }

        // For cloud storage, any event-type filter left on the shared window controller is cleared
        // and the filter helper is bound to this device.
        if (mStorageType == 4) {  //clear cloud storage event type data.
            windowController.setCloudStorageEventType(new int[]{});
            mLocalEventHelper.setDeviceId(deviceIds[0]);
        }

        // Asks for the day marks of the month that calendar currently shows.
        requestEventCalendar(mStorageType, calendar.get(Calendar.YEAR), calendar.get(
                Calendar.MONTH));
    }


    /**
     * For cloud storage it asks for the event calendar from the first to the last day of the given
     * month. For example, month index 1 of 2024 spans days 1 to 29 because getActualMaximum
     * follows the leap year. The album path asks for the whole year and ignores month. The
     * returned request id goes into maxSeekSeconds; a negative value means no request was issued,
     * and handleInquireResult will not see a matching reply.
     */
    private void requestEventCalendar(int storageType, int year, int month) {
        if (storageType == 4) {
            Calendar calTemp = getCalendarNow();
            Calendar calBakTemp = getCalendarNow();
            // set(year, month, 1) keeps the current time of day, but only the formatted date part
            // is sent.
            calTemp.set(year, month, 1);
            calBakTemp.set(year, month,
                    calTemp.getActualMaximum(Calendar.DAY_OF_MONTH));
            String begin_date = formatDateKey(calTemp.getTime());
            String end_date = formatDateKey(calBakTemp.getTime());
            maxSeekSeconds =
                    appContext.cloudStorageReqGetEventCalendar(deviceIds[0],
                            begin_date,
                            end_date);

        } else {
            maxSeekSeconds = appContext.albumReqInquireCalendar(deviceIds[0],
                    getCurrentStorageId(),
                    year);
        }

        Logger.debug(TAG5, "### mInquireDateRequestID: year = " + year + "month = " + month);
        if (maxSeekSeconds < 0) {
            Logger.debug(TAG5, "### mInquireDateRequestID: fail: " + maxSeekSeconds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢復重置播放進度標志
        resetUpdateThreshold();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationListener.enable();
        updateFishToolbarState();
        // Rebuilds seconds-of-day from playbackTime, because the axis is laid out again after the
        // configuration change. A play position at 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
        Calendar calendar = getCalendarNow();
        calendar.setTimeInMillis(playbackTime * 1000);
        int secondsInDay = calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        Logger.debug(TAG5, "#### onConfigurationChanged # mPlaybackTime = " +
                playbackTime + "; secondsInDay = " + secondsInDay);
        mTimeAxisLayout.setCurrentTime(secondsInDay);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG5, "#### onDestroy");
        // The selected window's onRecordRestart runs before the broadcast handler is removed and
        // the base teardown starts.
        controlListener.onRecordRestart(getSelectedWindow());
        appContext.unregisterEventListener(mAppBroadcastHandler);
        super.onDestroy();
    }

    @Override
    public void onTimeAxisTouched() {
        // Any touch on the axis restarts the timer that hides the control tabs.
        scheduleHideTabs();
    }

    @Override
    protected void showVideoAuthDialog(int storageType) {
        // 清空 windowController 中保存的云录像类型数据
        super.showVideoAuthDialog(storageType);
        // Switching to or re-searching cloud storage drops the controller's event types and resets
        // the helper's filter to 0 before the new day list is requested.
        if (storageType == 4) {
            windowController.setCloudStorageEventType(new int[]{});
            mLocalEventHelper.setDeviceId(deviceIds[0]);
            mLocalEventHelper.setFilterType(0);
        }

        // requestEvents leaves quality at 1, or at 2 with mode 1 if the request failed. The status
        // refresh therefore shows either the loading state or the failure straight away.
        requestEvents(storageType);
        onSearchVideoStatusChanged(storageType);
    }


    @Override
    protected VMSAppEvent.AppEventHandler getAppEventHandler() {
        // Each call creates a fresh relay and keeps it in appEventReceiver, so replies reach
        // handleInquireResult through it.
        appEventReceiver = new AppEventRelay();
        return appEventReceiver;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from request 407 closes the auth dialog if one is showing.
        if (resultCode == 1 && requestCode == 407) {
            if (authDialog != null) {
                authDialog.dismiss();
            }
        }
    }


    //region OnClick Events
    @Override
    public void onClick(View view) {
        // The selected window is read once, and every control action below targets it.
        int windowIndex = getSelectedWindow();
        switch (view.getId()) {
            case R.id.tab_bar_play_iv:
                controlListener.onPlayToggle(windowIndex);
                scheduleHideTabs();
                break;
            case R.id.tab_bar_sound_iv:
                controlListener.onVolumeToggle(windowIndex);
                break;
            case R.id.playback_sound_iv:
                controlListener.onVolumeToggle(windowIndex);
                break;
            case R.id.feature_controller_record_iv_land:
                controlListener.onRecordToggle(windowIndex);
                scheduleHideTabs();
                break;
            case R.id.tab_bar_record_iv:
                controlListener.onRecordToggle(windowIndex);
                break;
            case R.id.feature_controller_snapshot_iv_land:
                controlListener.onSnapshot(windowIndex);
                scheduleHideTabs();
                break;
            case R.id.tab_bar_snapshot_iv:
                controlListener.onSnapshot(windowIndex);
                break;
            case R.id.title_bar_fish_layout:
            case R.id.playback_fish_button:
                // While optionMode is already 6, the button only calls onTabEnterAnimation(0).
                // Otherwise it calls 0 and then 6, so repeated presses alternate between the two.
                if (optionMode == 6) {
                    onTabEnterAnimation(0);
                } else {
                    onTabEnterAnimation(0);
                    onTabEnterAnimation(6);
                }
                break;
            case R.id.title_bar_right_iv: {
                // With fewer than 8 storages the list shrinks to fit: count × item height + top
                // margin + bottom margin. For example, 3 items of 48 px with 8 px margins give 160
                // px. With 8 or more it keeps its layout height. storageList and stateLayout are
                // bound only when hasNotch() is false, which is also the only case where this
                // title icon is set.
                if (storages.size() < 8) {
                    ViewGroup.LayoutParams param = storageList.getLayoutParams();
                    param.height = storages.size() * (int) getResources().getDimension(R.dimen.playback_storage_item_height)
                            + (int) getResources().getDimension(R.dimen.playback_storage_top_margin) +
                            (int) getResources().getDimension(R.dimen.playback_storage_bottom_margin);
                    storageList.setLayoutParams(param);
                }
                stateLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.playback_storage_layout: {
                // Tapping the storage overlay background hides the picker without changing the
                // storage.
                stateLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.playback_date_pick_tv: {
                // The date text only opens the picker panel. The shader below only closes it, and
                // does nothing when the panel is already closed.
                if (!panelVisible) {
                    setPanelVisible(true);
                }
                break;
            }

            case R.id.playback_date_pick_shader: {
                if (!panelVisible) {
                    break;
                }
                setPanelVisible(false);
                break;
            }

            case R.id.playback_date_pick_last_day_iv:
                // Moves one day back, shows the new date, reruns the search through
                // showVideoAuthDialog and keeps the picker's selection in step with calendar.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                updateDateText(calendar.getTimeInMillis());
                showVideoAuthDialog(mStorageType);
                datePicker.setSelectedDate(calendar);
                break;

            case R.id.playback_date_pick_next_day_iv:
                Calendar nowCalendar = getCalendarNow();
                // Today's day-of-month, the cap used only when calendar is in the current year and
                // month.
                int maxDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                // The next-day step stops on today in the current month. Other days,
                // including past months, always advance.
                if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
                    if (calendar.get(Calendar.DAY_OF_MONTH) >= maxDay) break;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                updateDateText(calendar.getTimeInMillis());
                showVideoAuthDialog(mStorageType);
                datePicker.setSelectedDate(calendar);
                break;

            case R.id.playback_speed_iv:
                // Same open/close pattern as the fisheye button, using option mode 3 for the speed
                // panel.
                if (optionMode == 3) {
                    onTabEnterAnimation(0);
                } else {
                    onTabEnterAnimation(0);
                    onTabEnterAnimation(3);
                }
                break;
            case R.id.tab_bar_switch_orientation_iv:
                controlListener.toggleOrientation();
                break;
            case R.id.playback_guide_enlarge_time_interval_shadow_layout:
                // Tapping the first guide hides it and shows the second, then stores false under
                // the second guide's key.
                hideGuideView("spk_playback_enlarge_time_interval_guide",
                        true, new View[]{guideTipsView,
                                findViewById(R.id.playback_guide_enlarge_time_interval_iv)});
                showGuideView("spk_playback_reduce_time_interval_guide",
                        new View[]{guideNextView,
                                findViewById(R.id.playback_guide_reduce_time_interval_iv)});
                AppSettings.putBoolean(this,
                        "spk_playback_reduce_time_interval_guide",
                        false);
                break;
            case R.id.playback_guide_reduce_time_interval_shadow_layout:
                hideGuideView("spk_playback_reduce_time_interval_guide",
                        true, new View[]{guideNextView,
                                findViewById(R.id.playback_guide_reduce_time_interval_iv)});
                break;
            case R.id.playback_type_move_layout:
                // The motion layout toggles type 2 and the timing layout toggles type 1. The
                // argument decides which branch toggleEventType takes.
                toggleEventType(2);
                break;

            case R.id.playback_type_timing_layout:
                toggleEventType(1);
                break;

            case R.id.playback_speed_layout:
                onTabEnterAnimation(0);
                break;
            case R.id.playback_goto_preview_layout:
                // A blank video config and the current share id are handed to the PreviewProducer
                // singleton before the preview screen starts.
                PreviewProducer.getInstance().setVideoConfig(new VideoConfigureBean());
                PreviewProducer.getInstance().setShareInfoID(shareInfoId);
                MainActivity.startPreviewActivity(this, projectId, hasNotch(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Turns one of the two event-type buttons on or off, never letting both end up off. The
     * current flags come from the cloud helper or from the album store for the selected day. The
     * first flag drives the timing button and any extra flag drives the motion button, as in
     * refreshEventTypeButtons. With no flags nothing happens.
     */
    private void toggleEventType(int alarmStorageType) {
        boolean requestNecessary = false;

        int[] selectedEventTypes;
        if (mStorageType == 4) {
            selectedEventTypes = mLocalEventHelper.getAvailableTypeFlags();
        } else {
            selectedEventTypes =
                    appContext.albumGetSelectedEventType(deviceIds[0],
                            getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
        }

        // A null or empty selection means there are no types for this day yet, so there is nothing
        // to toggle.
        if (selectedEventTypes == null || selectedEventTypes.length == 0) {
            return;
        }

        boolean primaryChecked = VmsUtils.isFirstFlagSet(selectedEventTypes);
        boolean secondaryChecked = VmsUtils.hasExtraFlags(selectedEventTypes);

        // Timing button. If both are on, timing is turned off (cloud filter 2, album toggle of
        // {1}). If only timing is on, nothing changes. If both are off, timing is selected (filter
        // 1, album select {1}). If only motion is on, both become selected (filter 0, album
        // select-all).
        if (alarmStorageType == 1) {
            if (primaryChecked) {
                if (secondaryChecked) {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 2).booleanValue();
                    } else {
                        requestNecessary = appContext.albumToggleEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000,
                                new int[]{1});
                    }
                }
            } else {
                if (!secondaryChecked) {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 1).booleanValue();
                    } else {
                        requestNecessary = appContext.albumSelectEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000,
                                new int[]{1});
                    }
                } else {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 0).booleanValue();
                    } else {
                        appContext.albumSelectAllEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
                        requestNecessary = true;
                    }
                }
            }
        } else {
            // Motion button. If both are on, only timing remains (filter 1, album select {1}). If
            // only motion is on, nothing changes. If both are off, motion alone results (filter 2,
            // album select-all then toggle {1}). If only timing is on, both become selected
            // (filter 0, album select-all).
            if (secondaryChecked) {
                if (primaryChecked) {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 1).booleanValue();
                    } else {
                        requestNecessary = appContext.albumSelectEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000,
                                new int[]{1});
                    }
                }
            } else {
                if (!primaryChecked) {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 2).booleanValue();
                    } else {
                        appContext.albumSelectAllEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
                        requestNecessary = appContext.albumToggleEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000,
                                new int[]{1});
                    }
                } else {
                    if (mStorageType == 4) {
                        requestNecessary = queryEventTypeSelected(alarmStorageType, 0).booleanValue();
                    } else {
                        appContext.albumSelectAllEventTypes(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
                        requestNecessary = true;
                    }
                }
            }
        }

        // The new types reach the window controller only when the filtered day still has events.
        // hasSelectedEvents sets mode 3 otherwise. Quality 3 then redraws the axis without moving
        // the cursor.
        if (requestNecessary) {
            if (hasSelectedEvents(mStorageType)) {
                if (mStorageType == 4) {
                    windowController.setCloudStorageEventType(
                            mLocalEventHelper.getFilteredEventTypes(mLocalEventHelper.getFilterType()));
                } else {
                    windowController.updatePlaybackEventType();
                }
            }
            selectionState.quality = 3;
            onSearchVideoStatusChanged(mStorageType);
        }
    }


    /**
     * Reports whether the filtered day has any recordings. On an empty list it also sets
     * selectionState.mode to 3, a side effect that callers rely on before they refresh the cell.
     */
    private boolean hasSelectedEvents(int storageType) {
        List<PlaybackSearchVideoItemInfo> events;
        if (storageType == 4) {
            events = mLocalEventHelper.buildSearchVideoItems();
        } else {
            events = appContext.albumGetSelectedEvents(deviceIds[0],
                    getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
        }
        if (events.size() > 0) {
            return true;
        }
        selectionState.mode = 3;
        return false;
    }


    //endregion

    //region Tab Toggle State
    @Override
    public void initViews() {
        // The go-to-preview entry is shown in both layouts and handled in onClick.
        mGotoPreviewLayout = findViewById(R.id.playback_goto_preview_layout);
        ViewUtils.setVisibility(View.VISIBLE, new View[]{mGotoPreviewLayout});
        ViewUtils.setOnClickListener(this, new View[]{mGotoPreviewLayout});
        fishEyeLayout = findViewById(R.id.playback_fish_layout);
        titleBar = findViewById(R.id.playback_title_bar);
        titleBar.setDividerVisibility(View.GONE);
        int titleBarTextColorId = getResources().getColor(R.color.white);
        // With hasNotch() true the title shows the default alias on the left. Otherwise it shows a
        // centred title, plus the storage icon only when there are at least two storages.
        if (hasNotch()) {
            titleBar.setLeftText(getResources().getString(R.string.playback_device_alias_default),
                    titleBarTextColorId);
        } else {
            titleBar.setCenterText(getResources().getString(R.string.playback_title_playback),
                    titleBarTextColorId);
            if (storages != null && storages.size() > 1) {
                titleBar.setRightImage(R.drawable.selector_playback_storage_icon, this);
            }
        }

        titleBar.setLeftImage(R.drawable.selector_titlebar_back_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasNotch() is true, back switches to portrait orientation instead of
                // closing the screen.
                if (hasNotch()) {
                    PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    PlaybackActivity.this.finish();
                }

            }
        }).setSubTitle(getString(R.string.playback_device_alias_default), titleBarTextColorId);

        if (hasNotch()) {
            titleBar.setTitleBarBackground(R.drawable.shape_gradient_title_bar);
        } else {
            titleBar.setTitleBarBackground(R.drawable.background_title_bar_light);
        }
        speedButton = findViewById(R.id.playback_speed_iv);
        fullscreenButton = findViewById(R.id.tab_bar_switch_orientation_iv);
        // The storage list and its overlay exist only in this layout. onClick and
        // onStorageSelected use them, and the title icon that opens them is also set only here.
        if (!hasNotch()) {
            storageList = findViewById(R.id.playback_storage_recycle_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            storageList.setLayoutManager(layoutManager);
            storageList.setAdapter(storageAdapter);
            stateLayout = findViewById(R.id.playback_storage_layout);
            stateLayout.setVisibility(View.GONE);
            stateLayout.setOnClickListener(this);
        }

        motionCheckBox = findViewById(R.id.tab_bar_play_iv);
        // Two id sets bind the same fields: the _land controller ids when hasNotch() is true, the
        // tab-bar ids otherwise. Later code addresses the fields only.
        if (hasNotch()) {
            soundCheckBox = findViewById(R.id.playback_sound_iv);
            recordCheckBox = findViewById(R.id.feature_controller_record_iv_land);
            recordButton = findViewById(R.id.feature_controller_snapshot_iv_land);
            signalIcon = findViewById(R.id.title_bar_fish_iv);
            titleText = findViewById(R.id.title_bar_fish_tv);
            fisheyeLayout = findViewById(R.id.title_bar_fish_layout);
        } else {
            soundCheckBox = findViewById(R.id.tab_bar_sound_iv);
            recordCheckBox = findViewById(R.id.tab_bar_record_iv);
            recordButton = findViewById(R.id.tab_bar_snapshot_iv);
            signalIcon = findViewById(R.id.playback_fish_iv);
            titleText = findViewById(R.id.playback_fish_tv);
            titleText.setShadowLayer(2,
                    getResources().getDimension(R.dimen.text_shadow_x_offset),
                    getResources().getDimension(R.dimen.text_shadow_y_offset),
                    getResources().getColor(R.color.black_54));
            fisheyeLayout = findViewById(R.id.playback_fish_button);
        }
        ViewUtils.setVisibility(View.GONE, new View[]{findViewById(R.id.feature_controller_motor_iv_land),
                findViewById(R.id.feature_controller_audio_iv_land)});
        ViewUtils.setVisibility(View.GONE, new View[]{
                findViewById(R.id.tab_bar_switch_window_iv),
                findViewById(R.id.tab_bar_switch_quality_layout)});
        ViewUtils.setVisibility(View.VISIBLE, new View[]{recordCheckBox, recordButton,
                findViewById(R.id.playback_speed_iv)});
        // These controls start disabled. The player callbacks (onPlaying, onPaused and the rest)
        // enable them through updateTabState.
        ViewUtils.setEnabled(false, new View[]{motionCheckBox, speedButton, recordCheckBox, recordButton,
                fisheyeLayout});
        ViewUtils.setOnClickListener(this, new View[]{recordCheckBox, recordButton, speedButton, fullscreenButton,
                motionCheckBox, fisheyeLayout, soundCheckBox});

        onTabStateChanged();

        // rewindButton is bound to the next-day view and fastForwardButton to the last-day view.
        // onClick dispatches on the view id, so the day steps follow the ids, not these field
        // names.
        rewindButton = findViewById(R.id.playback_date_pick_next_day_iv);
        fastForwardButton = findViewById(R.id.playback_date_pick_last_day_iv);
        currentTimeText = findViewById(R.id.playback_date_pick_tv);
        ViewUtils.setOnClickListener(this, new View[]{rewindButton, fastForwardButton, fullscreenButton,
                currentTimeText, findViewById(R.id.playback_date_pick_tv)});

        updateDateText(calendar.getTimeInMillis());

        // Any picker fragment left under datePickerTag is removed before the new one is added, so
        // a re-run of initViews does not stack two pickers. commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag(datePickerTag) != null) {
            transaction.remove(fm.findFragmentByTag(datePickerTag));
        }
        TPDatePickerDialog.Builder datePickerBuilder = new TPDatePickerDialog.Builder();
        datePickerBuilder.setOnDateSetListener((TPDatePickerDialog.OnDateSetListener) this);
        datePickerBuilder.setOnScrollListener((TPDatePickerDialog.OnScrollListener) this);
        datePickerBuilder.setDayMessageHandler(mDayMessageHandler);
        datePicker = datePickerBuilder.build();
        datePicker.setMinDate(buildCalendar(2000, 0, 1));
        // The latest selectable day is today. The picker works in GMT+8, the same zone that
        // updateDateText formats with.
        datePicker.setMaxDate(getCalendarNow());
        datePicker.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        datePicker.setSelectedDate(calendar);
        transaction.add(R.id.playback_date_pick_container, datePicker, datePickerTag);
        transaction.commitAllowingStateLoss();
        topPanel = findViewById(R.id.playback_date_pick_shader);
        bottomPanel = findViewById(R.id.playback_date_pick_container);
        ViewUtils.setOnClickListener(this, new View[]{topPanel});

        mTimestampView = findViewById(R.id.playback_timestamp_tv);

        // When initViews runs again, the old axis's zoom is read before the field is replaced and
        // applied to the new axis. The first run uses 4.
        float lastRatio = mTimeAxisLayout == null ? 4F : mTimeAxisLayout.getZoomRation();
        mTimeAxisLayout = findViewById(R.id.playback_time_axis_layout);
        mTimeAxisLayout.setIOnTimeChangedListener(this);
        mTimeAxisLayout.setZoomRatio(lastRatio);
        updateTimeText(mTimeAxisLayout.getCurrentTime());

        mMoveTypeLayout = findViewById(R.id.playback_type_move_layout);
        mTimingTypeLayout = findViewById(R.id.playback_type_timing_layout);
        ViewUtils.setOnClickListener(this, new View[]{mMoveTypeLayout, mTimingTypeLayout});
        refreshEventTypeButtons();

        toolbarLayout = findViewById(R.id.playback_speed_layout);
        ViewUtils.setOnClickListener(this, new View[]{toolbarLayout});
        recordList = findViewById(R.id.playback_speed_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (!hasNotch()) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        recordList.setLayoutManager(layoutManager);
        recordList.setAdapter(speedAdapter);
        updateTabBarLayout();
        // feature tab
        tabBarView = findViewById(R.id.playback_tab_bar_land);
        tabBarContainerView = findViewById(R.id.playback_feature_bar_land);

        // tabIconRowView points at the same timestamp view as mTimestampView.
        tabIconRowView = findViewById(R.id.playback_timestamp_tv);
        motorTabLayoutView = findViewById(R.id.playback_flow_layout);

        dataInfoView = findViewById(R.id.playback_flow_size_tv);
        dataInfoView.setShadowLayer(2,
                getResources().getDimension(R.dimen.text_shadow_x_offset),
                getResources().getDimension(R.dimen.text_shadow_y_offset),
                getResources().getColor(R.color.black_54));

        snapshotImageView = findViewById(R.id.snapshot_picture_iv);
        snapshotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumActivity.start(PlaybackActivity.this);
            }
        });

        videoPager = findViewById(R.id.playback_video_pager);
        setupVideoPager(1, 1, 1);
        videoPager.setMeasureType(3);

        // If the last search succeeded, quality 3 just redraws from the cached day events.
        // Otherwise a new request is issued.
        if (selectionState.enabled) {
            selectionState.quality = 3;
        } else {
            requestEvents(mStorageType);
        }

        // Posted to the main looper, so the status refresh runs after initViews returns and the
        // views are attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onSearchVideoStatusChanged(mStorageType);
            }
        });

        if (!hasNotch()) {
            initTopViews();
        }
        clearBottomViews();
        setViewsInList(false, new View[]{findViewById(R.id.title_bar_center_layout),
                motorTabLayoutView,
                findViewById(R.id.concealable_tab_bar_layout)});
        onTabEnterAnimation(optionMode);
        scheduleHideTabs();
        VmsUtils.setFlowSpeedAndSize(dataInfoView, this, windowController.getDataReceivedSpeed(),
                windowController.getDataReceived());

        // guideTipsView and guideNextView are the two guide overlays. onClick chains them:
        // dismissing the first shows the second.
        guideTipsView =
                findViewById(R.id.playback_guide_enlarge_time_interval_shadow_layout);
        guideNextView =
                findViewById(R.id.playback_guide_reduce_time_interval_shadow_layout);
        ViewUtils.setOnClickListener(this, new View[]{guideTipsView, guideNextView});

        // 展示引导 放大时间轴
        showGuideView("spk_playback_enlarge_time_interval_guide", new View[]{guideTipsView,
                findViewById(R.id.playback_guide_enlarge_time_interval_iv)});
        AppSettings.putBoolean(this, "spk_playback_enlarge_time_interval_guide", false);
    }

    /**
     * Update time axis with the searched video items
     */
    private void updateTimeAxis(List<PlaybackSearchVideoItemInfo> searchItems, boolean isReset,
                                int storageType) {
        // Splits the day's items into motion bars and other bars, both as {startSecond, endSecond}
        // in seconds of the day. Same-day example: an item from 09:00:00 lasting 1800 s gives
        // start 32400. Its end is 32400 + end − max(start, dayStart) = 32400 + 1800 = 34200.
        ArrayList<int[]> motionTimes = new ArrayList<>();
        ArrayList<int[]> otherTimes = new ArrayList<>();

        Calendar video_calendar = getCalendarNow();
        for (PlaybackSearchVideoItemInfo item : searchItems) {
            video_calendar.setTimeInMillis(item.getStartTime() * 1000);
            int video_start_time = video_calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                    video_calendar.get(Calendar.MINUTE) * 60 +
                    video_calendar.get(Calendar.SECOND);
            resetToDayStart(video_calendar);
            // An item that began before the selected day starts its bar at 0. Its end is measured
            // from the day start: an item from 23:50 the day before lasting 1800 s is drawn as 0
            // to 1200.
            if (video_calendar.getTimeInMillis() < calendar.getTimeInMillis()) {
                video_start_time = 0;
            }

            int video_end_time = (int) (video_start_time + item.getEndTime()
                    - Math.max(item.getStartTime(), calendar.getTimeInMillis() / 1000));
            int[] itemType = item.getType();

            int[] typeArr;
            if (storageType == 4) {
                // The selection is read on every iteration. An item lands in the motion list only
                // when both the item and the current selection carry extra flags; otherwise a set
                // first flag puts it in the other list, and anything else is only logged.
                typeArr = mLocalEventHelper.getAvailableTypeFlags();
            } else {
                typeArr = appContext.albumGetSelectedEventType(deviceIds[0],
                        getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
            }

            if (VmsUtils.hasExtraFlags(itemType) && VmsUtils.hasExtraFlags(typeArr)) {
                motionTimes.add(new int[]{video_start_time, video_end_time});
            } else if (VmsUtils.isFirstFlagSet(itemType)) {
                otherTimes.add(new int[]{video_start_time, video_end_time});
            } else {
                Logger.debug("**********", "type:" + itemType);
            }
        }

        Logger.debug(TAG5, "!!! updateTimeAxis # motionList.size() = " + motionTimes.size() +
                "; normalList.size() = " + otherTimes.size());
        // The axis is switched to the data state and cleared first, so a day with no items shows
        // an empty axis rather than the previous day's bars.
        mTimeAxisLayout.setDataState(TimeAxisLayout.DataState.DATA);
        mTimeAxisLayout.clearTimes();
        if (motionTimes.size() + otherTimes.size() != 0) {
            mTimeAxisLayout.setMotionDetectTimes(motionTimes);
            mTimeAxisLayout.setRecordTimes(otherTimes);
        }

        // On reset, the cursor goes to the earlier of the first motion bar and the first other
        // bar, with 43200 (12:00) used for an empty list. For example, a first motion bar at 32400
        // and no other bars put playback at dayStart + 32400. These are the lists' first entries
        // in search order, not their minimums.
        if (isReset) {
            int video_start_time = Math.min(motionTimes.size() > 0 ? motionTimes.get(0)[0] : 12 * 3600,
                    otherTimes.size() > 0 ? otherTimes.get(0)[0] : 12 * 3600);
            Logger.debug(TAG5, "!!! updateTimeAxis # secondsInDay = " + video_start_time);
            playbackTime = calendar.getTimeInMillis() / 1000 + video_start_time;
            mTimeAxisLayout.setCurrentTime(video_start_time);
        }
    }


    @Override
    protected void onPlayTimeUpdated(int channel, long seekTime) {
        super.onPlayTimeUpdated(channel, seekTime);
        // The timestamp text follows the axis cursor, which onSeekResult may have just moved.
        updateTimeText(mTimeAxisLayout.getCurrentTime());
    }

    @Override
    protected void onWindowStatusChanged(int channel, boolean isPreview,
                                         VMSAppConstants.PlayerAllStatus playerAllStatus) {
        super.onWindowStatusChanged(channel, isPreview, playerAllStatus);
        // Only the selected window updates the title, in the left text or the subtitle depending
        // on the layout. Player statuses 0 and 4 also drop the drag limit.
        if (windowController.getSelectedWindow() == channel) {
            if (hasNotch()) {
                titleBar.updateLeftText(windowController.getDeviceName(deviceIds[0]));
            } else {
                titleBar.updateSubTitle(windowController.getDeviceName(deviceIds[0]));
            }

            if (playerAllStatus.playerStatus == 0
                    || playerAllStatus.playerStatus == 4) {
                resetUpdateThreshold();
            }
        }
    }

    @Override
    public void onPaused(int visibility) {
        // Paused: play, snapshot, fisheye and sound get true, record gets false, and speed follows
        // the device's speed support. The sound state also carries visibility == 0.
        updateTabState(new ToggleState(true),
                new ToggleState(true),
                new ToggleState(false),
                new ToggleState(videoConfig.isSupportSpeed()),
                new ToggleState(true),
                new ToggleState(false, visibility == 0));
    }

    @Override
    public void onStopped(int visibility) {
        // If the fisheye panel (mode 6) is open when playback stops, it is closed before every
        // control is switched off.
        if (optionMode == 6) {
            onTabEnterAnimation(0);
        }
        updateTabState(new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false, visibility == 0));
    }


    @Override
    public void onLoading(int visibility) {
        // Loading closes an open fisheye panel too. Play gets (false, true) and the rest are
        // false.
        if (optionMode == 6) {
            onTabEnterAnimation(0);
        }
        updateTabState(new ToggleState(false, true),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false),
                new ToggleState(false, visibility == 0));
    }


    @Override
    public void onPlaying(int recordStatus, int visibility) {
        // Playing: record's second value is recordStatus == 1. Sound is passed as enabled only at
        // normal speed or with no speed adapter yet.
        updateTabState(new ToggleState(true, true),
                new ToggleState(true),
                new ToggleState(true, recordStatus == 1),
                new ToggleState(videoConfig.isSupportSpeed()),
                new ToggleState(true),
                new ToggleState(speedAdapter == null || speedAdapter.isNormalSpeed(),
                        visibility == 0));
    }

    /**
     * The onStopped that comes just before has already set the tabs; the time axis keeps its
     * cursor at the end of the recording.
     */
    @Override
    public void onPlayFinished() {
    }


    /**
     * Update different tabs toggle state
     *
     * @param motionToggle     Play button toggle state
     * @param snapshotToggle   Snapshot button toggle state
     * @param recordToggle     Record button toggle state
     * @param speedToggle      Speed button toggle state
     * @param fisheyeToggle    Fisheye button toggle state
     * @param soundCheckToggle sound button toggle state
     */
    private void updateTabState(ToggleState motionToggle, ToggleState snapshotToggle,
                                ToggleState recordToggle, ToggleState speedToggle,
                                ToggleState fisheyeToggle, ToggleState soundCheckToggle) {
        // The fisheye mode of the selected window picks both the fisheye icons and the feature
        // title set at the end.
        int fisheyeMode = getFishEyeMode(getSelectedWindow());
        // The dark drawables go with the _land views bound when hasNotch() is true. The permission
        // strings "screenshot", "videoRecord" and "audioVoice" are ANDed into the snapshot, record
        // and sound states. In this branch, sound visibility also needs the audio permission.
        if (hasNotch()) {
            VmsUtils.setViewStates(motionToggle.enabled, motionToggle.visible,
                    new int[]{motionToggle.visible ?
                            R.drawable.tabbar_pause_dark_dis :
                            R.drawable.tabbar_play_dark_dis},
                    new int[]{R.drawable.selector_tabbar_play_dark},
                    new int[]{R.drawable.selector_tabbar_pause_dark}, motionCheckBox);
            VmsUtils.setViewImages(
                    snapshotToggle.enabled && hasPermission("screenshot"),
                    new int[]{R.drawable.feature_controller_snapshot_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_snapshot_dark},
                    new View[]{recordButton});
            VmsUtils.setViewStates(recordToggle.enabled && hasPermission("videoRecord"),
                    recordToggle.visible,
                    new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}
                    , recordCheckBox);
            VmsUtils.setViewImages(fisheyeToggle.enabled,
                    new int[]{getTabIconResource(fisheyeMode, false)},
                    new int[]{getTabIconResource(fisheyeMode, true)},
                    new View[]{this.signalIcon});
            VmsUtils.setViewStates(soundCheckToggle.enabled && hasPermission("audioVoice"),
                    soundCheckToggle.visible && hasPermission("audioVoice"),
                    new int[]{soundCheckToggle.visible && hasPermission("audioVoice") ?
                            R.drawable.tabbar_mute_dark_dis :
                            R.drawable.tabbar_sound_dark_dis},
                    new int[]{R.drawable.tabbar_sound_dark},
                    new int[]{R.drawable.tabbar_mute_dark}, soundCheckBox);
        } else {
            VmsUtils.setViewStates(motionToggle.enabled, motionToggle.visible,
                    new int[]{motionToggle.visible ?
                            R.drawable.tabbar_pause_light_dis :
                            R.drawable.tabbar_play_light_dis},
                    new int[]{R.drawable.selector_tabbar_play_light},
                    new int[]{R.drawable.selector_tabbar_pause_light}, motionCheckBox);
            VmsUtils.setViewImages(
                    snapshotToggle.enabled && hasPermission("screenshot"),
                    new int[]{R.drawable.tabbar_snapshot_light_dis},
                    new int[]{R.drawable.selector_playback_snapshot_light},
                    new View[]{recordButton});
            VmsUtils.setViewStates(recordToggle.enabled && hasPermission("videoRecord"),
                    recordToggle.visible,
                    new int[]{R.drawable.tabbar_record_light_dis},
                    new int[]{R.drawable.selector_playback_record_light},
                    new int[]{R.drawable.tabbar_recording_light}, recordCheckBox);
            VmsUtils.setViewImages(fisheyeToggle.enabled,
                    new int[]{getTabIconResource(fisheyeMode, false)},
                    new int[]{getTabIconResource(fisheyeMode, true)},
                    new View[]{this.signalIcon});
            VmsUtils.setViewStates(soundCheckToggle.enabled && hasPermission("audioVoice"),
                    soundCheckToggle.visible,
                    new int[]{
                            soundCheckToggle.visible && hasPermission("audioVoice") ?
                                    R.drawable.tabbar_mute_light_dis :
                                    R.drawable.tabbar_sound_light_dis},
                    new int[]{R.drawable.tabbar_sound_light},
                    new int[]{R.drawable.tabbar_mute_light}, soundCheckBox);
        }

        // The speed icon is updated only once the adapter exists, using its current speed's icons.
        if (speedAdapter != null) {
            VmsUtils.setViewImages(speedToggle.enabled,
                    new int[]{speedAdapter.getSpeedIconId(false)},
                    new int[]{speedAdapter.getSpeedIconId(true)},
                    new View[]{speedButton});
        }
        // The fisheye title turns white when enabled and light_gray_1_60 when disabled, and the
        // fisheye button's enabled state follows the same flag.
        titleText.setText(getFeatureTitle(fisheyeMode));
        titleText.setTextColor(getResources().getColor(fisheyeToggle.enabled ? R.color.white :
                R.color.light_gray_1_60));
        fisheyeLayout.setEnabled(fisheyeToggle.enabled);
    }

    /**
     * Posted to the tab bar so videoPager has been measured. The speed list's top margin is the
     * pager height minus 60 dp; for example, a 600 px pager at density 3 gives 600 − 180 = 420.
     * hasNotch() is checked again inside, because the layout can change before the runnable runs.
     */
    private void updateTabBarLayout() {
        if (!hasNotch()) {
            findViewById(R.id.tab_bar_layout).post(new Runnable() {
                @Override
                public void run() {
                    if (!hasNotch()) {
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        int height = videoPager.getHeight() - DisplayUtils.dpToPx(60,
                                getApplicationContext());
                        params.topMargin = height;
                        recordList.setLayoutParams(params);
                    }
                }
            });
        }

    }

    /**
     * -1 lets every later position report move the axis cursor again; see onSeekResult.
     */
    private void resetUpdateThreshold() {
        mUpdateTimeAxisThreshold = -1;
    }

    /**
     * 刷新事件类型选中状态
     */
    private void refreshEventTypeButtons() {
        View timingLayout = findViewById(R.id.playback_type_timing_layout); // 定时
        View motionLayout = findViewById(R.id.playback_type_move_layout);  // 移动侦测
        // Returns quietly when either button view is absent from the current layout.
        if (motionLayout == null || timingLayout == null) {
            return;
        }
        int[] eventType;
        if (mStorageType == 4) {
            eventType = mLocalEventHelper.getAvailableTypeFlags();
        } else {
            eventType = appContext.albumGetSelectedEventType(deviceIds[0], getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
        }

        // 定时
        setEventTypeChecked(1, false);
        // 移动侦测
        setEventTypeChecked(2, false);

        if (VmsUtils.isFirstFlagSet(eventType)) {
            setEventTypeChecked(1, true);
        }
        if (VmsUtils.hasExtraFlags(eventType)) {
            setEventTypeChecked(2, true);
        }
    }

    /**
     * 设置事件按钮选中状态
     *
     * @param eventType event type, 1:定时录像 其它:移动侦测录像.
     * @param checked   true:选中 false:未选中
     */
    private void setEventTypeChecked(int eventType, boolean checked) {
        View timingLayout = findViewById(R.id.playback_type_timing_layout);  // 定时
        View motionLayout = findViewById(R.id.playback_type_move_layout);  // 移动侦测

        ImageView timingIv = findViewById(R.id.playback_type_timing_iv);
        ImageView motionIv = findViewById(R.id.playback_type_move_iv);
        TextView timingTv = findViewById(R.id.playback_type_timing_tv);
        TextView motionTv = findViewById(R.id.playback_type_move_tv);

        // Any eventType other than 1 drives the motion button. Each state swaps the background,
        // icon and text colour together.
        if (eventType == 1) {
            if (checked) {
                timingLayout.setBackgroundResource(R.drawable.shape_playback_type_timing_checked_bg);
                timingIv.setImageResource(R.drawable.playback_type_timing_checked);
                timingTv.setTextColor(getResources().getColor(R.color.playback_type_timing_unchecked_bg));
            } else {
                timingLayout.setBackgroundResource(R.drawable.shape_playback_type_timing_bg);
                timingIv.setImageResource(R.drawable.playback_type_timing_unchecked);
                timingTv.setTextColor(getResources().getColor(R.color.playback_type_timing_checked_bg));
            }
        } else {
            if (checked) {
                motionLayout.setBackgroundResource(R.drawable.shape_playback_type_move_checked_bg);
                motionIv.setImageResource(R.drawable.playback_type_move_checked);
                motionTv.setTextColor(getResources().getColor(R.color.playback_type_move_unchecked_bg));
            } else {
                motionLayout.setBackgroundResource(R.drawable.shape_playback_type_move_bg);
                motionIv.setImageResource(R.drawable.playback_type_move_unchecked);
                motionTv.setTextColor(getResources().getColor(R.color.playback_type_move_checked_bg));
            }
        }
    }

    private void updateTimeText(int timeThreshold) {
        // Negative axis times are shown as 0. For example, -5 displays as 00:00:00.
        if (timeThreshold < 0) {
            timeThreshold = 0;
        }
        setTimeText(timeThreshold);
    }

    private void onSearchVideoStatusChanged(int selectedStorageType) {
        Logger.debug(TAG5, "#### SearchVideoStatusChange, status:" + selectionState.quality);

        // quality 1 means a search is running: both type buttons are disabled and the axis shows
        // its initial state. quality 2 means a search ended, with mode 0 for success and non-zero
        // for failure. quality 3 means the cached events only need redrawing without moving the
        // cursor.
        switch (selectionState.quality) {
            case 1:
                selectionState.enabled = false;
                mTimeAxisLayout.setDataState(TimeAxisLayout.DataState.INIT);
                ViewUtils.setEnabled(false, new View[]{mMoveTypeLayout});
                ViewUtils.setEnabled(false, new View[]{mTimingTypeLayout});
                break;
            case 2:
                Logger.debug(TAG5, "#### SearchVideoFinishReason: " + selectionState.mode);
                ViewUtils.setEnabled(true, new View[]{mMoveTypeLayout});
                ViewUtils.setEnabled(true, new View[]{mTimingTypeLayout});
                if (selectionState.mode != 0) {
                    mTimeAxisLayout.setDataState(TimeAxisLayout.DataState.INIT);
                    selectionState.enabled = false;
                } else {
                    selectionState.enabled = true;
                    Logger.debug(TAG5, "search video ok: deviceID = "
                            + deviceIds[0] + "; playbackTime = " + playbackTime);
                    // Playback is set up only when the filtered day has events. It sets playback
                    // type 32 for cloud and 0 otherwise, then the event types and the speed
                    // (operation 34 with the current numerator and denominator, 1/1 without an
                    // adapter). It then points the single window at the selected day and restores
                    // mute.
                    if (hasSelectedEvents(selectedStorageType)) {
                        if (selectedStorageType == 4) {
                            windowController.setPlaybackType(32);
                        } else {
                            windowController.setPlaybackType(0);
                        }
                        windowController.updatePlaybackEventType();
                        if (videoConfig.isSupportSpeed()) {
                            // The final 0 here differs from the 1 that onSpeedSelected sends with
                            // the same operation code 34.
                            windowController.doOperation(new int[]{getSelectedWindow()},
                                    34,
                                    speedAdapter == null ? 1 : speedAdapter.getCurrentSpeed().getNumerator(),
                                    speedAdapter == null ? 1 : speedAdapter.getCurrentSpeed().getDenominator(), 0);
                        }

                        windowController.updateSingleWindowConfig(deviceIds[0],
                                getCurrentStorageId(),
                                -1,
                                calendar.getTimeInMillis() / 1000, 0, false);
                        updateRecord();
                        // 如果之前播放视频中设置为静音，则切换播放时保持静音
                        if (mSoundMuted) {
                            windowController.doOperation(new int[]{getSelectedWindow()},
                                    18, 0, -1, -1);
                        }
                    }

                    List<PlaybackSearchVideoItemInfo> events;
                    if (selectedStorageType == 4) {
                        events = mLocalEventHelper.buildSearchVideoItems();
                    } else {
                        events = appContext.albumGetSelectedEvents(deviceIds[0],
                                getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
                    }

                    Logger.debug(TAG5, "handleVideoPlayerChangeModule: searchVideo: " + events.size());
                    // The axis is redrawn with reset, so the cursor and playbackTime jump to the
                    // first recording of the day.
                    updateTimeAxis(events, true, selectedStorageType);
                    refreshEventTypeButtons();
                }
                break;
            case 3: {
                selectionState.enabled = true;
                List<PlaybackSearchVideoItemInfo> events;
                if (selectedStorageType == 4) {
                    events = mLocalEventHelper.buildSearchVideoItems();
                } else {
                    events = appContext.albumGetSelectedEvents(deviceIds[0],
                            getCurrentStorageId(), calendar.getTimeInMillis() / 1000);
                }

                Logger.debug(TAG5, "handleVideoPlayerChangeModule: searchVideo: " + events.size());
                updateTimeAxis(events, false, selectedStorageType);
                refreshEventTypeButtons();
                ViewUtils.setEnabled(true, new View[]{mMoveTypeLayout});
                ViewUtils.setEnabled(true, new View[]{mTimingTypeLayout});
                break;
            }
            default:
        }

        // Each pass through this method ends by handing selectionState to the selected cell. When
        // no events were found, hasSelectedEvents has set mode 3 by then.
        VideoCellView view = videoPagerAdapter.getCell(getSelectedWindow());
        if (view != null) {
            view.onSearchResult(selectionState);
        }
    }

    /**
     * When the storage id differs from the device id and its info is not cached, a details request
     * is sent and its id is kept for handleInquireResult. Otherwise the bean is read now, speed
     * support is taken from it and the speed list is rebuilt.
     */
    private void loadDeviceDetails(String mStorageId) {
        if (!deviceIds[0].equals(mStorageId)) {
            if (appContext.getDevContext().devHasGetDeviceInfo(mStorageId)) {
                mDeviceBean = getDeviceListContext().devGetDeviceBeanById(mStorageId);
                if (mDeviceBean != null) {
                    videoConfig.setSupportSpeed(mDeviceBean.isSupportPlaybackScale());
                }
                refreshPlaybackScale(mStorageId);
            } else {
                mDeviceDetailsRequestId = getDeviceListContext().devReqGetDeviceDetails(mStorageId);
            }
        } else {
            mDeviceBean = getDeviceListContext().devGetDeviceBeanById(mStorageId);
            if (mDeviceBean != null) {
                videoConfig.setSupportSpeed(mDeviceBean.isSupportPlaybackScale());
            }
            refreshPlaybackScale(mStorageId);
        }
    }

    /**
     * 刷新播放倍率
     *
     * @param deviceId device id
     */
    private void refreshPlaybackScale(String deviceId) {
        // The list is cleared, then refilled or reset to 1/1. The speed icon is refreshed only
        // while the player status is 2 or 3.
        mScaleBeans.clear();
        loadScaleCapability(deviceId);
        if (speedAdapter != null) {
            speedAdapter.setSpeeds(mScaleBeans);
            int playerStatus = windowController.getPlayerStatus(0, false).playerStatus;
            if (playerStatus == 3 || playerStatus == 2) {
                VmsUtils.setViewImages(videoConfig.isSupportSpeed(),
                        new int[]{speedAdapter.getSpeedIconId(false)},
                        new int[]{speedAdapter.getSpeedIconId(true)},
                        new View[]{speedButton});
            }
        }
    }

    private void loadScaleCapability(String deviceId) {
        // The device's capability is queried only when speed is supported. Otherwise the list ends
        // as the single 1/1 fallback.
        if (videoConfig.isSupportSpeed()) {
            // When the id is the screen's own device and the region tree marks it as a channel,
            // the parent's id is queried instead. For example, a channel under parent P asks P for
            // its scales; any other id is used as given.
            boolean primaryChecked = deviceIds[0].equals(deviceId);
            if (primaryChecked) {
                deviceId = deviceIds[0];
            }
            // 如果是通道, 使用父设备 ID
            if (primaryChecked) {
                VMSDevice dev = getDeviceListContext().getDeviceFromRegionTree(deviceIds[0]);
                if (dev != null) {
                    if (dev.isChannel()) {
                        deviceId = dev.getParentID();
                    }
                }
            }
            mScaleBeans = getDeviceListContext().devGetPlaybackScaleCapability(deviceId);
            Logger.info(TAG5, "get the scale Capability list, the size is " + (mScaleBeans != null ? mScaleBeans.size() : 0));
        }
        if (mScaleBeans == null) {
            mScaleBeans = new ArrayList<>();
        }
        if (mScaleBeans.size() == 0) {
            mScaleBeans.add(new PlaybackScaleBean(1, 1));
        }
    }


    private void handleInquireResult(VMSAppEvent appEvent) {
        // Ids are checked in order: calendar, then events, then device details, and the first
        // match wins. A calendar reply clears maxSeekSeconds to 0, and on success makes the picker
        // ask mDayMessageHandler about each day again.
        if (appEvent.id == maxSeekSeconds) {
            maxSeekSeconds = 0;
            if (appEvent.param0 == 0) {
                datePicker.notifyDayMessageChanged();
                Logger.debug(TAG5, "### mInquireDateRequestID: ok");
            } else {
                Logger.debug(TAG5, "### mInquireDateRequestID: failure: " + appEvent.param1);
            }
        } else if (appEvent.id == minSeekSeconds) {
            if (appEvent.param0 == 0) {
                Logger.debug(TAG5, "### mInquireEventsRequestID: ok");
                // On success, cloud events for the selected day are loaded into the filter helper
                // before the search is marked successful.
                if (mStorageType == 4) {
                    mLocalEventHelper.loadEventsForDate(calendar);
                }
                selectionState.mode = 0;
                selectionState.enabled = true;
            } else {
                Logger.debug(TAG5, "### mInquireEventsRequestID: failure: " + appEvent.lparam);
                // For param0 -10 the error code is taken from lparam, otherwise from param0. The
                // message comes from param1, except code -71114, which gets the storage-failure
                // string.
                selectionState.channel =
                        appEvent.param0 == -10 ? (int) appEvent.lparam : appEvent.param0;
                selectionState.url = appContext.getErrorMessage(appEvent.param1);
                if (selectionState.channel == -71114) {
                    selectionState.url = getString(R.string.playback_album_general_storage_fail);
                }
                selectionState.mode = 1;
                selectionState.enabled = false;
            }
            // Success and failure both end the search with quality 2, so the status refresh
            // enables the type buttons and either plays or shows the error.
            selectionState.quality = 2;
            onSearchVideoStatusChanged(mStorageType);
        } else if (appEvent.id == mDeviceDetailsRequestId) {
            // Only a successful details reply reloads the bean, the speed support and the speed
            // list.
            if (appEvent.param0 == 0) {
                // 获取设备详情 成功
                mDeviceBean = getDeviceListContext().devGetDeviceBeanById(mStorageId);
                if (mDeviceBean != null) {
                    videoConfig.setSupportSpeed(mDeviceBean.isSupportPlaybackScale());
                }
                refreshPlaybackScale(mStorageId);
            }
        }
    }

    @Override
    public void onRetryClick(VideoCellView view) {
        // A retry sends a new day search only when the last one did not succeed. The base retry
        // then runs in every case.
        if (!selectionState.enabled) {
            requestEvents(mStorageType);
            onSearchVideoStatusChanged(mStorageType);
        }
        super.onRetryClick(view);
    }

    private void requestEvents(int selectedStorageType) {
        if (selectedStorageType == 4) {
            // The cloud window covers the whole selected day: from its start in milliseconds to 24
            // × 3600 × 1000 = 86,400,000 ms later. The album request sends calendar's epoch
            // seconds instead.
            long millsInADay = 24 * 3600 * 1000;
            long timeWithoutSeconds = DisplayUtils.getDayStart(calendar.getTimeInMillis())
                    .getTimeInMillis();
            minSeekSeconds =
                    appContext.cloudStorageReqGetEventListOneDay(deviceIds[0],
                            timeWithoutSeconds,
                            timeWithoutSeconds + millsInADay);
        } else {
            minSeekSeconds =
                    appContext.albumReqInquireEvents(deviceIds[0],
                            getCurrentStorageId(),
                            calendar.getTimeInMillis() / 1000);
        }
        // A new search starts as loading with mode 0. A negative request id turns it straight into
        // a failed search (quality 2, mode 1), because no reply will arrive.
        selectionState.quality = 1;
        selectionState.mode = 0;
        if (minSeekSeconds < 0) {
            Logger.debug(TAG5, "### mInquireEventsRequestID: fail: " + minSeekSeconds);
            selectionState.quality = 2;
            selectionState.mode = 1;
        }
    }

    /**
     * toggle playback event type
     */
    private Boolean queryEventTypeSelected(int alarmStorageType, int timingRecord) {
        // Applies the cloud filter through the helper. toggleEventType treats the result as
        // whether the selection changed and a refresh is needed.
        return mLocalEventHelper.applyFilterType(alarmStorageType, timingRecord);
    }

    /**
     *  Handle window events.
     */
    @Override
    protected void updateFishFragmentState(int currentIndex,
                                 int lastIndex, int deviceIndex,
                                 boolean isVideoEvent) {
        super.updateFishFragmentState(currentIndex, lastIndex, deviceIndex, isVideoEvent);
        int tabIndex = currentTabIndex;
        // Tab 2 updates the top-mounted fisheye fragment, and tabs 3 and 4 update the wall-mounted
        // one. Each gets the mode for deviceIndex; other tabs leave the fragments alone.
        if (tabIndex != 2) {
            if (tabIndex == 3 || tabIndex == 4) {
                FishFragment fragment = (FishWallMountedFragment) getSupportFragmentManager()
                        .findFragmentByTag(FishWallMountedFragment.TAG);
                if (fragment != null) {
                    fragment.setMode(getFishEyeModeFromTab(deviceIndex));
                }
            }
        } else {
            FishFragment fragment = (FishTopMountedFragment) getSupportFragmentManager()
                    .findFragmentByTag(FishTopMountedFragment.TAG);
            if (fragment != null) {
                fragment.setMode(getFishEyeModeFromTab(deviceIndex));
            }
        }
    }

    /**
     *  Handle volume status events.
     */
    @Override
    protected void onPlayVolumeChanged(int windowIndex, int volumeStatus, boolean soundEnabled) {
        super.onPlayVolumeChanged(windowIndex, volumeStatus, soundEnabled);
        // A volume status of 0 counts as muted. The sound control is enabled only when sound is
        // available, the speed is normal (or no adapter exists) and the audio permission is
        // granted.
        mSoundMuted = volumeStatus == 0;
        if (hasNotch()) {
            boolean enableSoundCheckbox =
                    soundEnabled && (speedAdapter == null || speedAdapter.isNormalSpeed()) &&
                            hasPermission("audioVoice");
            VmsUtils.setViewStates(enableSoundCheckbox, mSoundMuted,
                    new int[]{mSoundMuted && hasPermission("audioVoice") ?
                            R.drawable.tabbar_mute_dark_dis :
                            R.drawable.tabbar_sound_dark_dis},
                    new int[]{R.drawable.tabbar_sound_dark},
                    new int[]{R.drawable.tabbar_mute_dark}, soundCheckBox);
        } else {
            boolean enableSoundCheckbox =
                    soundEnabled && (speedAdapter == null || speedAdapter.isNormalSpeed()) && hasPermission("audioVoice");
            VmsUtils.setViewStates(enableSoundCheckbox, mSoundMuted,
                    new int[]{mSoundMuted && hasPermission("audioVoice") ?
                            R.drawable.tabbar_mute_light_dis : R.drawable.tabbar_sound_light_dis},
                    new int[]{R.drawable.tabbar_sound_light},
                    new int[]{R.drawable.tabbar_mute_light}, soundCheckBox);
        }
    }

    @Override
    protected void handleRecordResult(int videoInstanceId, VMSAppConstants.PlayerAllStatus playerAllStatus) {
        super.handleRecordResult(videoInstanceId, playerAllStatus);
        // Recording is possible only while playerStatus is 2. The control is drawn as recording
        // when recordStatus is 1.
        boolean enableRecord = playerAllStatus.playerStatus == 2;
        boolean recording = playerAllStatus.recordStatus == 1;
        if (hasNotch()) {
            VmsUtils.setViewStates(enableRecord, recording,
                    new int[]{R.drawable.feature_controller_record_dark_dis},
                    new int[]{R.drawable.selector_feature_controller_record_dark},
                    new int[]{R.drawable.feature_controller_recording_dark}, recordCheckBox);
        } else {
            VmsUtils.setViewStates(enableRecord, recording,
                    new int[]{R.drawable.tabbar_record_light_dis},
                    new int[]{R.drawable.selector_playback_record_light},
                    new int[]{R.drawable.tabbar_recording_light}, recordCheckBox);
        }
    }


    //endregion

    // # Update HH:MM:SS text in timestamp_tv.
    private void setTimeText(int secondsInDay) {
        // Seconds of day become HH:MM:SS. For example, 50730 gives 50730/3600 = 14, 50730/60 % 60
        // = 5 and 50730 % 60 = 30, so 14:05:30.
        ViewUtils.setText(mTimestampView,
                String.format(Locale.getDefault(), "%02d:%02d:%02d", secondsInDay / 60 / 60,
                        secondsInDay / 60 % 60, secondsInDay % 60 % 60));
        if (hasNotch()) {
            // The sun icon covers 28800 to 72000 seconds inclusive (08:00 to 20:00) and the moon
            // covers the rest. It is drawn only when hasNotch() is true.
            int sunOrMoon = (secondsInDay >= 3600 * 8 && secondsInDay <= 3600 * 20)
                    ? R.drawable.playback_sun
                    : R.drawable.playback_moon;
            Drawable drawable = getResources().getDrawable(sunOrMoon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTimestampView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void updateDateText(long timeMillis) {
        // A day change drops any drag limit, so the axis follows the player for the new day. The
        // text uses the GMT+8 format, with the _land pattern when hasNotch() is true.
        resetUpdateThreshold();
        boolean isLand = hasNotch();
        SimpleDateFormat formatPatten = VmsUtils.getGmt8DateFormat(
                getString(isLand ? R.string.playback_date_formatter_land :
                        R.string.playback_date_formatter));
        String dateText = DisplayUtils.formatTime(formatPatten, timeMillis);
        ViewUtils.setText(currentTimeText, dateText);
    }

    @Override
    public void onDateSet(TPDatePickerDialog datePickerDialog, int year, int month,
                          int day) {
        // The search reruns only when the picked date differs from calendar. calendar.set changes
        // only the date fields. The panel and tabs are closed in every case.
        if (calendar.get(Calendar.YEAR) != year ||
                calendar.get(Calendar.MONTH) != month ||
                calendar.get(Calendar.DAY_OF_MONTH) != day) {
            calendar.set(year, month, day);
            updateDateText(calendar.getTimeInMillis());
            showVideoAuthDialog(mStorageType);
        }
        onTabEnterAnimation(0);
        setPanelVisible(false);
    }

    @Override
    public void onSpeedSelected(int index) {
        // The speed is stored and its icon shown before the panel closes. Operation 34 then sends
        // the chosen ratio to the selected window with a final argument of 1.
        speedAdapter.setCurrentSpeed(index);
        ViewUtils.setImageResource(speedButton, speedAdapter.getSpeedIconIdFor(index, true));
        onTabEnterAnimation(0);

        PlaybackScaleBean scaleBean = speedAdapter.getSpeedAt(index);
        Logger.info(TAG5, "change playback speed to:" + scaleBean.getNumerator() + "/" + scaleBean.getDenominator());
        windowController.doOperation(new int[]{getSelectedWindow()}, 34, scaleBean.getNumerator(),
                scaleBean.getDenominator(), 1);
    }

    @Override
    public void onStorageSelected(int position, boolean isChecked, int storageType) {
        // The type is recorded even when the tapped storage was already checked. Only an unchecked
        // one reruns the calendar and day search, and then updates mStorageId and its details if
        // the position is in range.
        mStorageType = storageType;
        if (!isChecked) {
            requestEventCalendar(mStorageType, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            showVideoAuthDialog(mStorageType);
            if (position >= 0 && position < storages.size()) {
                mStorageId = storages.get(position).getStorageId();
                loadDeviceDetails(mStorageId);
            }
        }
        stateLayout.setVisibility(View.GONE);
    }

    // datePicker Events

    @Override
    public boolean isSeekAllowed(int year, int month, int day) {
        // Every day in the picker's range can be chosen. The day marks only decorate it.
        return true;
    }

    @Override
    public void onSeekStart(int year, int month) {

    }

    /**
     * @param year  Selected year.
     * @param month Selected month.
     */
    @Override
    public void onScrollStop(int year, int month) {
        Log.v(TAG5, "onScrollStop # year = " + year + "; month = " + month);
        // When the picker stops on a month, its day marks are requested for the active storage
        // type.
        requestEventCalendar(mStorageType, year, month);
    }

    @Override
    public void onTimeAxisZoomStart() {
    }

    @Override
    public void onTimeAxisZoomEnd() {
    }

    /**
     * Called when user scrolled the time axis.
     *
     * @param timestamp timestamp(second) to seek.
     */
    @Override
    public void onScrollEndTime(int timestamp) {
        // The released position becomes the drag limit, so earlier player reports cannot pull the
        // cursor back before the seek lands. calendar is trimmed to the day start, and
        // playbackTime = dayStart + timestamp; for example, 36000 gives 10:00. That time is then
        // sent to the selected window with operation 4.
        mUpdateTimeAxisThreshold = timestamp;
        Logger.debug(TAG5, "#### onScrollEndTime: mUpdateTimeAxisThreshold = " +
                mUpdateTimeAxisThreshold);
        scheduleHideTabs();
        updateTimeText(timestamp);
        resetToDayStart(calendar);
        playbackTime = calendar.getTimeInMillis() / 1000 + timestamp;
        Logger.debug(TAG5, "onScrollEndTime: calender = " + playbackTime);
        windowController.doOperation(new int[]{getSelectedWindow()},
                4, -1, -1, playbackTime);
    }

    @Override
    public void onTimeChanged(int percentOfDay, boolean fromUser) {
        // Only user-driven moves set the drag limit. Both user and player moves update the time
        // text, which treats the value as seconds of the day.
        if (fromUser) {
            mUpdateTimeAxisThreshold = percentOfDay;
            scheduleHideTabs();
        }
        updateTimeText(percentOfDay);
    }

    @Override
    public void onSeekResult(int displayIndex, long displayTimeStamp) {
        // Positions outside the selected day's 00:00:00 to 23:59:59 are ignored entirely, leaving
        // playbackTime unchanged.
        Calendar temp_starttime_calendar = buildCalendarFull(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar temp_endtime_calendar = buildCalendarFull(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        long video_time = displayTimeStamp * 1000;
        if (video_time < temp_starttime_calendar.getTimeInMillis()) {
            return;
        }
        if (video_time > temp_endtime_calendar.getTimeInMillis()) {
            return;
        }

        Calendar calendar_temp = getCalendarNow();
        calendar_temp.setTimeInMillis(video_time);
        int hour = calendar_temp.get(Calendar.HOUR_OF_DAY);
        int minute = calendar_temp.get(Calendar.MINUTE);
        int second = calendar_temp.get(Calendar.SECOND);

        // playbackTime always takes an in-day position, but the cursor moves only at or past the
        // drag limit. With a limit of 36000, a report at 35990 updates playbackTime and leaves the
        // cursor in place; with -1 every report moves it.
        playbackTime = displayTimeStamp;
        int secondsInDay = hour * 3600 + minute * 60 + second;
        if (secondsInDay >= mUpdateTimeAxisThreshold) {
            mTimeAxisLayout.setCurrentTime(secondsInDay);
        }
    }

    /**
     * Relays album replies to handleInquireResult, where the request ids decide what each one
     * means.
     */
    class AlbumEventRelay implements VMSAppEvent.AlbumEventHandler {

        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {
            handleInquireResult(event);
        }
    }

    /**
     * Base app-event handling runs first, then the same id matching as for album replies.
     */
    class AppEventRelay extends VideoPreviewBaseActivity.AppEventReceiver {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            super.onEventMainThread(event);
            handleInquireResult(event);
        }
    }

    private VMSAppEvent.AppBroadcastEventHandler mAppBroadcastHandler = new VMSAppEvent.AppBroadcastEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppBroadcastEvent event) {
            // Broadcast 10001 is handled only when the current storage is the device itself. A
            // missing bean is loaded, the storage adapter is pointed at its parent id and speed
            // support is taken from param1 == 1. The speed list is then rebuilt.
            if (event.param0 == 10001) {
                if (!deviceIds[0].equals(mStorageId)) {
                    return;
                }
                Logger.debug(TAG5, "receive msg of device details loaded");

                if (mDeviceBean == null) {
                    mDeviceBean = getDeviceListContext()
                            .devGetDeviceBeanById(deviceIds[0]);
                    if (storageAdapter != null && mDeviceBean != null) {
                        storageAdapter.setCurrentStorageId(mDeviceBean.getParentID());
                    }
                    videoConfig.setSupportSpeed(event.param1 == 1);
                }
                refreshPlaybackScale(deviceIds[0]);
            }
        }
    };

    public static void start(Context context,
                             String projectId,
                             String regionId,
                             String[] deviceIds,
                             long time,
                             boolean isPlayback,
                             VideoConfigureBean videoConfigure,
                             VideoConfigureBean previewConfigure,
                             boolean isLandscape,
                             boolean isFisheye) {
        // Packs the launch arguments into extras for the new screen. onRestoreState reads
        // extra_is_landscape from them.
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("extra_project_id", projectId);
        intent.putExtra("extra_region_id", regionId);
        intent.putExtra("extra_device_id", deviceIds);
        intent.putExtra("extra_playback_time", time);
        intent.putExtra("extra_is_playback", isPlayback);
        intent.putExtra("extra_is_landscape", isLandscape);
        intent.putExtra("extra_is_fish_eye", isFisheye);
        intent.putExtra("extra_video_config", videoConfigure);
        intent.putExtra("extra_preview_config", previewConfigure);
        context.startActivity(intent);
    }
}
