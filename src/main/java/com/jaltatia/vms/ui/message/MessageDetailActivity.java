/*
 * Shows alert messages one per page in a swipeable pager, and lets the user delete the current
 * message or open live preview or playback for the message's device. At creation it copies one of
 * two application-wide lists, chosen by whether the login is public-cloud; that choice is kept in
 * isPublicCloud and nearly every method branches on it. The shared field position tracks the
 * current page. Changing pages refreshes the header, marks the message read and updates the bottom
 * buttons. A delete confirmed in a dialog sends an asynchronous request, and the event handler
 * removes the entry locally and rebuilds the pager when the request succeeds.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.ViewPager;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.playback.PlaybackQuickActivity;
import com.jaltatia.vms.util.VmsUtils;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The empty onSelect at the end satisfies TipsDialog.SelectListener; the delete dialog uses its
 * own listener instead.
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, TipsDialog.SelectListener {

    public final static String TAG = MessageDetailActivity.class.getSimpleName();

    private TextView titleTv;

    private ImageView backIv;

    private ImageView deleteBtn;

    private ImageView msgTypeIv;

    private TextView msgTypeTv;

    private TextView msgDateTv;

    private TextView deviceNameTv;

    private View gotoPlaybackView;

    private View gotoPreviewView;

    private ViewPager viewPager;

    /**
     * Owned by setupViewPager and created only once; deleteCurrentMessage calls
     * notifyDataSetChanged on it after removing an entry.
     */
    private androidx.fragment.app.FragmentStatePagerAdapter pagerAdapter;

    private String deviceId;

    /**
     * Only one of the two lists is filled, chosen by login mode; the other stays null, and the
     * adapter reports 0 pages for a null list.
     */
    private ArrayList<AlertMessageBean> alertMessages;

    private ArrayList<AlertMessagePBBean> alertPbMessages;

    /**
     * The icon id of the message last shown by updateContent in the non-cloud branch; the event
     * handler reloads this icon when its download finishes.
     */
    private int iconId;

    /**
     * Index of the current page in whichever list is active; it starts from the intent extra and
     * is changed by swipes and deletions.
     */
    private int position = 0;

    /**
     * Id returned by the delete request, kept so the event handler can tell the reply apart from
     * other app events.
     */
    private int deleteRequestId;

    /**
     * Id of the pending icon download; updateContent resets it to -1 before each message, so a
     * later download event only matches the request made for the message now shown.
     */
    private int iconRequestId;

    private boolean isPublicCloud = false;

    /**
     * Runs on the main thread for every app event and acts only when the event id equals one of
     * the two stored request ids.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.log(TAG, event.toString());
            if (event.id == deleteRequestId) {
                dismissLoading3();
                Logger.log(TAG, "删除消息: event.param0: " + event.param0 + ", event.param1: " + event.param1
                        + ", event.lparam: " + event.lparam);
                // param0 of 0 means the delete succeeded; any other value turns param1 into an
                // error text shown as a toast.
                if (event.param0 == 0) {
                    deleteCurrentMessage();
                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == iconRequestId) {
                // Any other param0 value leaves the icon unchanged.
                if (event.param0 == 6) {
                    // 下载失败
                    msgTypeIv.setImageDrawable(getResources().getDrawable(R.drawable.event));
                } else if (event.param0 == 5) {
                    // 下载成功
                    loadMessageIcon(iconId);
                }
            }
        }
    };

    /**
     * Reads the device id and start position from the intent and copies the global list, so
     * deletions here change only this screen's copy. It must run after isPublicCloud is set,
     * because markMessageRead branches on that flag; a missing position extra defaults to page 0.
     */
    private void getOrCreateLoadingDialog() {
        deviceId = getIntent().getStringExtra("extra_device_id");
        if (appContext.isPublicCloudLogin()) {
            alertPbMessages = new ArrayList<>(VMSApplication.sPBMessageList);
        } else {
            alertMessages = new ArrayList<>(VMSApplication.sAlertMessageList);
        }
        position = getIntent().getIntExtra("device_alert_message_position", 0);
        markMessageRead(position);
    }

    private void initViews() {
        // The layout has its own title row and back button, so the base activity's title bar is
        // hidden.
        getTitleBar().setVisibility(View.GONE);
        titleTv = findViewById(R.id.message_detail_title_tv);
        backIv = findViewById(R.id.message_detail_back_iv);
        backIv.setOnClickListener(this);
        deleteBtn = findViewById(R.id.message_detail_delete_message_btn_id);
        deleteBtn.setOnClickListener(this);
        msgTypeTv = findViewById(R.id.message_detail_msg_type_tv);
        msgDateTv = findViewById(R.id.message_detail_msg_date_tv);
        TextView msgSubTitleTv = findViewById(R.id.message_detail_msg_sub_title_tv);
        deviceNameTv = findViewById(R.id.message_detail_device_name_tv);
        msgTypeIv = findViewById(R.id.message_detail_msg_type_iv);
        gotoPlaybackView = findViewById(R.id.message_detail_goto_playback);
        TextView gotoPlaybackTv = findViewById(R.id.message_detail_goto_playback_tv);
        gotoPlaybackView.setOnClickListener(this);
        gotoPreviewView = findViewById(R.id.message_detail_goto_preview);
        gotoPreviewView.setOnClickListener(this);
        titleTv.setText(getResources().getString(R.string.message_detail));
    }

    /**
     * Builds the pager on the first call; on later calls it reuses the same pager and only
     * re-attaches it to the container, then refreshes the header and buttons for position.
     */
    private void setupViewPager() {
        if (viewPager == null) {
            viewPager = new ViewPager(this);
            // The generated id gives the pager a view id, which a fragment pager adapter needs as
            // the container for its page fragments.
            viewPager.setId(VmsUtils.nextSequence());
            pagerAdapter = new MessageDetailPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Opens the page given by the intent; this happens only when the pager is first
            // created.
            viewPager.setCurrentItem(position);
            viewPager.setOnPageChangeListener(this);
        } else {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        ViewGroup container = findViewById(R.id.message_detail_container_layout);
        container.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        updateOperationButtons();

        updateContent();
    }

    /**
     * Removes the current entry after a successful server delete and picks the next page. With
     * size 3 and position 2, the last entry is removed and position wraps to 0. With position 1,
     * the entry is removed and position stays 1, which now holds the former third message. With
     * size 1, the screen closes with result 1.
     */
    private void deleteCurrentMessage() {
        if (isPublicCloud) {
            if (alertPbMessages.size() == 1) {
                // 只有最后一条消息
                alertPbMessages.remove(position);
                onBackPressed();
                return;
            }

            // 最后一条消息
            if (alertPbMessages.size() - 1 == position) {
                alertPbMessages.remove(position);
                position = 0;
            } else {
                alertPbMessages.remove(position);
            }
        } else {
            if (alertMessages.size() == 1) {
                // 只有最后一条消息
                alertMessages.remove(position);
                onBackPressed();
                return;
            }
            // 最后一条消息
            if (alertMessages.size() - 1 == position) {
                alertMessages.remove(position);
                position = 0;
            } else {
                alertMessages.remove(position);
            }
        }

        // Because the adapter returns POSITION_NONE for every page, this makes the pager recreate
        // all of its pages from the shortened list.
        pagerAdapter.notifyDataSetChanged();

        markMessageRead(position);

        setupViewPager();
    }

    /**
     * 更新底部快捷按钮
     */
    private void updateOperationButtons() {
        String alarmTypeName;
        boolean isSupportPlayback = false;
        boolean isSupportPreview = false;
        View operationBar = findViewById(R.id.message_detail_operation_bar);
        if (isPublicCloud) {
            if (position >= alertPbMessages.size()) {
                operationBar.setVisibility(View.GONE);
                return;
            }
            AlertMessagePBBean alertMessage = alertPbMessages.get(position);
            alarmTypeName = AlarmMessageUtils.getAlertSubTypeName(alertMessage.getMsgType(), alertMessage.getMsgSubType());
        } else {
            if (position >= alertMessages.size()) {
                operationBar.setVisibility(View.GONE);
                return;
            }
            AlertMessageBean alertMessage = alertMessages.get(position);
            alarmTypeName = alertMessage.getStrAlarmName();
        }
        // If the device is not in the region tree, both permissions stay false, so both buttons
        // are hidden even for the listed alarm types.
        VMSDevice device = this.getDeviceListContext().getDeviceFromRegionTree(deviceId);
        if (device != null) {
            // 权限位：1 预览，2 回放
            isSupportPreview = (device.getPermission() & 1) != 0;
            isSupportPlayback = (device.getPermission() & 2) != 0;
        }
        // Alarm names in this fixed list show each button according to its permission bit; any
        // other name hides both buttons whatever the permission.
        switch (alarmTypeName) {
            case "\u79fb\u52a8\u4fa6\u6d4b\u62a5\u8b66":
            case "\u89c6\u9891\u906e\u6321\u62a5\u8b66":
            case "\u533a\u57df\u5165\u4fb5\u62a5\u8b66":
            case "\u8d8a\u754c\u4fa6\u6d4b\u62a5\u8b66":
            case "\u5916\u63a5\u4f20\u611f\u5668\u62a5\u8b66":
            case "\u4eba\u8138\u4fa6\u6d4b\u62a5\u8b66":
            case "\u8fdb\u5165\u533a\u57df\u62a5\u8b66":
            case "\u79bb\u5f00\u533a\u57df\u62a5\u8b66":
            case "\u5f98\u5f8a\u4fa6\u6d4b\u62a5\u8b66":
            case "\u5feb\u901f\u79fb\u52a8\u62a5\u8b66":
            case "\u4eba\u5f62\u68c0\u6d4b\u62a5\u8b66":
            case "\u7269\u54c1\u9057\u7559\u62a5\u8b66":
            case "\u7269\u54c1\u62ff\u53d6\u62a5\u8b66":
            case "\u7535\u74f6\u8f66\u68c0\u6d4b\u62a5\u8b66":
            case "\u4eba\u5458\u805a\u96c6\u62a5\u8b66":
            case "\u97f3\u9891\u5f02\u5e38\u62a5\u8b66":
            case "\u865a\u7126\u4fa6\u6d4b\u62a5\u8b66":
            case "\u573a\u666f\u53d8\u66f4\u62a5\u8b66":
            case "\u8f66\u8f86\u4fa6\u6d4b\u62a5\u8b66":
            case "\u7269\u54c1\u9057\u7559\u62ff\u53d6\u62a5\u8b66":
            case "\u54ed\u58f0\u68c0\u6d4b\u62a5\u8b66":
            case "\u9ad8\u7a7a\u629b\u7269\u62a5\u8b66":
            case "\u505c\u8f66\u4fa6\u6d4b\u62a5\u8b66":
            case "\u5de5\u7a0b\u8f66\u68c0\u6d4b\u62a5\u8b66":
            case "\u4eba\u4f53\u7ea2\u5916\u611f\u5e94\u62a5\u8b66":
            case "\u5c97\u4f4d\u7763\u67e5\u62a5\u8b66":
            case "\u9017\u7559\u68c0\u6d4b\u62a5\u8b66":
            case "\u672a\u4f69\u6234\u53a8\u5e08\u5e3d\u62a5\u8b66":
            case "\u672a\u7a7f\u53a8\u5e08\u670d\u62a5\u8b66":
            case "\u672a\u7a7f\u5b89\u5168\u670d\u62a5\u8b66":
            case "\u5438\u70df\u68c0\u6d4b\u62a5\u8b66":
            case "\u672a\u6234\u53e3\u7f69\u62a5\u8b66":
            case "\u672a\u4f69\u6234\u5b89\u5168\u5e3d\u62a5\u8b66":
            case "\u5176\u4ed6\u4e8b\u4ef6\u62a5\u8b66":
                gotoPreviewView.setVisibility(isSupportPreview ? View.VISIBLE : View.GONE);
                gotoPlaybackView.setVisibility(isSupportPlayback ? View.VISIBLE : View.GONE);
                break;
            default:
                gotoPreviewView.setVisibility(View.GONE);
                gotoPlaybackView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新当前消息的设备名、类型及时间
     */
    private void updateContent() {
        long logTime;
        if (isPublicCloud) {
            if (position >= alertPbMessages.size()) {
                return;
            }
            AlertMessagePBBean alertMessage = alertPbMessages.get(position);
            if (!alertMessage.isValid()) {
                return;
            }
            String alarmTypeName = AlarmMessageUtils.getAlertSubTypeName(alertMessage.getMsgType(), alertMessage.getMsgSubType());
            AlarmMessageUtils.getAlarmCode(alertMessage.getDeviceType(), alarmTypeName);
            deviceNameTv.setText(alertMessage.getDeviceName());
            // The lookup key is type and subtype joined by "@"; if there is no entry, the generic
            // event icon and the "other event" text are shown.
            Pair<String, Integer> pair = AlarmMessageUtils.eventTypeInfo.get(alertMessage.getStrType() + "@" + alertMessage.getStrSubType());
            if (pair != null) {
                msgTypeTv.setText(pair.first);
                msgTypeIv.setImageResource(pair.second);
            } else {
                msgTypeIv.setImageResource(R.drawable.event);
                msgTypeTv.setText(msgTypeTv.getContext().getString(R.string.message_sub_alert_type_other_event));
            }
            // The date text is the year-format part and the time-format part joined by a space,
            // both rendered in GMT+8.
            msgDateTv.setText(formatYearTime(alertMessage.getLogTime()) + " " + formatTime(alertMessage.getLogTime()));
        } else {
            if (position >= alertMessages.size()) {
                return;
            }
            AlertMessageBean alertMessage = alertMessages.get(position);
            if (!alertMessage.isValid()) {
                return;
            }
            int alarmType = alertMessage.getiAlarmNameType();
            deviceNameTv.setText(alertMessage.getStrAlarmObjectName());
            // Stored in the field so the icon event handler can load the same icon after a
            // download finishes.
            iconId = alertMessage.getIconId();
            msgTypeTv.setText(AlarmMessageUtils.getAlarmTypeStringRes(alarmType));
            // Built-in icon resolved from the alarm name; msg_icon_empty means there is no
            // built-in icon for this name.
            int iconId = AlarmMessageUtils.getIconResByName(alertMessage.getStrAlarmName());
            iconRequestId = -1;
            // A custom icon is used only when no built-in icon exists and the message has custom
            // alarm content. A cached file is loaded directly; otherwise a download is requested.
            if (iconId == R.drawable.msg_icon_empty && !TextUtils.isEmpty(alertMessage.getCustomAlarmContent())) {
                String path = appContext.getMessageTypeIconPath(alertMessage.getIconId());
                if (new File(path).exists()) {
                    loadMessageIcon(alertMessage.getIconId());
                } else {
                    // A non-negative id is kept so the event handler can load the icon when it
                    // arrives. Negative values mean no new request was made: -33 is handled as the
                    // comment below says, and any other value shows the generic event icon.
                    iconRequestId = appContext.reqDownloaderMessageTypeIcon(alertMessage.getIconId());
                    if (iconRequestId < 0) {
                        // -33：图标正在下载中
                        if (iconRequestId == -33) {
                            loadMessageIcon(alertMessage.getIconId());
                        } else {
                            msgTypeIv.setImageDrawable(getResources().getDrawable(R.drawable.event));
                        }
                    }
                }
            } else {
                msgTypeIv.setImageResource(iconId);
            }
            msgDateTv.setText(formatYearTime(alertMessage.getlLogTime()) + " " + formatTime(alertMessage.getlLogTime()));
        }
    }

    /**
     * Loads the downloaded icon file for iconId into the type image. The loader's disk cache is
     * turned off, and the empty-icon drawable is shown while loading and if loading fails.
     */
    private void loadMessageIcon(int iconId) {
        ImageLoaderProxy loader = ImageLoaderProxy.getInstance();
        String path = appContext.getMessageTypeIconPath(iconId);
        ImageOptions options = new ImageOptions();
        options.setDiskCache(false);
        options.setCrossFade(false);
        options.setPlaceholder(getResources().getDrawable(R.drawable.msg_icon_empty));
        options.setErrorDrawable(getResources().getDrawable(R.drawable.msg_icon_empty));
        loader.load(this, path, msgTypeIv, options);
    }

    /**
     * 将当前消息设置为已读
     */
    private void markMessageRead(int position) {
        if (isPublicCloud) {
            if (position < 0 || position >= alertPbMessages.size()) {
                return;
            }
            AlertMessagePBBean bean = alertPbMessages.get(position);
            if (bean != null) {
                ArrayList<Long> logId = new ArrayList<>();
                logId.add(bean.getLogId());
                getAlertMessageContext().reqSetMessageReadForMessages(bean.getProjectId(), deviceId, logId);
            }
        } else {
            if (position < 0 || position >= alertMessages.size()) {
                return;
            }
            AlertMessageBean bean = alertMessages.get(position);
            if (bean != null) {
                ArrayList<Long> logId = new ArrayList<>();
                logId.add(bean.getlLogId());
                getAlertMessageContext().reqSetMessageReadForMessages(bean.getStrProjectId(), null, logId);
            }
        }

    }

    @Override
    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_detail_back_iv:
                // On notched screens this also forces portrait before closing the screen.
                if (hasNotch()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    onBackPressed();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.message_detail_delete_message_btn_id:
                String projectId;
                String devId;
                long logId;
                // Builds the delete key from the current message; both lookups assume position is
                // within the list.
                if (isPublicCloud) {
                    AlertMessagePBBean bean = alertPbMessages.get(position);
                    if (bean == null || !bean.isValid()) {
                        return;
                    }
                    projectId = bean.getProjectId();
                    devId = bean.getDeviceId();
                    logId = bean.getLogId();
                } else {
                    AlertMessageBean bean = alertMessages.get(position);
                    if (bean == null || !bean.isValid()) {
                        return;
                    }
                    projectId = bean.getStrProjectId();
                    // For non-cloud messages the device key is the alarm source id and the trigger
                    // source type joined by "+", for example "cam1" and 2 give "cam1+2".
                    devId = bean.getStrAlarmSourceId() + "+" + bean.getTriggerSourceType();
                    logId = bean.getlLogId();
                }
                ArrayList<Long> logIds = new ArrayList<>();
                logIds.add(logId);
                // Button 1 cancels and button 2 deletes. The request is sent only for index 2, and
                // the dialog is dismissed for either choice.
                TipsDialog.newInstance(getString(R.string.delete_message_in_detail_page), null, true, false)
                        .setButtonText(1, getString(R.string.common_cancel))
                        .setButton(2, getString(R.string.common_delete), R.color.account_text_red)
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int index, TipsDialog dialog) {
                                if (index == 2) {
                                    // The returned id is stored before the loading indicator is
                                    // shown, so the reply handled in appEventHandler can be
                                    // matched to this request.
                                    deleteRequestId = getAlertMessageContext().requireDeleteMessagesById(projectId, devId, logIds);
                                    showLoading2("");
                                }
                                dialog.dismiss();
                            }
                        }).show(getSupportFragmentManager(), TAG);

                break;
            case R.id.message_detail_goto_preview:
                // Sets up the shared preview producer with a default config, this screen's single
                // device and share id 0 before starting the preview screen with the message's
                // project id.
                PreviewProducer.getInstance().setVideoConfig(new VideoConfigureBean());
                PreviewProducer.getInstance().setDeviceIDs(new String[]{deviceId});
                PreviewProducer.getInstance().setShareInfoID(0);
                MainActivity.startPreviewActivity(this, isPublicCloud ? alertPbMessages.get(position).getProjectId() : alertMessages.get(position).getStrProjectId(), false, false);
                break;
            case R.id.message_detail_goto_playback:
                // Playback opens at the message's log time with window switching, settings and
                // sharing turned off.
                VideoConfigureBean videoConfigureBean = new VideoConfigureBean();
                videoConfigureBean.setSupportSwitchWindowNum(false);
                videoConfigureBean.setSupportSetting(false);
                videoConfigureBean.setSupportShare(false);
                long timestamp;
                String projId;
                if (isPublicCloud) {
                    timestamp = alertPbMessages.get(position).getLogTime();
                    projId = alertPbMessages.get(position).getProjectId();
                } else {
                    timestamp = alertMessages.get(position).getlLogTime();
                    projId = alertMessages.get(position).getStrProjectId();
                }
                PlaybackQuickActivity.start(this, projId, new String[]{deviceId}, timestamp, true, videoConfigureBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: isPublicCloud must be set before the data is loaded, the listener must be
     * registered before any request is sent, and the views must exist before setupViewPager writes
     * the header text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_detail);
        isPublicCloud = appContext.isPublicCloudLogin();
        appContext.registerEventListener(appEventHandler);
        initExtra();
        getOrCreateLoadingDialog();
        initViews();
        setupViewPager();
    }

    @Override
    protected boolean shouldFullScreenStatus() {
        return false;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.black;
    }

    private void initExtra() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in onCreate, so no request events reach this screen
        // after it is destroyed.
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The field is updated first because updateContent and updateOperationButtons both read
     * position instead of taking it as an argument.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "onPageSelected: position = " + position + "; originPos = " + this.position);
        this.position = position;
        updateContent();
        markMessageRead(position);
        updateBottomButton(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refreshes the buttons only when the given page is the current one, so an outdated page index
     * changes nothing.
     */
    public void updateBottomButton(int position) {
        Logger.d(TAG, "updateBottomButton: position = " + position + "; mPosition = " + this.position);
        if (position != this.position) {
            return;
        }
        updateOperationButtons();
    }

    /**
     * Fragment pages are created from the active list. The login mode is checked again on each
     * call instead of reading isPublicCloud.
     */
    class MessageDetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MessageDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (appContext.isPublicCloudLogin()) {
                return alertPbMessages != null ? alertPbMessages.size() : 0;
            }
            return alertMessages != null ? alertMessages.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE：数据变化后重建所有页面
            return -2;
        }

        @Override
        public Fragment getItem(int position) {
            if (appContext.isPublicCloudLogin()) {
                return MessageDetailFragment.newInstance(alertPbMessages.get(position));
            }
            return MessageDetailFragment.newInstance(alertMessages.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d(TAG, "destroyItem: position = " + position);
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onSelect(int id, TipsDialog dialog) {

    }

    /**
     * The time pattern comes from a string resource and is applied by the GMT+8 formatter to the
     * log time.
     */
    protected String formatTime(long logTime) {
        return VmsUtils.getGmt8DateFormat(getResources().getString(R.string.message_device_time_format)).format(logTime);
    }

    protected String formatYearTime(long logTime) {
        return VmsUtils.getGmt8DateFormat(getResources().getString(R.string.message_device_time_years_format)).format(logTime);
    }

    /**
     * The two extra keys are the ones read by getOrCreateLoadingDialog; request code 601 is the
     * one whose result is set to 1 when this screen closes.
     */
    public static void start(Activity activity, String deviceId, int position) {
        Intent starter = new Intent(activity, MessageDetailActivity.class);
        starter.putExtra("extra_device_id", deviceId);
        starter.putExtra("device_alert_message_position", position);
        activity.startActivityForResult(starter, 601);
    }

    @Override
    public boolean handleMessage(PushMsgBean bean) {
        return started && attached;
    }
}
