/*
 * Shows a project's alarm messages grouped per device, in one of two modes picked once in onCreate
 * from the login type: a public-cloud list with pull-to-refresh, or a server-backed list with a
 * reachability check. loadMessages reads the current project's messages synchronously from the
 * alert message context, then updateViewWithStatus switches between the status panel
 * (StatusViewHolder) and the RecyclerView driven by one shared adapter. Marking read, deleting,
 * testing the server and fetching subscriptions run asynchronously: each call returns a request id
 * kept in a field, and appEventHandler matches incoming events against those ids to update the
 * view or reload. The handler is registered in onActivityCreated and unregistered in onDestroy.
 * While a long-press menu is open, isMenuShowing makes loadMessages return early, and the menu's
 * dismiss listener performs the reload it deferred.
 */
package com.jaltatia.vms.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.BaseAlertMessage;
import com.jaltatia.vms.bean.BaseDeviceMessageInfoBean;
import com.jaltatia.vms.bean.DeviceMessageInfoBean;
import com.jaltatia.vms.bean.DeviceMessagePBInfoBean;
import com.jaltatia.vms.bean.DeviceSubsInfoBean;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.ui.common.AnchoredPopupWindow;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.message.alert.ServiceMessageViewModel;
import com.jaltatia.vms.util.VmsUtils;

import java.util.ArrayList;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

