/*
 * Shows the alert messages of one device, newest first and grouped by day under date header rows,
 * and lets the user filter them by type, jump to a day through an embedded date picker, and mark
 * or delete messages one at a time from a long-press popup or in bulk in an edit mode. onCreate
 * registers mAppEventHandler, reads the intent extras, builds the views and one
 * DeviceMessageAdapter, then calls refreshMessageList. That call fetches the device's messages
 * from the alert message context, filters them, groups them into a TreeMap keyed by day in
 * descending order, and flattens the map into the list the adapter shows. Two parallel sets of
 * fields serve the two message kinds: AlertMessageBean for a non-cloud login and
 * AlertMessagePBBean for a cloud login, chosen by isPublicCloud. Mark-read and delete calls return
 * a request id that is kept in a field, and the result arrives later in the event handler, which
 * matches that id, leaves edit mode on success and rebuilds the list.
 */
package com.jaltatia.vms.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jaltatia.datepickerlibrary.date.AbstractDayMessageHandler;
import com.jaltatia.datepickerlibrary.date.TPDatePickerDialog;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.common.AnchoredPopupWindow;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import lib.base.util.AnimationUtil;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 某个设备的提醒消息列表, 监听消息事件并刷新消息列表(UI)
 * <p>
 * 长按消息后弹出 menu 供用户选择 标记为已读/未读 和 删除 的操作
 */
public class MessageListOfDeviceActivity extends BaseActivity
        implements AbsListView.OnScrollListener, View.OnClickListener, TPDatePickerDialog.OnDateSetListener,
        OnRefreshListener {

    /**
     * Tag under which the date picker fragment is added, so initViews can find and remove a picker
     * still held by the FragmentManager before it adds a new one.
     */
    private static final String DATE_PICKER_TAG = TPDatePickerDialog.class.getSimpleName();

    /************************ 列表的显示模式 : 普通显示模式/可编辑 模式 *****************************/
    private DeviceMessageAdapter mPbAdapter;

    /**
     * The two list modes, compared against mListViewMode and passed on to
     * MessageListTitleBar.setMode, the adapters and updateMarkBottomView.
     */
    public static int VIEW_MODE_NORMAL = 1;
    public static int VIEW_MODE_EDIT = 2;
    /**
     * Set by the non-cloud long-press handler, read by the popup's mark and delete items in
     * onClick, and reset to null when the popup is dismissed.
     */
    private AlertMessageBean mCurrSelectedMessage;
    /**
     * Cloud counterpart of mCurrSelectedMessage, with the same life cycle: set on long-press, read
     * by the popup items, reset to null on dismiss.
     */
    private AlertMessagePBBean mCurrSelectedPBMessage;

    /** 发出标记已读 通知事件时 分配的 通知序列号  与 通知回送事件(Eg onEventMainThread())里的 event.id 相等*/
    private int mMarkReadRequestId;
    /**
     * Id returned by requireDeleteMessagesById for the latest delete. The handler compares
     * incoming event ids with it, so only the most recent delete request is matched.
     */
    private int mDeleteRequestId;
    /** 弹出长按操作菜单的 点击坐标,用于定位菜单显示位置 */
    private float mTouchX;
    /**
     * Both coordinates are overwritten by onMessageItemTouched on each touch, so a long-press
     * handler reads the position of the touch that started the press and casts it to int for
     * AnchoredPopupWindow.
     */
    private float mTouchY;

    private MessageListTitleBar mTitleBar; //标题

    private TextView mFilterDateTv;  //过滤日期

    /**
     * Date bar above the list. A click on it toggles the calendar, its background colour marks
     * whether the calendar is open, and it is hidden whenever there is nothing to list.
     */
    private View mFilterDateLayout;

    private LinearLayout mTodayNoMsgLayout; //当天无消息标识
    private TextView mTodayNoMsgTv; //显示 【当天无消息】

    /**
     * Shown when messages exist but the current type filter removes all of them.
     * mFilterRetreatButton inside it clears the filter.
     */
    private View mFilteredNoMsgLayout; //过滤后 无消息提示
    private TextView mFilterRetreatButton; //撤销过滤 按钮

    /**
     * The picker is added as a fragment into mCalendarContainer rather than shown as a dialog, so
     * showing and hiding it is done by animating that container.
     */
    private TPDatePickerDialog mDatePickerDialog; //日期选择
    /**
     * Blank area shown together with the calendar; a tap on it closes the calendar again.
     */
    private View mDateFilterSpace;
    private View mCalendarContainer;

    private AnchoredPopupWindow mMenuPopupWindow; //弹出菜单
    private boolean mPopupShowing;

    private ListView mListView; //消息列表

    /**
     * Shown only when the message context returned null for this device. An empty result after
     * filtering uses mFilteredNoMsgLayout instead.
     */
    private LinearLayout mNoMsgLayout; //无消息提示

    /**
     * Holds the bulk delete and mark-as-read buttons, and is visible only while the list is in
     * edit mode.
     */
    private View mMarkBottomView; //标记已读或删除布局
    private TextView mMarkAsReadTv;
    private TextView mDeleteTv;

    private View mPubSubContent; //云版本上 设备名
    private TextView mDeviceNameTv; //显示当前正在查看消息的 设备名
    /**
     * Pull-to-refresh is enabled only for a cloud login in normal mode. Entering edit mode,
     * pressing back and the non-cloud refresh path all switch it off.
     */
    private SmartRefreshLayout mSwipeRefreshLayout; //下拉刷新
    private boolean mIsRefreshing; //正在刷新标志
    /**
     * 年/月列表 上方的 标题游标日期
     */
    private Calendar calendar;
    /**
     * Changed only by setCalendarVisible. Several click handlers check it first and merely close
     * the calendar, so a tap meant for the list does not act while the picker is open.
     */
    private boolean mCalendarShown; //日历标志
    private String mDeviceName; //正在查看消息设备名称
    /**
     * handleMessage calls equals on this id, so it must be non-null by the time a push is
     * delivered. It also scopes every fetch, delete and pull-to-refresh call.
     */
    private String mDeviceId; //正在查看消息设备ID


    /**
     * Project scope passed with every message-context call; the single-message delete paths only
     * run when both this and mDeviceId are non-null.
     */
    private String mProjectId; //项目ID
    /**
     * Not used for display; it is forwarded as given to MessageTypeFilterActivity.
     */
    private int mSrcType; //消息来源类型

    /**消息过滤类型：0:默认状态,全部都显示,     其他值:有相应的筛选  */
    private int mMsgAlarmNameType;

    /**
     * 通知列表当前选择的展示模式
     * 1:normal展示模式
     * 2:edit编辑选择模式
     */
    private int mListViewMode;

    /** 今日日期字符串 */
    private String mTodayStr = "";

    /**
     * 点击 进入 详情页 前记录列表滚动位置, 返回刷新列表时恢复
     * mScrollPercent = 第一个可见项/项目总数
     */
    private float mScrollPercent = 0f;
    /**
     * Set by an item click just before the detail screen opens, and consumed by the next list
     * rebuild, which restores the position from mScrollPercent and then clears the flag so later
     * rebuilds scroll to the top.
     */
    private boolean mRestoreScroll = false;

    /*当前项目是否是云版本*/
    boolean isPublicCloud = false;

    /** 记录 图标下载请求 event.id : 消息类型 */
    private Map<Integer, Integer> mPendingIconRequests = new HashMap<Integer, Integer>();

    /**
     * 消息事件回调
     * 通过 请求时返回的ID 判断 服务器 回送的 标记已读/删除 结果
     * 更新列表
     * 更新标题显示
     */
    private VMSAppEvent.AppEventHandler mAppEventHandler = new VMSAppEvent.AppEventHandler() {

        // Events are checked in a fixed order: the mark-read id first, then the delete id, then
        // pending icon downloads. An event that matches none of them is only logged.
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            Logger.debug("MessageListOfDeviceActivity", event.toString());
            // Because each new request overwrites mMarkReadRequestId, only the reply to the latest
            // mark-read request reaches this branch; replies to earlier ones fall through to the
            // later checks.
            if (event.id == mMarkReadRequestId) { //标记已读事件
                dismissLoading3();
                Logger.debug("MessageListOfDeviceActivity", "标为已读： event.param0: " + event.param0 + ", event.param1: " + event.param1 + ", event.lparam: " + event.lparam);
                if (event.param0 == 0) { //param0成功为0 param1为错误代码
                    //后台请求成功,同时刷新选择模式
                    if (mListViewMode == VIEW_MODE_EDIT) {
                        //设置编辑模式为正常模式
                        mListViewMode = VIEW_MODE_NORMAL;
                        // Edit mode is left before the rebuild so the title bar and bottom bar
                        // return to normal and refreshMessageList passes VIEW_MODE_NORMAL to the
                        // adapter.
                        updateTitleBar(mListViewMode);
                        updateMarkBottomView(mListViewMode);
                    }
                    // 刷新列表
                    refreshMessageList(mListViewMode);
                } else {
                    // On failure the mode is not changed, so an edit-mode user stays in edit mode
                    // and can retry; param1 is turned into a readable message by the application
                    // context.
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (event.id == mDeleteRequestId) { //删除事件
                dismissLoading3();
                Logger.debug("MessageListOfDeviceActivity", "删除消息： event.param0: " + event.param0 + ", event.param1: " + event.param1 + ", event.lparam: " + event.lparam);

                if (event.param0 == 0) {
                    // 刷新列表
                    if (mListViewMode == VIEW_MODE_EDIT) {
                        // Same sequence as the mark-read success path: leave edit mode, restore
                        // the title and bottom bars, then rebuild the list with the normal mode.
                        mListViewMode = VIEW_MODE_NORMAL;
                        updateTitleBar(mListViewMode);
                        updateMarkBottomView(mListViewMode);
                    }
                    refreshMessageList(mListViewMode);
                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (mPendingIconRequests.containsKey(event.id)) {
                switch (event.param0) {
                    case 5:
                        // Hands the current flattened list to the adapter again so visible rows
                        // are rebuilt now that the downloaded icon can be loaded, then forgets the
                        // request id.
                        mAdapter.setMessages(mAlertMessageList, mListViewMode);
                        mPendingIconRequests.remove(event.id);
                        break;
                    case 6:
                        // Drops the request id without touching the list, which lets onIconMissing
                        // ask for the same type again because its containsValue check no longer
                        // blocks it.
                        mPendingIconRequests.remove(event.id);
                        break;
                }

            }
        }
    };

    /** 按日期(降序)分组的 单天的消息列表 */
    Map<Long, ArrayList<AlertMessageBean>> mAlertMessagesByDate = new TreeMap<Long, ArrayList<AlertMessageBean>>(new Comparator<Long>() {
        // Reversed comparison, so iteration runs from the latest day key to the earliest. For two
        // day keys where one is a later day, the later day comes first in the flattened list.
        @Override
        public int compare(Long lhs, Long rhs) {
            return rhs.compareTo(lhs);
        }
    });
    Map<Long, ArrayList<AlertMessagePBBean>> mPbMessagesByDate = new TreeMap<Long, ArrayList<AlertMessagePBBean>>(new Comparator<Long>() {
        // Same descending order for the cloud grouping, so both message kinds list the newest day
        // first.
        @Override
        public int compare(Long lhs, Long rhs) {
            return rhs.compareTo(lhs);
        }
    });

    /** 由 mAlertMessagesByDate 生成的带日期头的列表, 时间降序*/
    ArrayList<AlertMessageBean> mAlertMessageList = new ArrayList<>();
    /**
     * Flat display list for the cloud kind: for each day, one header bean carrying only that day's
     * date, followed by that day's messages in fetch order.
     */
    ArrayList<AlertMessagePBBean> mPbMessageList = new ArrayList<>();

    /**
     * Created only for a non-cloud login; for a cloud login only mPbAdapter is created and bound
     * to the list.
     */
    private DeviceMessageAdapter mAdapter; //挂载在 list view 的 adapter

    /**
     * Resets the selection and filter state and reads the launch extras written by start(). It
     * must run before initViews, which reads calendar and mDeviceName.
     */
    private void initData() {
        mCurrSelectedMessage = null;
        mCurrSelectedPBMessage = null;
        mMsgAlarmNameType = 0; //初始化为 默认状态
        // Starts the date bar at the current day in the calendar supplied by AlarmMessageUtils.
        // onScroll and onDateSet move it later.
        calendar = AlarmMessageUtils.getGmt8Calendar();
        //获得传进来的参数
        Intent i = getIntent();
        if (i != null) {
            mProjectId = i.getStringExtra("extra_project_id");
            mDeviceName = i.getStringExtra("extra_device_name");
            mDeviceId = i.getStringExtra("extra_device_id");
            // -1 is the value used when the extra is missing; it is only passed on to the filter
            // screen.
            mSrcType = i.getIntExtra("MessageListOfDeviceActivity_Key_Src_Type", -1);

            Logger.debug("MessageListOfDeviceActivity", "initData():: " + "SrcType: " + mSrcType + ", mProjectID: " + mProjectId + ", mDeviceID: " + mDeviceId);
            // With an intent the method returns here, so the error log below is reached only when
            // getIntent() returned null.
            return;
        }
        Logger.error("MessageListOfDeviceActivity", "initData() getIntent() is null !");
    }

    /**
     * Binds every view, installs a fresh date picker fragment and sets the initial visibility of
     * the empty-state layouts. isPublicCloud has to be set before this runs, since it decides
     * whether refresh is enabled and whether the device-name row is shown.
     */
    private void initViews() {
        initTitleBar();
        mPubSubContent = findViewById(R.id.msg_list_pub_sub_content);
        mDeviceNameTv = findViewById(R.id.msg_list_device_name_tv);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_id);
        mSwipeRefreshLayout.setEnableFooterTranslationContent(true);
        // Pull-to-refresh starts enabled only for a cloud login; the refresh methods and
        // updateTitleBar switch it later.
        mSwipeRefreshLayout.setEnableRefresh(isPublicCloud);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        MessageRefreshHeader header = findViewById(R.id.message_list_header_id);
        mFilterDateTv = findViewById(R.id.device_message_list_filter_date_tv_id);
        mTodayNoMsgTv = findViewById(R.id.today_has_no_message_tv_id);
        mFilterDateLayout = findViewById(R.id.device_message_liste_filter_date_layout_id);
        mFilterDateLayout.setOnClickListener(this);
        mTodayNoMsgLayout = findViewById(R.id.today_has_no_message_ll_id);
        // INVISIBLE rather than GONE keeps the layout's space, so the rows around it do not shift
        // when updateTodayNoMsgVisibility toggles it.
        mTodayNoMsgLayout.setVisibility(View.INVISIBLE);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added before the text is built; a zero-based 0 is
        // written as month 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = AlarmMessageUtils.padTwoDigits(month);
        String dateStr = AlarmMessageUtils.padTwoDigits(date);
        // Builds the date text as year-month-day. updateTodayNoMsgVisibility later compares this
        // text with today's string built the same way, so both must keep the same format.
        mFilterDateTv.setText(year + "-" + monthStr + "-" + dateStr);
        mFilteredNoMsgLayout = findViewById(R.id.device_message_list_filtered_no_msg_layout_id);
        mFilteredNoMsgLayout.setVisibility(View.GONE);
        mFilterRetreatButton = findViewById(R.id.message_filter_retreat_button_id);
        mFilterRetreatButton.setOnClickListener(this);
        mNoMsgLayout = findViewById(R.id.device_message_list_no_msg_layout_id);
        mCalendarShown = false;

        mDateFilterSpace = findViewById(R.id.device_message_list_date_filter_space_id);
        mDateFilterSpace.setOnClickListener(this);
        mDateFilterSpace.setVisibility(View.GONE);

        mCalendarContainer = findViewById(R.id.device_message_list_calendar_container_id);
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After the activity is recreated, the FragmentManager can still hold the old picker under
        // the same tag. Removing it in the same transaction that adds the new one keeps a single
        // picker in the container.
        if (fm.findFragmentByTag(DATE_PICKER_TAG) != null) {
            ft.remove(fm.findFragmentByTag(DATE_PICKER_TAG));
        }
        //定制时间选择器内部样式
        TPDatePickerDialog.Builder builder = new TPDatePickerDialog.Builder();
        builder.setOnDateSetListener(this);

        // The handler colours each calendar day from the grouped maps, so the colours reflect the
        // last list rebuild and the current filter, not every stored message.
        builder.setDayMessageHandler(new AbstractDayMessageHandler() {

            @Override
            protected int getHasMessageColor() {
                return MessageListOfDeviceActivity.this.getResources().getColor(R.color.message_calendar_has_msg);
            }

            @Override
            protected int getHasReadMessageColor() {
                return MessageListOfDeviceActivity.this.getResources().getColor(R.color.meaasge_calendar_has_read_msg);
            }

            /** 返回某天的消息状态: 2 有未读消息, 1 消息均已读, 0 无消息 */
            @Override
            public int getDayMessageState(int year, int month, int day) {
                // A local calendar is used so the field calendar that drives the date bar is not
                // moved by the picker's per-day queries.
                Calendar calendar = AlarmMessageUtils.getGmt8Calendar();
                // The picker passes a zero-based month straight to Calendar.set. After the time of
                // day is cleared, the millis must equal the key the grouping code produced for the
                // same day, or containsKey never matches.
                calendar.set(year, month, day);
                AlarmMessageUtils.clearTimeOfDay(calendar);
                long time = calendar.getTimeInMillis();
                // Branches on AlarmMessageUtils.isPublicCloud() to pick which grouped map to read.
                // The loop returns 2 at the first unread message and 1 only after every message of
                // the day was read.
                if (AlarmMessageUtils.isPublicCloud()) {
                    if (mPbMessagesByDate != null && mPbMessagesByDate.size() > 0 && mPbMessagesByDate.containsKey(time)) {
                        ArrayList<AlertMessagePBBean> alertMessages = mPbMessagesByDate.get(time);
                        for (AlertMessagePBBean bean : alertMessages) {
                            if (!bean.hasReadMark()) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                    return 0;
                } else {
                    if (mAlertMessagesByDate != null && mAlertMessagesByDate.size() > 0 && mAlertMessagesByDate.containsKey(time)) {
                        ArrayList<AlertMessageBean> alertMessages = mAlertMessagesByDate.get(time);
                        for (AlertMessageBean bean : alertMessages) {
                            if (!bean.hasReadMark()) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                    return 0;
                }
            }
        });
        // The picker is built, limited to today as its latest day, and added under
        // DATE_PICKER_TAG. The transaction is committed here, so the fragment is attached
        // asynchronously by the FragmentManager.
        mDatePickerDialog = builder.build();
        mDatePickerDialog.setMaxDate(AlarmMessageUtils.getGmt8Calendar());
        ft.add(R.id.device_message_list_calendar_container_id, mDatePickerDialog, DATE_PICKER_TAG);

        ft.commit();

        mMarkBottomView = findViewById(R.id.dev_message_list_mark_bottom_view_id);
        mDeleteTv = findViewById(R.id.dev_message_list_bottom_delete_message_tv_id);
        mDeleteTv.setOnClickListener(this);
        mMarkAsReadTv = findViewById(R.id.device_message_list_mark_as_read_tv_id);
        mMarkAsReadTv.setOnClickListener(this);


        // The device-name row appears only for a cloud login. There the title bar shows an empty
        // title, so this row carries the device name instead.
        if (isPublicCloud) {
            mPubSubContent.setVisibility(View.VISIBLE);
            // isEmpty is called on mDeviceName directly, so a cloud launch has to supply the
            // device-name extra.
            if (!mDeviceName.isEmpty()) {
                mDeviceNameTv.setVisibility(View.VISIBLE);
                mDeviceNameTv.setText(mDeviceName);
            } else {
                mDeviceNameTv.setVisibility(View.GONE);
            }

        } else {
            mPubSubContent.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the calendar field into the date bar text in the same year-month-day format used
     * elsewhere, then re-evaluates the no-messages-today hint, which depends on that new text.
     */
    private void updateSelectedDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append('-').append(AlarmMessageUtils.padTwoDigits(month))
                .append('-').append(AlarmMessageUtils.padTwoDigits(date));
        mFilterDateTv.setText(sb.toString());
        updateTodayNoMsgVisibility();
        Logger.info("MessageListOfDeviceActivity", "updateSelectedDate() called to setText: " + sb.toString());
    }

    /**
     * Shows the no-messages-today hint only when the date bar text equals today's date string and
     * the grouped map for the current login kind has no entry for today.
     */
    private void updateTodayNoMsgVisibility() { //当天是否有消息
        Calendar cd = AlarmMessageUtils.getGmt8Calendar();
        int todayYear = cd.get(Calendar.YEAR);
        int tempMonth = cd.get(Calendar.MONTH);
        int todayMonth = tempMonth + 1;
        int todayDate = cd.get(Calendar.DAY_OF_MONTH);
        mTodayStr = todayYear + "-" + AlarmMessageUtils.padTwoDigits(todayMonth)
                + "-" + AlarmMessageUtils.padTwoDigits(todayDate); //今日
        Logger.info("MessageListOfDeviceActivity", "今日日期: " + mTodayStr);
        // Today's key is made by the same dateToMillis call with a one-based month that groups the
        // messages, so a lookup with it matches a day group exactly.
        long todayMilliseconds = AlarmMessageUtils.dateToMillis(todayYear, todayMonth, todayDate);
        boolean hasNoMessageToday = false;
        if (AlarmMessageUtils.isPublicCloud()) {
            ArrayList<AlertMessagePBBean> list = mPbMessagesByDate.get(todayMilliseconds);
            boolean hasTodayData = list != null && !list.isEmpty();
            // Both conditions are needed: with today's date shown but messages today, or with
            // another date shown, the hint stays hidden.
            hasNoMessageToday = !hasTodayData && mTodayStr.equals(mFilterDateTv.getText().toString());
        } else {
            ArrayList<AlertMessageBean> list = mAlertMessagesByDate.get(todayMilliseconds);
            boolean hasTodayData = list != null && !list.isEmpty();
            hasNoMessageToday = !hasTodayData && mTodayStr.equals(mFilterDateTv.getText().toString());
        }
        if (hasNoMessageToday) {
            mTodayNoMsgTv.setText(R.string.no_message_data_today);
            mTodayNoMsgLayout.setVisibility(View.VISIBLE);
        } else {
            mTodayNoMsgLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** 刷新AlertMessage列表 */
    private void refreshAlertMessageList(int listViewMode) {
        // The message context returns this device's messages newest first; grouping relies on that
        // order to keep each day's messages newest first as well.
        ArrayList<AlertMessageBean> allMessages = appContext.getAlertMessageContext().getMessagesForDeviceOrderByTimeDescending(mProjectId, mDeviceId); //获取AlertMessage列表
        // filterAlertMessages passes null through and, with filter type 0, returns this same list
        // instance rather than a copy.
        ArrayList<AlertMessageBean> allFilteredMessage = filterAlertMessages(mMsgAlarmNameType, allMessages); //根据过滤按钮 过滤消息拿到的list

        // Null means the context has no messages at all and shows the global empty layout; an
        // empty filtered list means the type filter removed everything and shows the filtered
        // empty layout.
        if (allFilteredMessage != null) { //有数据
            mNoMsgLayout.setVisibility(View.GONE);
            if (allFilteredMessage.size() > 0) {
                mTitleBar.getEditIcon().setEnabled(true);
                mFilteredNoMsgLayout.setVisibility(View.GONE);
                mFilterDateLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);

                //单天时间戳kv 数据
                mAlertMessagesByDate.clear();
                // Groups the messages by the millisecond key of their calendar day. For three
                // messages, two on a later day and one on an earlier one, the map ends up with two
                // keys, holding two and one messages.
                for (int i = 0; i < allFilteredMessage.size(); i++) {
                    AlertMessageBean message = allFilteredMessage.get(i);
                    long dayMillis = AlarmMessageUtils.dateToMillis(message.getiYear(), message.getiMonth(), message.getiDay());
                    if (!mAlertMessagesByDate.containsKey(dayMillis)) {
                        ArrayList<AlertMessageBean> dayMessages = new ArrayList<>();
                        dayMessages.add(message);
                        mAlertMessagesByDate.put(dayMillis, dayMessages);
                    } else {
                        mAlertMessagesByDate.get(dayMillis).add(message);
                    }
                }

                // The shared static list is cleared or created here, and afterwards holds the same
                // messages as mAlertMessageList without the header rows. The detail screen is
                // opened with an index into that static list.
                mAlertMessageList.clear(); //Map转list 带上 日期头
                if (VMSApplication.sAlertMessageList != null) {
                    VMSApplication.sAlertMessageList.clear();
                } else {
                    VMSApplication.sAlertMessageList = new ArrayList<AlertMessageBean>();
                }
                // Walks the days newest first. For the three-message example above,
                // mAlertMessageList becomes header, message, message, header, message (five rows)
                // while the static list gets the three messages only.
                Set<Map.Entry<Long, ArrayList<AlertMessageBean>>> entrySet = mAlertMessagesByDate.entrySet(); //获取每天的数据
                Iterator<Map.Entry<Long, ArrayList<AlertMessageBean>>> it = entrySet.iterator(); //遍历每天的数据
                while (it.hasNext()) {
                    Map.Entry<Long, ArrayList<AlertMessageBean>> entry = it.next();
                    ArrayList<AlertMessageBean> value = entry.getValue(); //获取每天的数据
                    if (value != null && value.size() > 0) {
                        AlertMessageBean firstMsg = value.get(0);
                        // The header row is built from the first message's date only. onScroll
                        // reads the date from any row, headers included, which keeps the date bar
                        // in step while a header is at the top.
                        AlertMessageBean dateSectionHeader = new AlertMessageBean(firstMsg.getiYear(), firstMsg.getiMonth(), firstMsg.getiDay());
                        mAlertMessageList.add(dateSectionHeader);
                        for (AlertMessageBean message : value) {
                            mAlertMessageList.add(message);
                            VMSApplication.sAlertMessageList.add(message);
                        }
                    }
                }

                // Runs after the map is rebuilt, so the today hint reflects the messages that pass
                // the current filter.
                updateTodayNoMsgVisibility();

                // The adapter receives the same list instance each time, together with the mode,
                // so it can show check boxes in edit mode.
                mAdapter.setMessages(mAlertMessageList, listViewMode);
                if (mRestoreScroll) {
                    mRestoreScroll = false;
                    // Restores the position in proportion to the new list size: a ratio of 0.25
                    // with 48 rows selects row 12, so added or removed messages only shift the
                    // position roughly.
                    mListView.setSelection((int) (mAlertMessageList.size() * mScrollPercent));

                } else {
                    // Any rebuild not caused by a return from the detail screen, for example after
                    // a filter change or a delete, scrolls back to the top.
                    mListView.setSelection(0);//滚动到最顶端
                }
            } else { //过滤后数据为空 即当前筛选条件下的消息记录为空

                // With nothing left after filtering, the edit icon is disabled so edit mode cannot
                // be entered on an empty list; the filter icon stays enabled so the filter can be
                // changed.
                mTitleBar.getEditIcon().setEnabled(false);
                mListView.setVisibility(View.GONE);
                mTodayNoMsgLayout.setVisibility(View.GONE);
                mFilterDateLayout.setVisibility(View.GONE);
                mFilteredNoMsgLayout.setVisibility(View.VISIBLE);
            }
        } else { //无数据
            //隐藏下方消息列表
            mListView.setVisibility(View.GONE);
            mFilterDateLayout.setVisibility(View.GONE);
            mTodayNoMsgLayout.setVisibility(View.GONE);
            mFilteredNoMsgLayout.setVisibility(View.GONE);
            mMarkBottomView.setVisibility(View.GONE);
            // With no messages at all, the title bar is forced to normal mode and both icons are
            // disabled. mListViewMode itself is not changed here.
            mTitleBar.setMode(VIEW_MODE_NORMAL);
            mTitleBar.getEditIcon().setEnabled(false);
            mTitleBar.getFilterIcon().setEnabled(false);
            mSwipeRefreshLayout.setEnableRefresh(false);
            mNoMsgLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Single entry point for rebuilding the list, called after requests, pushes, pulls, filter
     * changes and mode changes. It chooses the builder by login kind.
     */
    private void refreshMessageList(int listViewMode) {
        if (isPublicCloud) {
            refreshPbMessageList(listViewMode);
        } else {
            // A non-cloud login never offers pull-to-refresh, so it is switched off before each
            // rebuild.
            mSwipeRefreshLayout.setEnableRefresh(false);
            refreshAlertMessageList(listViewMode);
        }
    }

    //刷新云版本消息列表
    private void refreshPbMessageList(int listViewMode) {
        // Cloud counterpart of refreshAlertMessageList, with the same null, empty and non-empty
        // cases but reading AlertMessagePBBean fields and filling the cloud map, list and static
        // list.
        ArrayList<AlertMessagePBBean> allMessages = appContext.getAlertMessageContext().getPBMessagesForDeviceOrderByTimeDescending(mProjectId, mDeviceId); //获取AlertMessage列表
        ArrayList<AlertMessagePBBean> allFilteredMessage = filterPbMessages(mMsgAlarmNameType, allMessages); //根据过滤按钮 过滤消息拿到的list

        if (allFilteredMessage != null) { //有数据
            mNoMsgLayout.setVisibility(View.GONE);
            if (allFilteredMessage.size() > 0) {
                mTitleBar.getEditIcon().setEnabled(true);
                mFilteredNoMsgLayout.setVisibility(View.GONE);
                mFilterDateLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mPbMessagesByDate.clear();
                for (int i = 0; i < allFilteredMessage.size(); i++) {
                    AlertMessagePBBean message = allFilteredMessage.get(i);
                    long dayMillis = AlarmMessageUtils.dateToMillis(message.getYear(), message.getMonth(), message.getDay());
                    if (!mPbMessagesByDate.containsKey(dayMillis)) {
                        ArrayList<AlertMessagePBBean> dayMessages = new ArrayList<>();
                        dayMessages.add(message);
                        mPbMessagesByDate.put(dayMillis, dayMessages);
                    } else {
                        mPbMessagesByDate.get(dayMillis).add(message);
                    }
                }

                // Called before the flattening here, unlike the non-cloud path; the hint only
                // reads the grouped map, so the result is the same.
                updateTodayNoMsgVisibility();
                mPbMessageList.clear();
                if (VMSApplication.sPBMessageList != null) {
                    VMSApplication.sPBMessageList.clear();
                } else {
                    VMSApplication.sPBMessageList = new ArrayList<AlertMessagePBBean>();
                }
                Set<Map.Entry<Long, ArrayList<AlertMessagePBBean>>> entrySet = mPbMessagesByDate.entrySet(); //获取每天的数据
                Iterator<Map.Entry<Long, ArrayList<AlertMessagePBBean>>> it = entrySet.iterator(); //遍历每天的数据
                while (it.hasNext()) {
                    Map.Entry<Long, ArrayList<AlertMessagePBBean>> entry = it.next();
                    ArrayList<AlertMessagePBBean> value = entry.getValue(); //获取每天的数据
                    if (value != null && value.size() > 0) {
                        AlertMessagePBBean firstMsg = value.get(0);
                        AlertMessagePBBean dateSectionHeader = new AlertMessagePBBean(firstMsg.getYear(), firstMsg.getMonth(), firstMsg.getDay());
                        mPbMessageList.add(dateSectionHeader);
                        for (AlertMessagePBBean message : value) {
                            mPbMessageList.add(message);
                            VMSApplication.sPBMessageList.add(message);
                        }
                    }
                }
                // The cloud adapter gets its list through setPbMessages, while the non-cloud
                // adapter uses setMessages.
                mPbAdapter.setPbMessages(mPbMessageList, listViewMode);
                if (mRestoreScroll) {
                    mRestoreScroll = false;
                    // Same proportional restore as the non-cloud path, using the size of the cloud
                    // list.
                    mListView.setSelection((int) (mPbMessageList.size() * mScrollPercent));
                } else {
                    mListView.setSelection(0);//滚动到最顶端
                }
            } else { //过滤后数据为空 即当前筛选条件下的消息记录为空

                mTitleBar.getEditIcon().setEnabled(false);
                mListView.setVisibility(View.GONE);
                mTodayNoMsgLayout.setVisibility(View.GONE);
                mFilterDateLayout.setVisibility(View.GONE);
                mFilteredNoMsgLayout.setVisibility(View.VISIBLE);
            }
        } else { //无数据
            //隐藏下方消息列表
            mListView.setVisibility(View.GONE);
            mFilterDateLayout.setVisibility(View.GONE);
            mTodayNoMsgLayout.setVisibility(View.GONE);
            mFilteredNoMsgLayout.setVisibility(View.GONE);
            mMarkBottomView.setVisibility(View.GONE);
            mTitleBar.setMode(VIEW_MODE_NORMAL);
            mTitleBar.getEditIcon().setEnabled(false);
            mTitleBar.getFilterIcon().setEnabled(false);
            // This method only runs for a cloud login, so refresh stays enabled here and a user
            // with no messages can still pull to fetch them, unlike the non-cloud branch that
            // switches refresh off.
            mSwipeRefreshLayout.setEnableRefresh(isPublicCloud);
            mNoMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the custom title bar in line with a mode. Normal mode shows the device name or an
     * empty cloud title and re-enables refresh for a cloud login. Edit mode disables refresh and
     * shows the select-all/none label and the checked count.
     */
    private void updateTitleBar(int listViewMode) {
        // The base activity's own title bar is hidden each time, since MessageListTitleBar
        // replaces it.
        getTitleBar().setVisibility(View.GONE);

        if (listViewMode == VIEW_MODE_NORMAL) {
            mSwipeRefreshLayout.setEnableRefresh(isPublicCloud);
            mTitleBar.setMode(VIEW_MODE_NORMAL); //标题栏设置模式
            if (isPublicCloud) {
                mTitleBar.setTitle("");
            } else {
                mTitleBar.setTitle(mDeviceName); //显示设备名称作为标题
            }

        } else if (listViewMode == VIEW_MODE_EDIT) {
            mSwipeRefreshLayout.setEnableRefresh(false);
            mTitleBar.setMode(VIEW_MODE_EDIT);
            if (isPublicCloud) {
                // A select state of 1 is logged elsewhere as everything selected, so the left
                // button then offers to deselect all; any other state offers select all.
                if (1 == mPbAdapter.getSelectState()) {
                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                } else {
                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                }
                // The title shows the checked count in parentheses after the select-message label,
                // so zero checked items read as "(0)".
                int selectItemCount = mPbAdapter.getCheckedLogIds().size();
                String selectItemCountTitle = this.getString(R.string.device_message_list_select_message) + "(" + selectItemCount + ")";
                mTitleBar.setTitle(selectItemCountTitle);
            } else {
                //全选按钮 显示 状态
                if (1 == mAdapter.getSelectState()) {
                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                } else {
                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                }
                int selectItemCount = mAdapter.getCheckedLogIds().size();
                String selectItemCountTitle = this.getString(R.string.device_message_list_select_message) + "(" + selectItemCount + ")";
                mTitleBar.setTitle(selectItemCountTitle);
            }

        }

    }


    /**
     * 从服务器拉取到新消息后 刷新列表
     */
    @Override
    public void onPushSuppressed() {
        // 刷新列表
        refreshMessageList(mListViewMode);
        Logger.warn("MessageListOfDeviceActivity", " onPushSuppressed() called to update list !\n");
    }


    /**
     * Wraps the title layout in MessageListTitleBar, sets the first title and normal mode, and
     * routes the back, left, right, filter and edit controls to onClick. It runs from initViews,
     * so mDeviceName and isPublicCloud must already be set.
     */
    public void initTitleBar() {
        getTitleBar().setVisibility(View.GONE);
        mTitleBar = new MessageListTitleBar(findViewById(R.id.device_message_list_title_layout_id));
        if (isPublicCloud) {
            mTitleBar.setTitle("");
        } else {
            mTitleBar.setTitle(mDeviceName); //显示设备名称作为标题
        }
        mTitleBar.setMode(VIEW_MODE_NORMAL);
        // All five title controls share this activity as their click listener, and onClick tells
        // them apart by view id.
        ViewUtils.setOnClickListeners(this, new View[]{
                mTitleBar.getBackButton(),
                mTitleBar.getLeftButton(),
                mTitleBar.getRightButton(),
                /* 消息类型过滤 相关*/
                mTitleBar.getFilterIcon(),
                mTitleBar.getEditIcon(),});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MessageListOfDeviceActivity", "onActivityResult: " + "requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        //从 消息类型过滤 页面返回
        if (requestCode == 522) {
            if (resultCode == RESULT_OK) {
                // The filter screen returns the chosen type; 0 means no filter, which is also what
                // a missing extra yields. data is dereferenced directly, so a RESULT_OK return
                // must carry an intent.
                mMsgAlarmNameType = data.getIntExtra("MessageTypeFilterActivity_Return_data", 0);
                Logger.info("MessageListOfDeviceActivity", "onActivityResult: " + "mMsgAlarmNameType: " + mMsgAlarmNameType);
                //设置过滤 按钮图片
                if (mMsgAlarmNameType != 0) {
                    // The filter icon's image reflects whether a type filter is active, and the
                    // retreat button in onClick resets it to the normal image.
                    mTitleBar.getFilterIcon().setImageResource(R.drawable.selector_device_list_filter_icon_filtering);
                } else {
                    mTitleBar.getFilterIcon().setImageResource(R.drawable.selector_device_list_filter_icon_normal);
                }
                refreshMessageList(mListViewMode);
            }
        } else if (requestCode == 601) {
            // For this request code the list is rebuilt whatever resultCode is; this is the path
            // that restores the scroll position set before the detail screen opened.
            refreshMessageList(mListViewMode);
        }
    }

    @Override
    public void onBackPressed() { //手机底部返回键
        // Back in edit mode first closes an open calendar, and only on a second press clears the
        // selection and returns to normal mode. In normal mode it finishes the activity.
        if (mListViewMode == VIEW_MODE_EDIT) {
            //当前模式是 【选择】模式, 则转至 【普通】 显示模式. 而不是 退出
            if (mCalendarShown) {
                setCalendarVisible(false);
                return;
            }
            if (isPublicCloud) {
                // The selection is cleared before the mode switch so the rebuild below starts with
                // no checked items.
                mPbAdapter.deselectAll();
            } else {
                mAdapter.deselectAll();
            }

            // The mode field is set before updateTitleBar and refreshMessageList read it, and the
            // bottom bar is hidden last.
            mListViewMode = VIEW_MODE_NORMAL;
            updateTitleBar(mListViewMode);
            refreshMessageList(mListViewMode);
            updateMarkBottomView(mListViewMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Picks the adapter for the current login kind once; only the branches that work on the
        // selection use it.
        DeviceMessageAdapter messageAdapter = isPublicCloud ? mPbAdapter : mAdapter;
        switch (v.getId()) {
            case R.id.message_filter_retreat_button_id:
                // Clearing the filter resets the type to 0 and the icon image, then rebuilds so
                // every message shows again in the current mode.
                mMsgAlarmNameType = 0;
                mTitleBar.getFilterIcon().setImageResource(R.drawable.selector_device_list_filter_icon_normal);
                refreshMessageList(mListViewMode);
                Logger.debug("MessageListOfDeviceActivity", "点击撤销筛选，this.mListViewModeType = " + mListViewMode);

                break;
            case R.id.device_message_list_back_iv_id:
                // Refresh is switched off before onBackPressed; in edit mode that only returns to
                // normal mode, where updateTitleBar turns refresh back on for a cloud login.
                mSwipeRefreshLayout.setEnableRefresh(false);
                onBackPressed();
                break;

            case R.id.device_message_list_filter_iv_id:
                // With the calendar open, the filter icon only closes it and returns, so the
                // filter screen opens only on a click while the calendar is closed.
                if (mCalendarShown) {
                    setCalendarVisible(false);
                    return;
                }

                MessageTypeFilterActivity.startActivity(MessageListOfDeviceActivity.this, mProjectId, mDeviceId, mSrcType, mMsgAlarmNameType);
                break;
            case R.id.device_message_list_title_left_textview_btn_id: {
                String selectAllTitle = getString(R.string.message_select_all);
                String leftBtnText = mTitleBar.getLeftButton().getText().toString();

                // The left button's current text is the toggle state: if it reads select-all,
                // everything is selected and the label flips to select-none, and otherwise
                // everything is deselected.
                if (selectAllTitle.equals(leftBtnText)) { //全选
                    messageAdapter.selectAll();
                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                } else { //全不选
                    messageAdapter.deselectAll();
                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                }

                // After a bulk toggle, the count title and both bottom buttons are updated here
                // directly rather than through updateTitleBar.
                int selectCountNum = messageAdapter.getCheckedLogIds().size();
                String selectItemCountTitle = MessageListOfDeviceActivity.this.getString(R.string.device_message_list_select_message) + "(" + selectCountNum + ")";
                mTitleBar.getTitleView().setText(selectItemCountTitle);

                // Mark-as-read is enabled only when the checked set contains an unread message,
                // and delete whenever anything is checked.
                mMarkAsReadTv.setEnabled(messageAdapter.hasCheckedUnread());//设置标记为已读按钮是否可用
                mDeleteTv.setEnabled(selectCountNum > 0);
                break;
            }
            case R.id.message_list_title_right_textview_btn_id:
                // The cancel-edit button closes an open calendar first and returns; a second tap
                // leaves edit mode.
                if (mCalendarShown) {
                    setCalendarVisible(false);
                    return;
                }
                // 取消选择并回到普通模式,
                messageAdapter.deselectAll();
                // Same exit sequence as onBackPressed: clear the selection, set normal mode,
                // restore the title, rebuild the list, hide the bottom bar.
                mListViewMode = VIEW_MODE_NORMAL;
                updateTitleBar(mListViewMode);
                refreshMessageList(mListViewMode);
                updateMarkBottomView(mListViewMode);
                break;
            case R.id.device_message_list_title_right_edit_imageview_id: //编辑按钮
                // 1. 关闭日期选择器
                if (mCalendarShown) {
                    // Unlike the other title controls, the edit icon closes the calendar and then
                    // goes on into edit mode in the same click.
                    setCalendarVisible(false);
                }
                // 2. 切换状态
                mListViewMode = VIEW_MODE_EDIT;
                updateTitleBar(mListViewMode);
                // Nothing is checked when edit mode starts, so both bottom buttons start disabled
                // until an item is toggled.
                mMarkAsReadTv.setEnabled(false);
                mDeleteTv.setEnabled(false);

                // 3. 刷新列表
                refreshMessageList(mListViewMode);
                updateMarkBottomView(mListViewMode);
                break;
            case R.id.dev_message_list_bottom_delete_message_tv_id: { //删除
                // The ids and checked list are captured in final locals, so the dialog callback
                // deletes the selection as it was when the dialog opened.
                final String deviceId = mDeviceId;
                final String projectId = mProjectId;
                final ArrayList<Long> checkedIds = messageAdapter.getCheckedLogIds();
                if (checkedIds != null && checkedIds.size() > 0) {
                    // A select state of 1 changes the confirmation text to the delete-all wording;
                    // otherwise the text states the number of checked messages.
                    final int selectState = messageAdapter.getSelectState();
                    Logger.debug("MessageListOfDeviceActivity", "\n 当前的选择状态: " + selectState + "   [ 0: 部分选择, 1: 全选, 2: 全不选 ]");
                    String alertMessageDes = selectState == 1 ? "删除此设备的所有消息，此操作不能撤销。" : "删除" + checkedIds.size() + "条消息，此操作不能撤销。";
                    TipsDialog.newInstance(alertMessageDes,
                            null, true, false)
                            .setButtonText(1, getString(R.string.common_cancel))
                            .setButton(2, getString(R.string.common_delete), R.color.account_text_red)
                            .setSelectListener(new TipsDialog.SelectListener() {
                                @Override
                                public void onSelect(int btnIndex, TipsDialog dialog) {
                                    switch (btnIndex) {
                                        case 1: { //取消
                                            break;
                                        }
                                        case 2: {
                                            // Only the returned request id and the loading
                                            // indicator are handled here; leaving edit mode and
                                            // rebuilding the list happen when the matching event
                                            // arrives.
                                            mDeleteRequestId = getAlertMessageContext().requireDeleteMessagesById(projectId, deviceId, checkedIds);
                                            showLoading2("");
                                            break;
                                        }
                                    }
                                    // Runs for either button, so cancel just closes the dialog
                                    // without a request.
                                    dialog.dismiss();
                                }
                            })
                            .show(getSupportFragmentManager(), "MessageListOfDeviceActivity");
                }


                break;
            }
            case R.id.device_message_list_mark_as_read_tv_id: { //标记为已读按钮
                // With nothing checked the click does nothing; the button is also disabled in that
                // case by the toggle handlers.
                ArrayList<Long> checkedIds2 = messageAdapter.getCheckedLogIds();
                if (checkedIds2 != null && checkedIds2.size() > 0) {
                    showLoading2("");
                    //UI刷新在事件回调中完成
                    String deviceId2 = isPublicCloud ? mDeviceId : null;
                    mMarkReadRequestId = getAlertMessageContext().reqSetMessageReadForMessages(mProjectId, deviceId2, checkedIds2);
                }

                break;
            }
            case R.id.device_message_liste_filter_date_layout_id: //正常时点击 日期选择
                // A tap on the date bar toggles the calendar. setCalendarVisible first moves the
                // picker to the day shown in the date bar.
                setCalendarVisible(!mCalendarShown);
                break;
            case R.id.device_message_list_date_filter_space_id: //空白部分
                setCalendarVisible(false);
                break;
            case R.id.message_dialog_mark_item_textview_id://标为已读/未读

                // The popup's mark item toggles the read state of the long-pressed message. It
                // does nothing if that message is missing or not valid.
                if (isPublicCloud) {
                    boolean messageIsReady = mCurrSelectedPBMessage != null && mCurrSelectedPBMessage.isValid();
                    if (messageIsReady) {
                        Logger.info("MessageListOfDeviceActivity", "mMenuPopupWindow Clicked !  mCurrSelectedPBMessage = " + mCurrSelectedPBMessage.toString());
                        if (mCurrSelectedPBMessage.hasReadMark()) { //已经标记为已读了,再点击操作,则标记为未读
                            ArrayList<Long> markIds = new ArrayList<Long>();
                            markIds.add(Long.valueOf(mCurrSelectedPBMessage.getLogId()));
                            // Marking as unread is applied through the message context without a
                            // server round trip, so the list is rebuilt at once and no loading
                            // indicator is shown.
                            getAlertMessageContext().markAsUnreadForMessages(mProjectId, markIds);
                            refreshMessageList(mListViewMode);
                        } else { //标记为已读
                            // Marking as read goes through a request: a loading indicator is shown
                            // and the rebuild waits for the event whose id equals
                            // mMarkReadRequestId.
                            showLoading2("");
                            ArrayList<Long> markIds = new ArrayList<Long>();
                            Logger.info("MessageListOfDeviceActivity", "请求标记为已读的 消息 ID: " + mCurrSelectedPBMessage.getLogId());
                            markIds.add(Long.valueOf(mCurrSelectedPBMessage.getLogId()));
                            // For a cloud message the device id comes from the message itself
                            // rather than from mDeviceId.
                            mMarkReadRequestId = getAlertMessageContext().reqSetMessageReadForMessages(mProjectId, mCurrSelectedPBMessage.getDeviceId(), markIds);
                        }
                    }
                } else {
                    boolean messageIsReady = mCurrSelectedMessage != null && mCurrSelectedMessage.isValid();
                    if (messageIsReady) {
                        Logger.info("MessageListOfDeviceActivity", "mMenuPopupWindow Clicked !  mCurrSelectedMessage = " + mCurrSelectedMessage.toString());
                        if (mCurrSelectedMessage.hasReadMark()) { //已经标记为已读了,再点击操作,则标记为未读
                            ArrayList<Long> markIds = new ArrayList<Long>();
                            markIds.add(Long.valueOf(mCurrSelectedMessage.getlLogId()));
                            getAlertMessageContext().markAsUnreadForMessages(mProjectId, markIds);
                            refreshMessageList(mListViewMode);
                        } else { //标记为已读
                            showLoading2("");
                            ArrayList<Long> markIds = new ArrayList<Long>();
                            Logger.info("MessageListOfDeviceActivity", "请求标记为已读的 消息 ID: " + mCurrSelectedMessage.getlLogId());
                            markIds.add(Long.valueOf(mCurrSelectedMessage.getlLogId()));
                            // The non-cloud single mark-read passes no device id, as the bulk path
                            // does for this login kind.
                            mMarkReadRequestId = getAlertMessageContext().reqSetMessageReadForMessages(mProjectId, null, markIds);
                        }
                    }
                }
                // Dismissing the popup runs its dismiss listener, which clears the selected
                // message and restores the row background; the request above already holds the log
                // id it needs.
                mMenuPopupWindow.dismiss();
                break;

            case R.id.message_dialog_delete_item_textview_id://删除
                if (isPublicCloud) {
                    // Single deletes are offered only when both ids are known. The message is
                    // captured in a final local because the dismiss below clears the field before
                    // the dialog callback runs.
                    if (mDeviceId != null && mProjectId != null) {
                        final AlertMessagePBBean pbMessage = mCurrSelectedPBMessage;
                        if (pbMessage != null) {
                            if (!pbMessage.isValid()) {
                                // An invalid message ends the click here, before the dismiss call
                                // at the end of this case.
                                return;
                            }
                            final String deviceId2 = mDeviceId;
                            final String projectId2 = mProjectId;
                            TipsDialog.newInstance("删除1条消息，此操作不能撤销。",
                                    null, true, false)
                                    .setButtonText(1, getString(R.string.common_cancel))
                                    .setButton(2, getString(R.string.common_delete), R.color.account_text_red)
                                    .setSelectListener(new TipsDialog.SelectListener() {
                                        @Override
                                        public void onSelect(int btnIndex, TipsDialog dialog) {
                                            switch (btnIndex) {
                                                case 1: { //取消
                                                    break;
                                                }
                                                case 2: {
                                                    ArrayList<Long> ids = new ArrayList<Long>();
                                                    ids.add(Long.valueOf(pbMessage.getLogId()));
                                                    // The single-message delete reuses the bulk API with
                                                    // a one-element id list and shares mDeleteRequestId,
                                                    // so its result is handled by the same event branch.
                                                    mDeleteRequestId = getAlertMessageContext().requireDeleteMessagesById(projectId2, deviceId2, ids);
                                                    showLoading2("");
                                                    break;
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "MessageListOfDeviceActivity");
                        }
                    }
                } else if (mDeviceId != null && mProjectId != null) {
                    //删除单条消息
                    final AlertMessageBean message = mCurrSelectedMessage;
                    // Non-cloud counterpart of the cloud single delete, reading the log id through
                    // getlLogId.
                    if (message != null) {
                        if (!message.isValid()) {
                            return;
                        }
                        final String deviceId2 = mDeviceId;
                        final String projectId2 = mProjectId;
                        TipsDialog.newInstance("删除1条消息，此操作不能撤销。",
                                null, true, false)
                                .setButtonText(1, getString(R.string.common_cancel))
                                .setButton(2, getString(R.string.common_delete), R.color.account_text_red)
                                .setSelectListener(new TipsDialog.SelectListener() {
                                    @Override
                                    public void onSelect(int btnIndex, TipsDialog dialog) {
                                        switch (btnIndex) {
                                            case 1: { //取消
                                                break;
                                            }
                                            case 2: {
                                                ArrayList<Long> ids = new ArrayList<Long>();
                                                ids.add(Long.valueOf(message.getlLogId()));
                                                mDeleteRequestId = getAlertMessageContext().requireDeleteMessagesById(projectId2, deviceId2, ids);
                                                showLoading2("");
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show(getSupportFragmentManager(), "MessageListOfDeviceActivity");
                    }
                }
                // Dismissed after the confirmation dialog has been shown; the dialog callback uses
                // the captured message and ids, not the cleared field.
                mMenuPopupWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * The order matters: the event handler is registered before any request can be made, the login
     * kind is read before views are built, and the adapter and list view exist before the first
     * refreshMessageList call, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_device_message_list);
        // Registered here and unregistered in onDestroy, so request results are received for the
        // whole life of the activity.
        appContext.registerEventListener(mAppEventHandler);
        // Fixes the login kind once; every later branch between cloud and non-cloud behaviour in
        // this class reads this field or AlarmMessageUtils.isPublicCloud().
        isPublicCloud = appContext.isPublicCloudLogin();

        //获取传入参数
        initData();

        //初始化 视图
        initViews();
        // Set after initViews; the title bar shows normal mode already because initTitleBar set
        // it.
        mListViewMode = VIEW_MODE_NORMAL;


        //适配器
        if (AlarmMessageUtils.isPublicCloud()) {
            // Both flat lists are passed to either adapter, but only the listener methods for the
            // matching bean type do anything; the overrides for the other type are empty.
            mPbAdapter = new DeviceMessageAdapter(this, mAlertMessageList,
                    mPbMessageList,
                    new DeviceMessageAdapter.MessageItemListener() {
                        @Override
                        public void onItemLongClick(View viewClicked, int position, AlertMessagePBBean message) {
                            // A message that is not valid ignores clicks and long-presses in both
                            // modes.
                            if (!message.isValid()) {
                                return;
                            }
                            // In normal mode a long-press opens the mark/delete popup anchored at
                            // the touch point; in edit mode it toggles the item just as a plain
                            // click does.
                            if (mListViewMode == VIEW_MODE_NORMAL) {

                                Logger.debug("MessageListOfDeviceActivity", "ViewMode:: onItemLongClicked():\n"
                                        + " MessageID: " + message.getLogId()
                                        + "\n position: " + position
                                        + "\n viewClicked: " + viewClicked.toString());
                                LayoutInflater inflater = LayoutInflater.from(MessageListOfDeviceActivity.this);
                                View menuOptionView = inflater.inflate(R.layout.message_list_item_operations_menu, null);
                                TextView markItemView = menuOptionView.findViewById(R.id.message_dialog_mark_item_textview_id);
                                // The menu label offers the opposite of the current state: a read
                                // message offers mark as unread, an unread one offers mark as
                                // read, matching the toggle in onClick.
                                markItemView.setText(getResources().getString(message.hasReadMark() ? R.string.message_marked_as_unread : R.string.message_marked_as_read));
                                TextView deleteItemView = menuOptionView.findViewById(R.id.message_dialog_delete_item_textview_id);
                                markItemView.setOnClickListener(MessageListOfDeviceActivity.this);
                                deleteItemView.setOnClickListener(MessageListOfDeviceActivity.this);
                                //改变 背景样式
                                viewClicked.setBackgroundResource(R.color.common_item_press_background);
                                Logger.debug("MessageListOfDeviceActivity", "Pressed, mTouchX: " + mTouchX + ", mTouchY: " + mTouchY);

                                // A new popup is created on each long-press at the coordinates
                                // last stored by onMessageItemTouched.
                                mMenuPopupWindow = new AnchoredPopupWindow(MessageListOfDeviceActivity.this, menuOptionView, viewClicked, (int) mTouchX, (int) mTouchY);
                                mPopupShowing = true;
                                mCurrSelectedPBMessage = message; //记录对哪个消息进行操作,在按钮处理中使用(标记为已读、删除)

                                // On dismiss, the row gets its white background back and the
                                // selected message is cleared, so the popup items cannot act on a
                                // stale message.
                                mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        viewClicked.setBackgroundResource(R.color.white);
                                        mPopupShowing = false;
                                        mCurrSelectedPBMessage = null;
                                    }
                                });
                            } else if (mListViewMode == VIEW_MODE_EDIT) {
                                // Toggles the item by log id, then refreshes the count title, the
                                // select-all label and both bottom buttons by hand instead of
                                // calling updateTitleBar.
                                mPbAdapter.toggleItem(message.getLogId());
                                int selectCountNum = mPbAdapter.getCheckedLogIds().size();
                                mTitleBar.getTitleView().setText(MessageListOfDeviceActivity.this.getString(R.string.device_message_list_select_message) + "(" + selectCountNum + ")");
                                if (mPbAdapter.getSelectState() == 1) {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                                } else {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                                }
                                mMarkAsReadTv.setEnabled(mPbAdapter.hasCheckedUnread());
                                mDeleteTv.setEnabled(selectCountNum > 0);
                            }
                        }

                        @Override
                        public void onItemClick(View viewClicked, int position, AlertMessagePBBean message) {
                            if (!message.isValid()) {
                                return;
                            }
                            if (mListViewMode == VIEW_MODE_NORMAL) {

                                if (mListView != null) {
                                    // Stores how far down the list the first visible row is. With
                                    // row 10 first and 40 rows in the list, the ratio is 0.25, and
                                    // refreshPbMessageList applies it to the new size.
                                    mScrollPercent = ((float) mListView.getFirstVisiblePosition() / mPbMessageList.size());
                                } else {
                                    mScrollPercent = 0.0f;
                                }

                                mRestoreScroll = true;

                                // The detail screen gets an index into the shared static list,
                                // which holds no header rows, so that index differs from the
                                // adapter position for the same message.
                                MessageDetailActivity.start(MessageListOfDeviceActivity.this, message.getDeviceId(), VMSApplication.sPBMessageList.indexOf(message));

                            } else if (mListViewMode == VIEW_MODE_EDIT) {
                                mPbAdapter.toggleItem(message.getLogId());
                                int selectCountNum = mPbAdapter.getCheckedLogIds().size();
                                mTitleBar.getTitleView().setText(MessageListOfDeviceActivity.this.getString(R.string.device_message_list_select_message) + "(" + selectCountNum + ")");
                                if (mPbAdapter.getSelectState() == 1) {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                                } else {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                                }
                                mMarkAsReadTv.setEnabled(mPbAdapter.hasCheckedUnread());
                                mDeleteTv.setEnabled(selectCountNum > 0);
                            }
                        }

                        @Override
                        public void onMessageItemTouched(float fTouchX, float fTouchY) {
                            // Called before click and long-press callbacks, so the stored point is
                            // the latest touch on a row.
                            mTouchX = fTouchX;
                            mTouchY = fTouchY;
                            Logger.debug("MessageListOfDeviceActivity", " onMessageItemTouched(float fTouchX, float fTouchY) mTouchX: " + fTouchX
                                    + ", mTouchY: " + fTouchY);
                        }

                        // The cloud listener ignores non-cloud callbacks and icon-missing
                        // requests; icon downloads are handled only by the non-cloud listener.
                        @Override
                        public void onItemClick(View viewClicked, int position, AlertMessageBean message) {
                        }

                        @Override
                        public void onIconMissing(ImageView iconView, int position, int messageTitleType) {
                        }

                        @Override
                        public void onItemLongClick(View viewClicked, int position, AlertMessageBean message) {
                        }
                    });
        } else {
            // Non-cloud listener with the same click, long-press and touch behaviour as the cloud
            // one, plus icon download handling.
            mAdapter = new DeviceMessageAdapter(this,
                    mAlertMessageList,
                    mPbMessageList,
                    new DeviceMessageAdapter.MessageItemListener() {

                        @Override
                        public void onItemClick(View viewClicked, int position, AlertMessageBean message) {
                            if (!message.isValid()) {
                                return;
                            }
                            if (mListViewMode == VIEW_MODE_NORMAL) {

                                if (mListView != null) {
                                    // Same scroll ratio as the cloud path, taken over
                                    // mAlertMessageList including its header rows.
                                    mScrollPercent = ((float) mListView.getFirstVisiblePosition() / mAlertMessageList.size());
                                } else {
                                    mScrollPercent = 0.0f;
                                }

                                mRestoreScroll = true;

                                // Passes the message's alarm source id and its index in
                                // VMSApplication.sAlertMessageList, which refreshAlertMessageList
                                // filled with the same message objects.
                                MessageDetailActivity.start(MessageListOfDeviceActivity.this, message.getStrAlarmSourceId(), VMSApplication.sAlertMessageList.indexOf(message));

                            } else if (mListViewMode == VIEW_MODE_EDIT) {
                                mAdapter.toggleItem(message.getlLogId());
                                int selectCountNum = mAdapter.getCheckedLogIds().size();
                                mTitleBar.getTitleView().setText(MessageListOfDeviceActivity.this.getString(R.string.device_message_list_select_message) + "(" + selectCountNum + ")");
                                if (mAdapter.getSelectState() == 1) {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                                } else {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                                }
                                mMarkAsReadTv.setEnabled(mAdapter.hasCheckedUnread());
                                mDeleteTv.setEnabled(selectCountNum > 0);
                            }
                        }

                        @Override
                        public void onItemLongClick(View viewClicked, int position, AlertMessageBean message) {
                            if (!message.isValid()) {
                                return;
                            }
                            if (mListViewMode == VIEW_MODE_NORMAL) {

                                Logger.debug("MessageListOfDeviceActivity", "ViewMode:: onItemLongClicked():\n"
                                        + " MessageID: " + message.getlLogId()
                                        + "\n position: " + position
                                        + "\n viewClicked: " + viewClicked.toString());
                                LayoutInflater inflater = LayoutInflater.from(MessageListOfDeviceActivity.this);
                                View menuOptionView = inflater.inflate(R.layout.message_list_item_operations_menu, null);
                                TextView markItemView = menuOptionView.findViewById(R.id.message_dialog_mark_item_textview_id);
                                markItemView.setText(getResources().getString(message.hasReadMark() ? R.string.message_marked_as_unread : R.string.message_marked_as_read));
                                TextView deleteItemView = menuOptionView.findViewById(R.id.message_dialog_delete_item_textview_id);
                                markItemView.setOnClickListener(MessageListOfDeviceActivity.this);
                                deleteItemView.setOnClickListener(MessageListOfDeviceActivity.this);
                                //改变 背景样式
                                viewClicked.setBackgroundResource(R.color.common_item_press_background);
                                Logger.debug("MessageListOfDeviceActivity", "Pressed, mTouchX: " + mTouchX + ", mTouchY: " + mTouchY);

                                mMenuPopupWindow = new AnchoredPopupWindow(MessageListOfDeviceActivity.this, menuOptionView, viewClicked, (int) mTouchX, (int) mTouchY);
                                mPopupShowing = true;
                                mCurrSelectedMessage = message; //记录对哪个消息进行操作,在按钮处理中使用(标记为已读、删除)

                                mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        viewClicked.setBackgroundResource(R.color.white);
                                        mPopupShowing = false;
                                        mCurrSelectedMessage = null;
                                    }
                                });
                            } else if (mListViewMode == VIEW_MODE_EDIT) {
                                // Same toggle-and-update sequence as a plain click in edit mode,
                                // so a long-press in edit mode selects rather than opening the
                                // popup.
                                mAdapter.toggleItem(message.getlLogId());
                                int selectCountNum = mAdapter.getCheckedLogIds().size();
                                mTitleBar.getTitleView().setText(MessageListOfDeviceActivity.this.getString(R.string.device_message_list_select_message) + "(" + selectCountNum + ")");
                                if (mAdapter.getSelectState() == 1) {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_none);
                                } else {
                                    mTitleBar.getLeftButton().setText(R.string.message_select_all);
                                }
                                mMarkAsReadTv.setEnabled(mAdapter.hasCheckedUnread());
                                mDeleteTv.setEnabled(selectCountNum > 0);
                            }
                        }

                        @Override
                        public void onMessageItemTouched(float fTouchX, float fTouchY) {
                            mTouchX = fTouchX;
                            mTouchY = fTouchY;
                            Logger.debug("MessageListOfDeviceActivity", " onMessageItemTouched(float fTouchX, float fTouchY) mTouchX: " + fTouchX
                                    + ", mTouchY: " + fTouchY);
                        }

                        @Override
                        public void onIconMissing(final ImageView iconView, final int position, final int messageTitleType) {
                            //请求下载
                            if (!mPendingIconRequests.containsValue(messageTitleType)) {
                                int requestId = appContext.reqDownloaderMessageTypeIcon(messageTitleType);
                                // A negative return means no download was queued. For the
                                // file-exists case the icon is loaded from disk now; any other
                                // negative value shows the generic event image.
                                if (requestId < 0) {
                                    if (requestId == -33) {
                                        //图标文件已存在, 直接加载
                                        ImageLoaderProxy proxy = ImageLoaderProxy.getInstance();
                                        String filePath = VMSApplication.instance.getAppContext().getMessageTypeIconPath(messageTitleType);
                                        ImageOptions options = new ImageOptions();
                                        // Disk caching and cross-fade are switched off for this
                                        // local file, and the empty message icon is used both
                                        // while loading and on error.
                                        options.setDiskCache(false);
                                        options.setCrossFade(false);
                                        options.setPlaceholder(getResources().getDrawable(R.drawable.msg_icon_empty));
                                        options.setErrorDrawable(getResources().getDrawable(R.drawable.msg_icon_empty));
                                        proxy.load(MessageListOfDeviceActivity.this, filePath, iconView, options);
                                    } else {
                                        iconView.setImageResource(R.drawable.event); // 请求下载文件失败
                                    }
                                } else {
                                    // The id is kept with its type so the event handler can tell
                                    // download events apart and clear the entry when the download
                                    // ends.
                                    mPendingIconRequests.put(requestId, messageTitleType);
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View viewClicked, int position, AlertMessagePBBean message) {
                        }

                        @Override
                        public void onItemClick(View viewClicked, int position, AlertMessagePBBean message) {
                        }
                    });
        }


        mListView = findViewById(R.id.device_message_listview_id);
        mListView.setOnScrollListener(this);
        // The bound adapter follows AlarmMessageUtils.isPublicCloud(), which also chose which
        // adapter was created above, so the bound one is never the adapter that was left null.
        if (AlarmMessageUtils.isPublicCloud()) {
            mListView.setAdapter(mPbAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }
        mListView.setVisibility(View.VISIBLE);

        //初始化主题标题栏选择模式
        mTitleBar.setMode(VIEW_MODE_NORMAL); //标题栏设置 正常模式
        // The first build of the list; the date bar, empty layouts and today hint are all set from
        // its result.
        refreshMessageList(mListViewMode); //刷新消息列表
        updateMarkBottomView(mListViewMode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared non-cloud list used by the detail screen; the shared cloud list is not
        // cleared here.
        VMSApplication.sAlertMessageList = null;
        // Unregistering stops request results from reaching this finished activity.
        appContext.unregisterEventListener(mAppEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the date bar on the day of the top visible row. Out-of-range positions are ignored,
     * and the text is rewritten only when the day actually changes, so scrolling within one day
     * does no work.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //日期栏根据 列表第一个可见项的日期刷新
        if (AlarmMessageUtils.isPublicCloud()) {
            if (firstVisibleItem < 0 || firstVisibleItem >= mPbMessageList.size()) {
                return;
            }
            AlertMessagePBBean firstVisibleMessage = mPbMessageList.get(firstVisibleItem);
            int year = firstVisibleMessage.getYear();
            // Bean months are one-based while Calendar months count from 0, so 1 is subtracted
            // before comparing and setting.
            int month = firstVisibleMessage.getMonth() - 1;
            int day = firstVisibleMessage.getDay();
            //如果是当前所选年月日就没必要更新
            if (calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.YEAR) == year &&
                    calendar.get(Calendar.DAY_OF_MONTH) == day) {
                return;
            }
            // Sets the field calendar to midnight of that day; setCalendarVisible later passes
            // this calendar to the picker as the selected day.
            calendar.set(year, month, day, 0, 0, 0);
            updateSelectedDate();
        } else {
            if (firstVisibleItem < 0 || firstVisibleItem >= mAlertMessageList.size()) {
                return;
            }
            AlertMessageBean firstVisibleMessage = mAlertMessageList.get(firstVisibleItem);
            int year = firstVisibleMessage.getiYear();
            int month = firstVisibleMessage.getiMonth() - 1;
            int day = firstVisibleMessage.getiDay();
            //如果是当前所选年月日就没必要更新
            if (calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.YEAR) == year &&
                    calendar.get(Calendar.DAY_OF_MONTH) == day) {
                return;
            }
            calendar.set(year, month, day, 0, 0, 0);
            updateSelectedDate();
        }
    }

    /**
     * 显示或关闭日期选择 弹框区域
     */
    private void setCalendarVisible(boolean visible) {
        // The picker is synced to the date bar's day on every call, open or close, so it opens on
        // the day currently at the top of the list.
        mDatePickerDialog.setSelectedDate(calendar); //设置所选日期
        if (visible) {
            mCalendarShown = true;
            mCalendarContainer.startAnimation(AnimationUtil.getShowAnimation(MessageListOfDeviceActivity.this));
            // The blank area fades in and is made visible in the same step, while the calendar
            // container plays its own show animation.
            mDateFilterSpace.startAnimation(AnimationUtil.getAlphaAnimation(0, 1f));
            mDateFilterSpace.setVisibility(View.VISIBLE);
            mFilterDateLayout.setBackgroundColor(getResources().getColor(R.color.calendar_showed_background));
        } else {
            mCalendarShown = false;
            mCalendarContainer.startAnimation(AnimationUtil.getHideAnimation(MessageListOfDeviceActivity.this));
            mDateFilterSpace.startAnimation(AnimationUtil.getAlphaAnimation(1f, 0));
            // The blank area is made GONE right after its fade-out starts, so it stops taking taps
            // at once.
            mDateFilterSpace.setVisibility(View.GONE);
            mFilterDateLayout.setBackgroundColor(getResources().getColor(R.color.calendar_hided_background));

        }
    }

    /**
     * @param mode 普通模式,选择模式
     */
    private void updateMarkBottomView(int mode) {
        // The bottom bar is tied only to the mode argument; every mode change in the class calls
        // this after updating the title.
        if (mode == VIEW_MODE_EDIT) {
            mMarkBottomView.setVisibility(View.VISIBLE);
        } else {
            mMarkBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps cloud messages whose derived alarm code equals filterType. The code comes from the
     * message's type and sub-type turned into a name, then combined with the device type. A null
     * input returns null and a filter of 0 returns the input list itself.
     */
    private ArrayList<AlertMessagePBBean> filterPbMessages(int filterType, ArrayList<AlertMessagePBBean> allMessages) {
        ArrayList<AlertMessagePBBean> filteredMessages = allMessages;
        if (allMessages == null) {
            return null;
        }
        if (filterType != 0) {
            filteredMessages = new ArrayList<>();
            for (AlertMessagePBBean message : allMessages) {
                String alarmCode = AlarmMessageUtils.getAlertSubTypeName(
                        message.getMsgType(),
                        message.getMsgSubType());
                if (AlarmMessageUtils.getAlarmCode(message.getDeviceType(), alarmCode) == filterType) {
                    filteredMessages.add(message);
                }
            }
        }
        return filteredMessages;
    }

    /**
     * Non-cloud filter comparing the alarm name type directly with filterType. A null input
     * returns null and a filter of 0 returns the input list unchanged and uncopied.
     */
    private ArrayList<AlertMessageBean> filterAlertMessages(int filterType, ArrayList<AlertMessageBean> allMessages) {
        ArrayList<AlertMessageBean> filteredMessages = allMessages;
        if (allMessages == null) {
            return null;
        }
        if (filterType != 0) {
            filteredMessages = new ArrayList<>();
            for (AlertMessageBean message : allMessages) {
                if (message.getiAlarmNameType() == filterType) {
                    filteredMessages.add(message);
                } else if (message.getiAlarmNameType() == -1 && filterType == 136) {

                    // A message whose alarm name type is -1 is also kept when the filter is 136,
                    // so a 136 filter returns both its own type and the -1 messages.
                    filteredMessages.add(message);
                }
            }
        }
        return filteredMessages;
    }

    /**
     * 处理 推送信息, 推送涉及当前设备时 刷新列表
     */
    @Override
    public boolean handleMessage(PushMsgBean pushInfoBean) {
        // Rebuilds the list when the push names this device, either as its main device id or
        // inside its device id set; other pushes are only logged.
        if (!mDeviceId.equals(pushInfoBean.mstrDeviceID)) {
            Set<String> deviceIdSet = pushInfoBean.mDeviceIDSet;
            if (deviceIdSet != null && deviceIdSet.contains(mDeviceId)) {
                refreshMessageList(mListViewMode);
            }
        } else {
            refreshMessageList(mListViewMode);
        }

        Logger.warn("MessageListOfDeviceActivity", "handlePushMsg() invoked !" + ",  DeviceID: " + mDeviceId
                + ", pushInfoBean.mstrDeviceID: " + pushInfoBean.mstrDeviceID
                + ", \npushInfoBean.mDeviceIDSet: " + (pushInfoBean.mDeviceIDSet != null ? pushInfoBean.mDeviceIDSet.toString() : "None"));
        // Returns true only while both the inherited started and attached flags are set.
        return started && attached;
    }

    /**
     * 消息列表的标题栏,用来显示是否选择或  普通模式的相关按钮,也可以扩展标题
     */
    class MessageListTitleBar { //标题
        /**
         * Wrapper around the custom title layout that holds its controls and switches their
         * visibility between the two list modes.
         */
        private View rootView;
        private ImageView backButton;// 返回按钮
        private TextView leftButton; // 全选/全不选按钮
        private TextView titleText;
        private TextView rightButton; // 取消编辑
        private ImageView filterIcon; // 筛选按钮
        private ImageView editIcon; // 编辑按钮

        public MessageListTitleBar(View root) {
            rootView = root;
            backButton = root.findViewById(R.id.device_message_list_back_iv_id); // 返回按钮
            leftButton = root.findViewById(R.id.device_message_list_title_left_textview_btn_id); // left button
            titleText = root.findViewById(R.id.device_message_list_center_title_textview_id);
            rightButton = root.findViewById(R.id.message_list_title_right_textview_btn_id); // right button
            filterIcon = root.findViewById(R.id.device_message_list_filter_iv_id); // right icon
            editIcon = root.findViewById(R.id.device_message_list_title_right_edit_imageview_id); //进入编辑模式

            // Every title bar starts with the unfiltered icon; onActivityResult and the retreat
            // button change it later.
            filterIcon.setImageResource(R.drawable.selector_device_list_filter_icon_normal); //筛选图标
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        public ImageView getBackButton() {
            return backButton;
        }

        public TextView getLeftButton() {
            return leftButton;
        }

        public ImageView getEditIcon() {
            return editIcon;
        }

        public ImageView getFilterIcon() {
            return filterIcon;
        }

        public TextView getRightButton() {
            return rightButton;
        }

        /**
         * Normal mode shows back, filter and edit; edit mode shows the select-all/none and cancel
         * buttons. Any other value leaves the controls as they were, and the root view is made
         * visible in every case.
         */
        public void setMode(int selectMode) {
            if (selectMode == VIEW_MODE_NORMAL) {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.VISIBLE);
            } else if (selectMode == VIEW_MODE_EDIT) {
                backButton.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                editIcon.setVisibility(View.GONE);

                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
            rootView.setVisibility(View.VISIBLE);
        }

        public TextView getTitleView() {
            return titleText;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh fetches only for the cloud login in normal mode. The new messages come
        // back through onPushSuppressed.
        if (isPublicCloud && mListViewMode == VIEW_MODE_NORMAL) {
            // Asks the message context to fetch newer messages for this device; the list itself is
            // not rebuilt here.
            appContext.getAlertMessageContext().pullDownToRefreshMessagesForDevice(mProjectId, mDeviceId);
            // The spinner is closed after a fixed 2000 ms whatever the fetch result is, and
            // mIsRefreshing is cleared at the same time.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsRefreshing = false;
                    mSwipeRefreshLayout.finishRefresh(true);
                }
            }, 2000);
        } else {
            // Outside a cloud login in normal mode, the pull is ended as failed and refresh is
            // switched off, so it cannot be started again until updateTitleBar re-enables it.
            mSwipeRefreshLayout.finishRefresh(false);
            mSwipeRefreshLayout.setEnableRefresh(false);
        }

    }

    /**
     * Launches this screen from a fragment, packing the project id, page title (used as the device
     * name), device id and source type under the keys initData reads.
     */
    public static void start(Fragment fragment, String ownerProjectId, String pageTitle, String ownerDeviceId, int mSrcType) {
        Intent intent = new Intent(fragment.getActivity(), MessageListOfDeviceActivity.class);
        // An empty title or device id is only logged; the activity still starts with whatever
        // values were given.
        if (TextUtils.isEmpty(pageTitle) || TextUtils.isEmpty(ownerDeviceId)) {
            Logger.error("MessageListOfDeviceActivity", " toStartActivity() Param err,  deviceName/deviceID is Empty !");
        }
        intent.putExtra("extra_project_id", ownerProjectId);//设备所属的 ProjectID, 调用接口 需要此参数
        intent.putExtra("extra_device_name", pageTitle);//Page的title == 当前设备 名字
        intent.putExtra("extra_device_id", ownerDeviceId);
        intent.putExtra("MessageListOfDeviceActivity_Key_Src_Type", mSrcType);
        fragment.startActivity(intent);
    }

    @Override
    public void onDateSet(TPDatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month counts from 0 and goes straight into Calendar.set; comparisons with
        // message beans below add 1 to match their one-based months.
        calendar.set(year, month, day, 0, 0, 0);
        updateSelectedDate();
        setCalendarVisible(false);
        // 0 is used when the chosen day has no row, which scrolls to the top.
        int scrollTo = 0;
        if (isPublicCloud) {
            if (mPbMessageList != null && mPbMessageList.size() > 0) {
                for (int i = 0; i < mPbMessageList.size(); i++) {
                    AlertMessagePBBean message = mPbMessageList.get(i);
                    if (message.getYear() == year
                            && message.getMonth() == month + 1
                            && message.getDay() == day) {
                        // The first row matching the day is that day's header, so i + 1 points at
                        // its first message. A header at row 3 gives selection 4.
                        scrollTo = i + 1;
                        break;
                    }
                }
            }
        } else {
            if (mAlertMessageList != null && mAlertMessageList.size() > 0) {
                for (int i = 0; i < mAlertMessageList.size(); i++) {
                    AlertMessageBean message = mAlertMessageList.get(i);
                    if (message.getiYear() == year
                            && message.getiMonth() == month + 1
                            && message.getiDay() == day) {
                        scrollTo = i + 1;
                        break;
                    }
                }
            }
        }

        // scrollTo is never below 0 here, so setSelection always runs, with 0 when nothing
        // matched.
        if (scrollTo >= 0) {
            mListView.setSelection(scrollTo);
        }
        Logger.info("MessageListOfDeviceActivity", "onDateSet(): " + "年: " + year + ", 月: " + (month + 1) + ", 日: " + day + ", scrollTo index: " + scrollTo);
    }

    /**
     * Lets the picker select a day only if it is not after today and the grouped map for the
     * current login kind holds at least one message for that day; either refusal shows the same
     * no-messages toast.
     */
    @Override
    public boolean isDateEnabled(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = AlarmMessageUtils.getGmt8Calendar();
        calendar.set(year, monthOfYear, dayOfMonth);
        Calendar calendar1 = AlarmMessageUtils.getGmt8Calendar();
        AlarmMessageUtils.clearTimeOfDay(calendar1);
        AlarmMessageUtils.clearTimeOfDay(calendar);
        // Both calendars are cut to midnight before comparing, so any time on today counts as
        // today and only later days are refused.
        if (calendar.getTimeInMillis() > calendar1.getTimeInMillis()) {
            showTipsToast(getResources().getString(R.string.message_date_picker_no_msg));
            return false;
        }
        boolean hasMessages = false;
        calendar.set(year, monthOfYear, dayOfMonth);
        AlarmMessageUtils.clearTimeOfDay(calendar);
        // This key is compared with the grouping keys from dateToMillis, so the same midnight
        // value must come out for the same day or every day would look empty.
        long atomicTime = calendar.getTimeInMillis();
        if (isPublicCloud) {
            hasMessages = mPbMessagesByDate != null
                    && mPbMessagesByDate.size() > 0
                    && mPbMessagesByDate.containsKey(atomicTime)
                    && mPbMessagesByDate.get(atomicTime).size() > 0;
        } else {
            hasMessages = mAlertMessagesByDate != null
                    && mAlertMessagesByDate.size() > 0
                    && mAlertMessagesByDate.containsKey(atomicTime)
                    && mAlertMessagesByDate.get(atomicTime).size() > 0;
        }

        // A day hidden by the current type filter counts as having no messages, because the
        // grouped maps hold filtered messages only.
        if (!hasMessages) {
            showTipsToast(getResources().getString(R.string.message_date_picker_no_msg));
            return false;
        }
        return true;
    }
}