public class MessageAlarmFragment extends BaseFragment
        implements View.OnClickListener, OnRefreshListener {

    /**
     * Project whose messages are shown. It is set from the first root project region in initData
     * or after a push-click resume, or from the chooser result (request 520). When it is null or
     * empty, loads end in status 1 or the no-project panel (status 4).
     */
    private String currProjectId;
    /**
     * Request id returned by requireToGetAllDeviceSubscriptionInfo; appEventHandler uses it to
     * recognise the subscription result and pick the final public-cloud status.
     */
    private int subscriptionRequestId;

    private ArrayList<VMSProjectRegion> projectRegionList;

    /**
     * One adapter serves both modes; each time status 2 is shown it receives the list for the
     * current mode through setData and is re-attached to the RecyclerView.
     */
    MessageListModeAdapter messageAdapter;

    private TitleBarHolder titleBarHolder;

    /**
     * Server-mode rows, replaced only when loadMessages gets a non-empty list from the alert
     * message context.
     */
    private ArrayList<DeviceMessageInfoBean> messageList;
    /**
     * Public-cloud rows, replaced by loadMessages and by the subscription-result branch of
     * appEventHandler; loadMessages clears it before each public-cloud read.
     */
    private ArrayList<DeviceMessagePBInfoBean> publicCloudMessageList;
    /**
     * Read once in onCreate. It selects which list is used, enables pull-to-refresh, hides the
     * divider and the fragment's own title bar, and skips the server reachability test.
     */
    private boolean isPublicCloud = false;

    /**
     * Ids of the pending mark-read, server-test and delete requests, compared against event ids in
     * appEventHandler.
     */
    private int markReadRequestId;
    private int testServerRequestId;
    private int deleteRequestId;

    private LinearLayout recyclerLayout;
    private RecyclerView recyclerView;
    private LinearLayout networkErrorLayout;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    /**
     * True for the 2.5 seconds after a pull-to-refresh starts; while it is set, a tap on the
     * subscription entry is ignored.
     */
    private boolean isRefreshing = false;
    private TextView projectNameTv;
    private RelativeLayout projectTitleLayout;
    private TextView editTv;
    private TextView subscribeTv;
    private StatusViewHolder statusViewHolder;
    private AnchoredPopupWindow actionPopupWindow;
    /**
     * True while the long-press action menu is open; loadMessages returns immediately while it is
     * set, so the list is not rebuilt under the open menu.
     */
    private boolean isMenuShowing;
    private LinearLayout itemRootLayout;
    /**
     * Last touch position on a list item, recorded by onMessageItemTouched and used to place the
     * long-press menu.
     */
    private float touchX;
    private float touchY;
    /**
     * Device of the long-pressed item. It is set when the menu opens and cleared when the menu is
     * dismissed, so the menu click handlers check it for null.
     */
    private String selectedDeviceId;

    /**
     * Routes app events by request id. param0 is the result code, with 0 meaning success, and
     * param1 is the error code passed to getErrorMessage for the toast text.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent e) {
            Logger.debug("TAG_MessageFragment", e.toString());
            // Mark-read result: the loading dialog opened in onClick is closed, and on success the
            // error banner is hidden and the list is reloaded so unread counts update.
            if (e.id == markReadRequestId) {
                dismissLoading();
                Logger.debug("TAG_MessageFragment", "标为已读： event.param0: " + e.param0 + ", event.param1: " + e.param1
                        + ", event.lparam: " + e.lparam);
                switch (e.param0) {
                    case 0:
                        networkErrorLayout.setVisibility(View.GONE);
                        loadMessages(currProjectId);
                        break;
                    case -15:
                        showToast(mVMSAppContext.getErrorMessage(e.param1));
                        break;
                    default:
                        showToast(mVMSAppContext.getErrorMessage(e.param1));
                        break;

                }
            } else if (testServerRequestId == e.id) {
                // Server-test result from checkServerConnection: 0 hides the network error banner;
                // any other code shows a toast and the banner.
                Logger.info("TAG_MessageFragment", "TestServer: event.id: " + e.id + ", event.param0: " + e.param0 + ", event.param1: " + e.param1 + ", event.lparam: " + e.lparam);
                if (e.param0 == 0) {
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    showToast(getString(R.string.account_server_config_server_not_connect));
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            } else if (deleteRequestId == e.id) {

                // Delete result for the TipsDialog request: it is handled like mark-read, so
                // success hides the banner and reloads, and failure shows the error text.
                dismissLoading();
                Logger.debug("TAG_MessageFragment", "删除消息: event.param0: " + e.param0 + ", event.param1: " + e.param1
                        + ", event.lparam: " + e.lparam);
                switch (e.param0) {
                    case 0:
                        networkErrorLayout.setVisibility(View.GONE);
                        loadMessages(currProjectId);
                        break;
                    case -15:
                        showToast(mVMSAppContext.getErrorMessage(e.param1));
                        break;
                    default:
                        showToast(mVMSAppContext.getErrorMessage(e.param1));
                        break;
                }
            } else if (e.id == subscriptionRequestId) {
                // Subscription result, reached only after a public-cloud load found no messages.
                // The message list is re-read first, and the old one is kept if the context
                // returns null. On success: any messages give status 2; no messages with at least
                // one subscription give status 1 (no messages yet); no messages and no
                // subscriptions give status 3 (nothing subscribed). For example, 2 subscriptions
                // and 0 messages give status 1. A failure code gives status -1 (retry) and a
                // toast.
                ArrayList<DeviceMessagePBInfoBean> messageBeans =
                        getAlertMessageContext().getListOfDeviceMessagePBInfoForProject(currProjectId);
                if (messageBeans != null) {
                    publicCloudMessageList = messageBeans;
                }
                if (e.param0 == 0) {
                    ArrayList<DeviceSubsInfoBean> deviceSubsInfoBeans =
                            getAlertMessageContext().getAllDeviceSubscriptionInfo();
                    if (deviceSubsInfoBeans != null && deviceSubsInfoBeans.size() > 0) {
                        if (publicCloudMessageList != null && publicCloudMessageList.size() > 0) {
                            updateViewWithStatus(2);
                        } else {
                            updateViewWithStatus(1);
                        }
                    } else {
                        if (publicCloudMessageList != null && publicCloudMessageList.size() > 0) {
                            updateViewWithStatus(2);
                        } else {
                            updateViewWithStatus(3);
                        }
                    }
                } else {
                    updateViewWithStatus(-1);
                    showToast(mVMSAppContext.getErrorMessage(e.param1));
                }
            }

        }
    };


    /**
     * Picks the first root project region as the current project, so an empty or null region list
     * leaves currProjectId null.
     */
    private void initData(){
        projectRegionList =
                mVMSAppContext.getDevContext().getRootProjectRegionList();
        if (projectRegionList != null && projectRegionList.size() > 0) {
            currProjectId = projectRegionList.get(0).getID();
        }
        ServiceMessageViewModel messageViewModel = new ViewModelProvider(getActivity()).get(ServiceMessageViewModel.class);
    }
    /**
     * Needs rootView already inflated. The title bar, recycler view and status holder are built
     * first because later steps and the lifecycle callbacks use them; pull-to-refresh is enabled
     * only in public-cloud mode.
     */
    private void initView(View rootView){
        initTitleBar();
        if (isPublicCloud){
            rootView.findViewById(R.id.msg_list_title_top_divider).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.msg_list_title_top_divider).setVisibility(View.VISIBLE);
        }
        initRecyclerView();
        initStatusView();

        RelativeLayout relativeLayout = rootView.findViewById(R.id.msg_list_sec_title);
        projectTitleLayout = rootView.findViewById(R.id.msg_root_rl);
        projectTitleLayout.setOnClickListener(this);
        projectNameTv = rootView.findViewById(R.id.msg_root_tv);

        // The project label is overwritten only when the tree root name is non-empty; otherwise it
        // keeps its layout text.
        if (!TextUtils.isEmpty(VmsUtils.getTreeRootName(currProjectId))) {
            projectNameTv.setText(VmsUtils.getTreeRootName(currProjectId));
        }

        editTv = rootView.findViewById(R.id.message_edit_tv);
        editTv.setOnClickListener(this);

        subscribeTv = rootView.findViewById(R.id.msg_subscribe_tv);
        subscribeTv.setOnClickListener(this);

        networkErrorLayout = (LinearLayout)
                rootView.findViewById(R.id.network_error_hint_linearlayout_id);
        networkErrorLayout.setVisibility(View.GONE);

        refreshLayout =
                (SmartRefreshLayout) rootView.findViewById(R.id.message_device_list_refresh_layout_id);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableRefresh(isPublicCloud);
        refreshLayout.setOnRefreshListener(this);

        MessageRefreshHeader refreshHeader =
                (MessageRefreshHeader) rootView.findViewById(R.id.message_list_header_id);

        // The subscription entry appears only when AppConfigIsLoginCloud() returns a positive
        // value.
        if (mVMSAppContext.AppConfigIsLoginCloud() > 0) {
            subscribeTv.setVisibility(View.VISIBLE);
        } else {
            subscribeTv.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the fragment with an empty arguments bundle; all state comes from the app context at
     * creation time.
     */
    public static MessageAlarmFragment newInstance() {
        Bundle args = new Bundle();
        MessageAlarmFragment fragment = new MessageAlarmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the retry icon; showStatus(1) hides the retry views before the reload decides
     * the final status.
     */
    private void reloadMessages() {
        statusViewHolder.showStatus(1);
        loadMessages(currProjectId);
    }


    /**
     * Hides the host activity's title bar in favour of the fragment's own, which is hidden as well
     * in public-cloud mode. The left and right buttons are routed to onClick, and updateTitleBar
     * later hides them.
     */
    public void initTitleBar() {
        ((BaseActivity) getActivity()).getTitleBar().setVisibility(View.GONE);
        titleBarHolder =
                new TitleBarHolder(rootView.findViewById(R.id.message_list_title_layout_id));
        if (isPublicCloud){
            titleBarHolder.setTitleBarVisibility(View.GONE);
        }
        ViewUtils.setOnClickListener(this,
                titleBarHolder.getLeftButton(),
                titleBarHolder.getRightButton());
    }

    /**
     * Starts event delivery to appEventHandler; it stays registered until onDestroy, so results of
     * requests made in this window reach the handler.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("TAG_MessageFragment", "onActivityCreated");
        if (mVMSAppContext == null) {
            Logger.error("TAG_MessageFragment", "onActivityCreated(): mVMSAppContext is null !!!");
        }
        mVMSAppContext.registerEventListener(appEventHandler);
    }

    /**
     * Request 520 returns the project chosen in the project switcher under the extra
     * "message_fragment_selected_project_id". The fragment shows the loading state, switches the
     * alert message context to that project (a negative return is only logged), and reloads.
     * Requests 526 and 527 just reload on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TAG_MessageFragment", "onActivityResult(): requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 520) {
            // 切换项目
            if (resultCode == Activity.RESULT_OK) {
                currProjectId = data.getStringExtra("message_fragment_selected_project_id");
                Logger.debug("TAG_MessageFragment", "onActivityResult: mCurrSelectedProjID: " + currProjectId);
                statusViewHolder.showStatus(0);
                int ret = getAlertMessageContext().changeProjectTo(currProjectId);
                if (ret < 0) {
                    Logger.warn("TAG_MessageFragment", " onActivityResult() changeProjectTo(mCurrSelectedProjID) returned " + ret);
                }
                loadMessages(currProjectId);
            }
        } else if (requestCode == 526 || requestCode == 527) {
            if (resultCode == Activity.RESULT_OK) {
                loadMessages(currProjectId);
            }
        }
    }

    /**
     * Handles the retry icon, both long-press menu entries and the header entries; other ids fall
     * through to the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_list_retry_hint_iv_id:
                // 重新加载
                reloadMessages();
                break;
            // Toggles read state for the selected device. With unread messages, for example 3, an
            // async mark-read request is sent and loading stays shown until the event arrives.
            // With none, only the latest message id is marked unread, and only if it is positive.
            case R.id.message_dialog_mark_item_textview_id:
                if (selectedDeviceId != null) {
                    Logger.info("TAG_MessageFragment", "mMenuPopupWindow Clicked !  currSelectedDevID = " + selectedDeviceId);
                    String currSelectedDevID = selectedDeviceId;
                    long unReadNum = messageAdapter.getUnreadCount(currSelectedDevID);
                    if (unReadNum > 0) {
                        showLoading("");
                        ArrayList<String> list = new ArrayList<>();
                        list.add(currSelectedDevID);
                        markReadRequestId = getAlertMessageContext().reqSetMessageReadForDevices(currProjectId, list);
                    } else {
                        ArrayList<Long> list = new ArrayList<>();
                        long msgId = messageAdapter.getLatestMsgId(currSelectedDevID);
                        if (msgId > 0) {
                            list.add(msgId);
                            getAlertMessageContext().markAsUnreadForMessages(currProjectId, list);
                            // While the menu is still open this call returns early; the reload
                            // actually happens when the dismiss below runs the menu's dismiss
                            // listener.
                            loadMessages(currProjectId);
                        }
                    }
                }
                actionPopupWindow.dismiss();
                break;


            case R.id.message_dialog_delete_item_textview_id:
                if (selectedDeviceId != null) {
                    Logger.info("TAG_MessageFragment", "mMenuPopupWindow Clicked !  currSelectedDevID = " + selectedDeviceId);
                    // The id is copied because dismissing the menu right after this clears
                    // selectedDeviceId before the user answers the dialog.
                    String finalCurrSelectedDevID = selectedDeviceId;
                    // Button 1 is cancel and button 2 is delete. Only index 2 sends the delete
                    // request, whose result arrives through deleteRequestId; the dialog closes for
                    // any choice.
                    TipsDialog.newInstance("删除此设备的所有消息，此操作不能撤销。",
                                    null, true, false)
                            .setButtonText(1,
                                    getString(R.string.common_cancel))
                            .setButton(2,
                                    getString(R.string.common_delete),
                                    R.color.account_text_red)
                            .setSelectListener(new TipsDialog.SelectListener() {
                                @Override
                                public void onSelect(int selectIndex, TipsDialog dialog) {
                                    if (selectIndex != 1) {
                                        if (selectIndex == 2) {
                                            ArrayList<String> list = new ArrayList<>();
                                            list.add(finalCurrSelectedDevID);
                                            deleteRequestId = getAlertMessageContext().requireDeleteMessagesForDevices(currProjectId, list);
                                            showLoading("");
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }).show(getActivity().getSupportFragmentManager(), "TAG_MessageFragment");
                }
                actionPopupWindow.dismiss();
                break;

            // Opens the edit screen for the current project.
            case R.id.message_edit_tv:
                // 编辑界面
                MessageAlarmEditActivity.startEditActivity(this, currProjectId);
                break;

            // Opens the project switcher, which reports back through request code 520 in
            // onActivityResult.
            case R.id.msg_root_rl:
                // 切换项目
                MessageChangeProjectActivity
                        .startFromFragment(this, currProjectId);
                break;

            // Ignored during the pull-to-refresh window so the subscription screen does not open
            // mid-refresh.
            case R.id.msg_subscribe_tv:
                if (isRefreshing) {
                    return;
                }
                // 消息订阅
                MessageSubscriptionBatchManagerActivity.Launcher.start(currProjectId, this);
                break;

            default:
                break;
        }
    }

    /**
     * Runs before onCreateView, so isPublicCloud and the adapter exist when the views are built.
     * On first creation both list fields are still null, and the adapter gets real data later
     * through setData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMenuShowing = false;
        selectedDeviceId = null;

        isPublicCloud = mVMSAppContext.isPublicCloudLogin();
        Logger.debug("TAG_MessageFragment", "onCreate() mCurrSelectedID: " + currProjectId + ", isPublicCloudLogin: " + isPublicCloud);
        if (isPublicCloud){
            messageAdapter = new MessageListModeAdapter(getActivity(), publicCloudMessageList, new DeviceMessageListener());
        } else {
            messageAdapter = new MessageListModeAdapter(getActivity(), messageList, new DeviceMessageListener());
        }
    }

    /**
     * initData must run before initView because initView reads currProjectId to label the project
     * header.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_alarm_message, container, false);
        initData();
        initView(rootView);
        return rootView;
    }

    /**
     * Pairs with the registration in onActivityCreated; after this no request results are
     * delivered to the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mVMSAppContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        Logger.debug("TAG_MessageFragment", "onMyPause() called !");
    }

    /**
     * When the host activity was opened from a push notification, the project is reset to the
     * first root region and the flag is cleared, so later resumes keep the user's choice. Every
     * resume then refreshes the title bar, tests the server, and either loads messages or shows
     * the no-project panel.
     */
    @Override
    protected void onMyResume() {
        super.onMyResume();
        Intent intent = getActivity().getIntent();
        boolean isStartedFromPush = intent.getBooleanExtra("is_from_push_click", false);
        if (isStartedFromPush) {
            projectRegionList =
                    mVMSAppContext
                            .getDevContext()
                            .getRootProjectRegionList();
            if (projectRegionList != null && projectRegionList.size() > 0) {
                currProjectId = projectRegionList.get(0).getID();
                Logger.info("TAG_MessageFragment", "onMyResume() from PushClick: mCurrSelectedProjID: " + currProjectId);
            }
            intent.putExtra("is_from_push_click", false);
        }

        updateTitleBar();
        checkServerConnection();
        if (currProjectId != null && !currProjectId.isEmpty()) {
            loadMessages(currProjectId);
        } else {
            statusViewHolder.showStatus(4);
        }

        if (!TextUtils.isEmpty(VmsUtils.getTreeRootName(currProjectId))) {
            projectNameTv.setText(VmsUtils.getTreeRootName(currProjectId));
        }
        Logger.debug("TAG_MessageFragment", "onMyResume() called !");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("TAG_MessageFragment", "onStart() called !");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("TAG_MessageFragment", "onStop() called !");
    }

    /**
     * Lets callers outside the fragment show or hide the network error banner directly.
     */
    public void setNetErrorViewVisibility(int visibility) {
        networkErrorLayout.setVisibility(visibility);
    }

    /**
     * Public reload entry with the same empty-project rule as onMyResume: no project shows status
     * 4 instead of loading.
     */
    public void updateMessageList() {
        if (currProjectId != null && !currProjectId.isEmpty()) {
            loadMessages(currProjectId);
            Logger.warn("TAG_MessageFragment", "updateMessageList() is called !");
        } else {
            statusViewHolder.showStatus(4);
        }
    }

    /**
     * Keeps the host title bar hidden and leaves only the centre title on the fragment's own bar;
     * in public-cloud mode the whole bar stays hidden.
     */
    @Override
    protected void updateTitleBar() {
        ((BaseActivity) getActivity()).getTitleBar().setVisibility(View.GONE);
        if (isPublicCloud){
            titleBarHolder.setTitleBarVisibility(View.GONE);
        }
        titleBarHolder.getLeftButton().setVisibility(View.GONE);
        titleBarHolder.getRightButton().setVisibility(View.GONE);
        titleBarHolder.getCenterTitle().setText(R.string.message_fragment_title);
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Server mode only. With no active or available network the banner is shown at once and
     * nothing is sent. Otherwise the configured address and port are tested asynchronously and the
     * result arrives under testServerRequestId; with no server config nothing happens.
     */
    private void checkServerConnection() {
        if (mVMSAppContext.isPublicCloudLogin()) {
            return;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        getActivity()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null && ni.isAvailable()) {
            Logger.info("TAG_MessageFragment", "checkServerConection()  Network is available");

            ServerConfig serverConfig = mVMSAppContext.appGetServerConfig();
            if (serverConfig != null) {
                String ip = serverConfig.getAddress();
                int port = serverConfig.getPort();
                Logger.info("TAG_MessageFragment", "MessageFragment:: checkServerConection(),  ServerConfiguration: ip: " + ip + ", port: " + port);

                testServerRequestId = mVMSAppContext.appTestServer(ip, port);
            }
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the retry icon to onClick, which calls reloadMessages.
     */
    public void initStatusView() {
        statusViewHolder = new StatusViewHolder(
                rootView.findViewById(R.id.message_list_on_get_messages_linearlayout_id));
        ViewUtils.setOnClickListener(this, statusViewHolder.getRetryView());
    }

    /**
     * Turning off change animations on the default SimpleItemAnimator stops changed rows from
     * cross-fading when the adapter refreshes them.
     */
    public void initRecyclerView() {

        recyclerLayout = rootView.findViewById(R.id.message_list_recyclerview_linearlayout_id);
        recyclerView = rootView.findViewById(R.id.message_list_recycler_view_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        androidx.recyclerview.widget.SimpleItemAnimator itemAnimator = (androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

    }


    /**
     * Maps view states: -1 load failed, 0 loading, 1 no messages, 2 show list, 3 no subscribed
     * devices. Every state except 2 shows the status panel and hides the list. State 2 hides the
     * panel and rebinds the adapter with the current mode's list. The no-project state 4 is shown
     * through statusViewHolder directly, not here.
     */
    private void updateViewWithStatus(int iStatus) {
        switch (iStatus) {
            case -1:    // 加载失败
                statusViewHolder.setHintVisible(true);
                recyclerView.setVisibility(View.GONE);
                statusViewHolder.showStatus(-1);
                break;

            case 0:     // 正在加载
                statusViewHolder.setHintVisible(true);
                recyclerView.setVisibility(View.GONE);
                statusViewHolder.showStatus(0);
                break;

            case 1:     // 无消息
                statusViewHolder.setHintVisible(true);
                recyclerView.setVisibility(View.GONE);
                statusViewHolder.showStatus(1);
                break;

            case 2:     // 显示消息
                statusViewHolder.showStatus(2);
                statusViewHolder.setHintVisible(false);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerLayout.setVisibility(View.VISIBLE);
                if (isPublicCloud){
                    messageAdapter.setData(publicCloudMessageList);
                    recyclerView.setAdapter(messageAdapter);
                } else {
                    messageAdapter.setData(messageList);
                    recyclerView.setAdapter(messageAdapter);
                }

                break;
            case 3:

                statusViewHolder.setHintVisible(true);
                recyclerView.setVisibility(View.GONE);
                statusViewHolder.showStatus(3);
                break;

            default:
                Logger.warn("TAG_MessageFragment", "updateViewWithStatus() iStatus: " + iStatus + "  should not get here !");
                break;
        }
    }

    /**
     * Reads the project's messages synchronously and refreshes the host's unread badge, which
     * requires the host to be MainActivity. In public-cloud mode an empty read shows loading and
     * asks for subscription info, leaving the final state to appEventHandler. In server mode, null
     * or empty data shows status 1 and any rows show status 2. For example, a public read of 0
     * beans followed by a success event with 1 subscription ends in status 1.
     */
    private void loadMessages(String projectID) {
        // 判断菜单是否显示
        if (isMenuShowing) {
            return;
        }
        ArrayList<DeviceMessageInfoBean> messageBeans = null;
        ArrayList<DeviceMessagePBInfoBean> publicBeans = null;

        // No project means no messages can be read, so the empty state is shown without querying
        // the context.
        if (projectID == null || projectID.isEmpty()) {
            updateViewWithStatus(1);
            return;
        }

        if (isPublicCloud){
            publicBeans = getAlertMessageContext().getListOfDeviceMessagePBInfoForProject(projectID);
        } else {
            messageBeans = getAlertMessageContext().getListOfDeviceMessageInfoForProject(projectID);
        }

        ((MainActivity) getActivity()).updateMessageBadge();

        if (isPublicCloud){
            if (publicCloudMessageList != null) {
                publicCloudMessageList.clear();
            }
            if (publicBeans == null || publicBeans.isEmpty()) {
                updateViewWithStatus(0);
                subscriptionRequestId = mVMSAppContext.getAlertMessageContext().requireToGetAllDeviceSubscriptionInfo();
                return;
            } else {
                publicCloudMessageList = publicBeans;
                if (publicCloudMessageList.size() <= 0){
                    updateViewWithStatus(1);
                } else {
                    updateViewWithStatus(2);
                }
            }
        } else {
            if (messageBeans == null) {
                getAlertMessageContext().isMessagePullingStarted();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewWithStatus(1);
                    }
                });
            } else if (messageBeans.size() <= 0) {
                updateViewWithStatus(1);
            } else {
                messageList = messageBeans;
                updateViewWithStatus(2);
            }
        }
    }

    /**
     * Only reachable in public-cloud mode, where refresh is enabled. It asks the alert context to
     * pull all messages, then closes the refresh header after 2500 ms whatever the outcome,
     * passing false as the success flag, and clears isRefreshing.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 下拉刷新
        isRefreshing = true;
        mVMSAppContext.getAlertMessageContext().pullDownToRefreshAllMessages();
        Logger.debug("TAG_MessageFragment", "onRefresh(int refreshType, @NonNull RefreshLayout refreshLayout) called !");
        this.refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageAlarmFragment.this.refreshLayout.finishRefresh(false);
                isRefreshing = false;
            }
        }, 2500);
    }

    /**
     * Holds the status panel views. Each showStatus case sets every sub-view explicitly, so only
     * the views for the chosen state remain visible, and the edit entry is enabled only for state
     * 2.
     */
    class StatusViewHolder {
        private View container;
        private View separateView;
        private View hintView;
        private RoundProgressBar loadingProgressBar;
        private View retryIcon;
        private View retryText;
        private View noMessagesIcon;
        private View noMessagesText;
        private View noSubscribedIcon;
        private View noSubscribedText;
        private View noProjectLayout;
        private View noProjectIcon;

        public StatusViewHolder(@NonNull View container) {
            this.container = container;
            this.separateView = container.findViewById(R.id.separate_view_linearlayout_id);
            this.hintView = container.findViewById(R.id.hint_view_linearlayout_id);
            this.loadingProgressBar = container.findViewById(R.id.message_list_loading_round_progress_bar_id);
            this.retryIcon = container.findViewById(R.id.message_list_retry_hint_iv_id);
            this.retryText = container.findViewById(R.id.message_list_retry_hint_tv_id);
            this.noMessagesIcon = container.findViewById(R.id.no_messages_now_iv_id);
            this.noMessagesText = container.findViewById(R.id.no_messages_now_tv_id);
            this.noSubscribedIcon = container.findViewById(R.id.no_device_subscried_messages_iv_id);
            this.noSubscribedText = container.findViewById(R.id.no_device_subscried_messages_tv_id);
            this.noProjectLayout = container.findViewById(R.id.no_select_project_messages_layout);
            this.noProjectIcon = container.findViewById(R.id.no_select_project_messages_iv_id);
        }

        /**
         * Posted so the measured heights exist when it runs. It puts the icon's centre at 38.2% of
         * the panel height: a 1000 px panel with a 200 px icon gives a top margin of 382 - 100 =
         * 282 px. It applies only when the icon sits in a ConstraintLayout.
         */
        private void adjustNoProjectLayoutMargin() {
            noProjectLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = noProjectIcon.getLayoutParams();
                    if (lp instanceof ConstraintLayout.LayoutParams) {
                        ((ConstraintLayout.LayoutParams) lp).topMargin = (int) (noProjectLayout.getMeasuredHeight() * 0.382f
                                - noProjectIcon.getMeasuredHeight() * 0.5f);
                        noProjectIcon.setLayoutParams(lp);
                        noProjectLayout.requestLayout();
                    }
                }
            });
        }

        /**
         * Shows or hides the whole status container; state 2 hides it so the list fills the space.
         */
        public void setHintVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            container.setVisibility(visibility);
        }

        public View getRetryView() {
            return retryIcon;
        }

        /**
         * Codes match updateViewWithStatus plus 4 for no project; an unknown code leaves every
         * view as it was.
         */
        public void showStatus(int status) {
            switch (status) {
                case 0:     // 加载中
                    noMessagesIcon.setVisibility(View.GONE);
                    noMessagesText.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.GONE);
                    noSubscribedText.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    separateView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    noProjectLayout.setVisibility(View.GONE);
                    editTv.setEnabled(false);
                    break;
                case 1:     // 无消息
                    separateView.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.GONE);
                    noSubscribedText.setVisibility(View.GONE);

                    noMessagesIcon.setVisibility(View.VISIBLE);
                    noMessagesText.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    noProjectLayout.setVisibility(View.GONE);
                    editTv.setEnabled(false);
                    break;
                case 2:
                    noMessagesIcon.setVisibility(View.GONE);
                    noMessagesText.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    separateView.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.GONE);
                    noSubscribedText.setVisibility(View.GONE);
                    noProjectLayout.setVisibility(View.GONE);
                    editTv.setEnabled(true);
                    break;

                case 3:
                    noMessagesIcon.setVisibility(View.GONE);
                    noMessagesText.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    separateView.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.VISIBLE);
                    noSubscribedText.setVisibility(View.VISIBLE);
                    noProjectLayout.setVisibility(View.GONE);
                    editTv.setEnabled(false);
                    break;

                case -1:    // 加载失败，重试
                    loadingProgressBar.setVisibility(View.GONE);
                    noMessagesIcon.setVisibility(View.GONE);
                    noMessagesText.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.GONE);
                    noSubscribedText.setVisibility(View.GONE);
                    separateView.setVisibility(View.VISIBLE);
                    retryIcon.setVisibility(View.VISIBLE);
                    retryText.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    noProjectLayout.setVisibility(View.GONE);
                    editTv.setEnabled(false);
                    break;
                case 4:
                    // 不存在项目
                    noMessagesIcon.setVisibility(View.GONE);
                    noMessagesText.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.GONE);
                    separateView.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    retryText.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    noSubscribedIcon.setVisibility(View.GONE);
                    noSubscribedText.setVisibility(View.GONE);
                    adjustNoProjectLayoutMargin();
                    noProjectLayout.setVisibility(View.VISIBLE);
                    editTv.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives adapter item callbacks: touch position, tap to open a device's messages, and long
     * press for the action menu.
     */
    private class DeviceMessageListener implements MessageViewHolder.MessageItemListener {

        @Override
        public void onItemLongClicked(View v, int position, @NonNull BaseDeviceMessageInfoBean itemBean) {
            Logger.debug("TAG_MessageFragment", "ViewMode:: onItemLongClicked():\n"
                    + " deviceId: " + itemBean.getDeviceID()
                    + "\n position: " + position
                    + "\n viewClicked: " + v.toString());

            View content = LayoutInflater.from(getActivity())
                    .inflate(R.layout.message_list_item_operations_menu, null);
            itemRootLayout = v.findViewById(R.id.msg_list_view_mode_root_linearlayout_id);
            TextView openCloseDeviceMessages =
                    content.findViewById(R.id.message_dialog_mark_item_textview_id);
            TextView deleteCurrDeviceMessages =
                    content.findViewById(R.id.message_dialog_delete_item_textview_id);
            long readNumber = itemBean.getUnreadMsgCount();
            openCloseDeviceMessages.setText(
                    getResources().getString(readNumber > 0 ? R.string.message_marked_as_read : R.string.message_marked_as_unread));
            openCloseDeviceMessages.setOnClickListener(MessageAlarmFragment.this);
            deleteCurrDeviceMessages.setOnClickListener(MessageAlarmFragment.this);

            itemRootLayout.setBackgroundResource(R.color.common_item_press_background);
            Logger.debug("TAG_MessageFragment", "Pressed, mTouchX: " + touchX + ", mTouchY: " + touchY);
            actionPopupWindow =
                    new AnchoredPopupWindow(
                            getActivity(),
                            content,
                            itemRootLayout,
                            (int) touchX,
                            (int) touchY);
            isMenuShowing = true;
            selectedDeviceId = itemBean.getDeviceID();
            actionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 设置item 背景
                    itemRootLayout.setBackgroundResource(R.color.white);
                    isMenuShowing = false;
                    selectedDeviceId = null;
                    loadMessages(currProjectId);
                }
            });
        }

        @Override
        public void onMessageItemClicked(View v, int position, @NonNull BaseDeviceMessageInfoBean item) {
            Logger.debug("TAG_MessageFragment", "ViewMode:: onMsgTimeCountClicked():\n"
                    + " deviceId: " + item.getDeviceID()
                    + "\n position: " + position
                    + "\n viewClicked: " + v.toString());
            BaseAlertMessage lastestMessageBeanForList = item.getLastestMessage();
            String deviceName = lastestMessageBeanForList.getDeviceName();
            int msgType = lastestMessageBeanForList.getMsgSourceType();
            MessageListOfDeviceActivity.start(
                    MessageAlarmFragment.this,
                    currProjectId,
                    deviceName,
                    item.getDeviceID(),
                    msgType);
        }

        @Override
        public void onMessageItemTouched(float fTouchX, float fTouchY) {
            touchX = fTouchX;
            touchY = fTouchY;
            Logger.debug("TAG_MessageFragment", " onMessageItemTouched(float fTouchX, float fTouchY) mTouchX: " + touchX + ", mTouchY: " + touchY);

        }

    }

    /**
     * Holds the fragment's own title bar views so title and button visibility can be set without
     * repeated lookups.
     */
    class TitleBarHolder {
        private View container;
        private TextView leftButton;
        private TextView centerTitle;
        private TextView rightButton;

        public TitleBarHolder(@NonNull View container) {
            this.container = container;
            this.leftButton =
                    container.findViewById(R.id.message_list_title_left_textview_btn_id);
            this.centerTitle =
                    container.findViewById(R.id.message_list_center_title_textview_id);
            this.rightButton =
                    container.findViewById(R.id.message_list_title_right_textview_btn_id);
        }

        public void setTitleBarVisibility(int titleVisibility) {
            container.setVisibility(titleVisibility);
        }

        public TextView getLeftButton() {
            return leftButton;
        }

        public TextView getRightButton() {
            return rightButton;
        }

        public TextView getCenterTitle() {
            return centerTitle;
        }
    }
}
