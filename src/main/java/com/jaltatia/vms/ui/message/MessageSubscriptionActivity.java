/*
 * Shows a project's devices for message subscriptions in two tabs (all devices and ordered
 * devices), with an inline search by device name. On create it registers an event handler and
 * requests the project's device list. When that list arrives it requests subscription info, and
 * once that reply comes (or either step takes its failure path) the handler builds the pager
 * fragments from the devices and subscription infos. The search icon switches to search mode,
 * reloads the devices and filters them into a RecyclerView on each text change, while the
 * `searching` flag keeps the handler from rebuilding the pager. Results from the project-change,
 * batch and manage screens reload both fragments.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.MessageViewPager;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.devicelist.SearchEdit;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageSubscriptionActivity extends BaseActivity {

    /**
     * Its field initializers call findViewById on the activity, so it may only be built after
     * setContentLayout; initSearch does this from initViews inside onCreate.
     */
    class SearchController {
        View searchRoot = findViewById(R.id.msg_sub_search_root);
        View searchLayout = findViewById(R.id.msg_sub_search_layout);
        SearchEdit searchEdit = findViewById(R.id.msg_sub_search_edit);
        TextView cancelSearchTv = findViewById(R.id.msg_sub_cancel_search_tv);
        View titleLine = findViewById(R.id.msg_sub_title_divider);
        TextView searchHintTv = findViewById(R.id.msg_sub_search_hint_tv);

        /**
         * Wires the search box. The IME search action only hides the keyboard, a reported state
         * change enters search mode, and text changes filter devices only while searchState is 1.
         */
        public SearchController() {
            searchEdit.getClearEditText().setHint(R.string.common_search);
            searchEdit.getLeftHintIv().setVisibility(View.VISIBLE);
            searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min);
            searchEdit.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
                @Override
                public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                    DisplayUtils.hideKeyboard((Context) MessageSubscriptionActivity.this);
                }
            });
            searchEdit.registerState(new TPCommonEditTextCombine.StateListener() {
                @Override
                public void onStateChanged(TPEditTextValidator.SanityCheckResult checkResult) {
                    // The icon switches to its active image before search mode 1 changes the page
                    // layout.
                    searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min_act);
                    setSearchMode(1);
                }
            },1);
            searchEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Text changes outside search mode are ignored; setSearchMode(0) clears the
                    // text before it sets searchState back to 0.
                    if (searchState == 1) {
                        // An empty query shows a blank hint and hides the list rather than listing
                        // every device.
                        if (s.length() == 0) {
                            searchHintTv.setText("");
                            searchHintTv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            // A non-empty query filters the loaded devices. For example, "cam"
                            // with no matching name shows the not-found text, and any match shows
                            // the result list.
                            List<VMSDevice> resultList = filterDevices(s.toString());
                            if (resultList.isEmpty()) {
                                searchHintTv.setText(R.string.search_device_not_found);
                                searchHintTv.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                searchHintTv.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                showSearchResults(resultList);
                            }
                        }
                    }
                }
            });
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);

        }

        /**
         * Enables or disables the edit field and the cancel text together.
         */
        public void setSearchEnabled(boolean enabled) {
            searchEdit.getClearEditText().setEnabled(enabled);
            cancelSearchTv.setEnabled(enabled);
        }

        /**
         * Mode 0 leaves search, 1 enters it and 3 only disables input; any other value hides the
         * search layout and changes nothing else.
         */
        public void setSearchMode(int newMode) {
            switch (newMode) {
                default:
                    searchLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    setSearchEnabled(false);
                    break;
                // Restores the normal page: clears and unfocuses the box, hides the keyboard,
                // shows the title, project row and included pager view again, and hides the search
                // area.
                case 0: {
                    searching = false;
                    setSearchEnabled(true);
                    searchEdit.setText("");
                    DisplayUtils.hideKeyboard(MessageSubscriptionActivity.this, searchEdit.getClearEditText());
                    searchEdit.getClearEditText().clearFocus();
                    cancelSearchTv.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    projectLayout.setVisibility(View.VISIBLE);
                    includeView.setVisibility(View.VISIBLE);
                    searchRoot.setVisibility(View.GONE);
                    searchState = 0;
                }
                break;
                // Setting searching to true stops the event handler from rebuilding the pager
                // while results are shown.
                case 1:
                    searching = true;
                    setSearchEnabled(true);
                    DisplayUtils.showKeyboard(MessageSubscriptionActivity.this, searchEdit.getClearEditText());
                    // The search layout gets a fixed 44dp height and 12dp side padding, both
                    // converted to pixels for this screen.
                    int widthPadding = DisplayUtils.dpToPx(12, MessageSubscriptionActivity.this);
                    int searchLayoutHeight = DisplayUtils.dpToPx(44, MessageSubscriptionActivity.this);
                    ViewGroup.LayoutParams pr = searchLayout.getLayoutParams();
                    pr.height = searchLayoutHeight;
                    searchLayout.setLayoutParams(pr);
                    searchLayout.setVisibility(View.VISIBLE);
                    // This looks up the same view id as searchLayout through rootView.
                    rootView.findViewById(R.id.msg_sub_search_layout).setPadding(widthPadding, 0, widthPadding, 0);
                    cancelSearchTv.setVisibility(View.VISIBLE);
                    searchRoot.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    projectLayout.setVisibility(View.GONE);
                    includeView.setVisibility(View.GONE);
                    searchState = 1;
                    break;
            }
        }
    }
    /**
     * Set in onCreate; used to register the event handler and to request subscription info.
     */
    protected VMSAppContext appContext;

    private View rootView;
    private ImageView backIv;
    private ImageView searchIv;
    private RelativeLayout titleLayout;
    private RelativeLayout batchManagementLayout;

    /**
     * Stays null until the device list is read; filterDevices returns no matches while it is null.
     */
    private ArrayList<VMSDevice> devices;
    /**
     * Stays null if the subscription request fails, and is passed to the fragments and the search
     * adapter as it is.
     */
    private ArrayList<DeviceSubscibeMessageBean> subscriptionInfos;

    private TabLayout tabLayout;
    private MessageViewPager viewPager;
    private MessageAllDeviceFragment allDeviceFragment;
    private MessageOrderedDeviceFragment orderedDeviceFragment;

    private List<Fragment> fragments;

    private String[] tabTitles;

    private RecyclerView recyclerView;

    private RelativeLayout projectLayout;
    private TextView projectNameTv;


    private String projectId;

    /**
     * The request ids are compared with event.id to route replies. A search tap overwrites
     * deviceListRequestId, so a reply to an earlier request no longer matches.
     */
    private int subscriptionRequestId;
    private int deviceListRequestId;
    private SearchController searchController;
    /**
     * `searching` only guards pager rebuilding; searchState drives text filtering and back
     * handling.
     */
    private boolean searching = false;
    private int searchState;
    private View includeView;


    /**
     * Handles a two-step chain: the device-list reply starts the subscription request, and the
     * subscription reply builds the pager.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == deviceListRequestId) {
                // A zero param0 takes the path that reads the loaded list; any other value
                // dismisses the loading dialog and builds the pager with the devices already held.
                if (event.param0 == 0) {
                    devices = getDeviceListContext().getDeviceListInProject(projectId);
                    if (devices != null) {
                        // The loading dialog stays up here until the subscription reply arrives.
                        subscriptionRequestId = appContext.getAlertMessageContext().requireToGetAllDeviceSubscriptionInfo();
                    } else {
                        // With no list to read, the chain stops and the pager is built over an
                        // empty device list.
                        dismissLoading3();

                        if (!searching) {
                            devices = new ArrayList<>();
                            initViewPager();
                        }
                    }
                } else {
                    dismissLoading3();

                    if (!searching)
                        initViewPager();
                }
            } else if (event.id == subscriptionRequestId) {
                // The loading dialog is always dismissed. On a non-zero param0, subscriptionInfos
                // keeps its previous value.
                dismissLoading3();
                if (event.param0 == 0) {
                    subscriptionInfos = getAlertMessageContext().getDeviceSubscriptionInfoForProject(projectId);
                    if (subscriptionInfos == null)
                        subscriptionInfos = new ArrayList<>();
                }

                if (!searching)
                initViewPager();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews and before SearchController look up views.
        setContentLayout(R.layout.activity_message_subscription);

        appContext = VMSApplication.instance.getAppContext();

        // The handler is registered before initData starts the request, so the reply can always be
        // delivered.
        appContext.registerEventListener(appEventHandler);

        // initData must run first, because initViews uses the fragments list and tabTitles that it
        // creates.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that late replies do not reach a destroyed activity.
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name after another screen returns, because onActivityResult may have
        // changed projectId.
        projectNameTv.setText(VmsUtils.getProjectName(projectId));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initData() {
        Intent intent = getIntent();
        // The project id comes from the launching intent and is used for every load and for the
        // result sent back.
        projectId = intent.getStringExtra("extra_project_id");

        tabTitles = new String[]{getResources().getString(R.string.message_sub_all_device_title),
                getResources().getString(R.string.message_sub_order_device_title)};
        fragments = new ArrayList<>();
        allDeviceFragment = MessageAllDeviceFragment.newInstance();
        orderedDeviceFragment = new MessageOrderedDeviceFragment();

        // Shows the loading dialog for the request chain; appEventHandler dismisses it.
        showLoading2(null);
        // The result is handled in appEventHandler, which calls initViewPager once the data is
        // in.
        deviceListRequestId = getDeviceListContext().reqLoadDeviceListInProject(projectId);
    }

    /**
     * Gives each fragment its own Bundle with the same project, devices and subscription infos.
     * The list is cleared first so that repeated calls do not add the fragments twice.
     */
    private void initViewPager() {

        Bundle bundle = new Bundle();
        bundle.putString("project_id", projectId);
        bundle.putParcelableArrayList("vmsDevice", devices);
        bundle.putParcelableArrayList("deviceMessageInfoBean", subscriptionInfos);
        allDeviceFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putString("project_id", projectId);
        bundle1.putParcelableArrayList("vmsDevice", devices);
        bundle1.putParcelableArrayList("deviceMessageInfoBean", subscriptionInfos);
        orderedDeviceFragment.setArguments(bundle1);

        fragments.clear();
        fragments.add(allDeviceFragment);
        fragments.add(orderedDeviceFragment);

        // A new adapter replaces the placeholder one set in initViews. The offscreen limit of 2
        // keeps both pages alive.
        MessagePagerAdapter messagePagerAdapter = new MessagePagerAdapter(getSupportFragmentManager()
                , fragments, tabTitles);
        viewPager.setAdapter(messagePagerAdapter);
        viewPager.setOffscreenPageLimit(2);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // applied again afterwards.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    private void initSearch() {
        searchController = new SearchController();
        // The cancel text is handed to ViewUtils with the activity; onClick handles its id.
        ViewUtils.setupViews(this, new View[]{searchController.cancelSearchTv});
    }

    /**
     * Replaces each of the two tabs with an inflated view showing its title, skipping any tab that
     * does not exist.
     */
    private void setupTabIcons() {
        if (tabLayout != null) {
            TabLayout.Tab tab0 = tabLayout.getTabAt(0);
            if (tab0 != null) {
                tab0.setCustomView(createTabView(this, tabTitles[0]));
            }

            TabLayout.Tab tab1 = tabLayout.getTabAt(1);
            if (tab1 != null) {
                tab1.setCustomView(createTabView(this, tabTitles[1]));
            }

        }
    }

    public View createTabView(Context context, String title) {
        // Inflated with no parent, so the layout params of the XML root are not applied.
        View tabView = LayoutInflater.from(context).inflate(R.layout.view_tab_item, null);
        TextView tv_title = tabView.findViewById(R.id.tab_text_left);
        tv_title.setText(title);
        return tabView;
    }

    private void initViews() {
        // The activity's own title bar is hidden because the layout has its own title row.
        getTitleBar().setVisibility(View.GONE);
        rootView = findViewById(R.id.msg_sub_root);

        titleLayout = findViewById(R.id.msg_sub_title_layout_id);
        includeView = findViewById(R.id.msg_sub_include);

        recyclerView = findViewById(R.id.msg_sub_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        titleLayout = findViewById(R.id.msg_sub_title_layout_id);

        searchIv = findViewById(R.id.msg_sub_search_iv);
        searchIv.setOnClickListener(this);


        backIv = findViewById(R.id.msg_sub_back_iv);
        backIv.setOnClickListener(this);

        batchManagementLayout = findViewById(R.id.msg_sub_batch_management_relative_layout_id);
        batchManagementLayout.setOnClickListener(this);

        projectLayout = findViewById(R.id.msg_sub_root_rl);
        projectLayout.setOnClickListener(this);

        projectNameTv = findViewById(R.id.msg_sub_root_tv);
        projectNameTv.setText(VmsUtils.getProjectName(projectId));


        tabLayout = findViewById(R.id.msg_sub_tab);
        viewPager = findViewById(R.id.msg_sub_vp);

        // Attaches an adapter over the still-empty fragments list so the tabs exist before the
        // data arrives; initViewPager replaces it.
        MessagePagerAdapter messagePagerAdapter = new MessagePagerAdapter(getSupportFragmentManager()
                , fragments, tabTitles);
        viewPager.setAdapter(messagePagerAdapter);
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // Search is set up last, after the views it toggles have been found.
        initSearch();
    }

    /**
     * Returns the current project id to the caller; both the back button and the back key set it.
     */
    private void setProjectResult() {
        Intent intent = new Intent();
        intent.putExtra("message_fragment_selected_project_id", projectId);
        setResult(RESULT_OK, intent);
    }


    /**
     * Matches by case-insensitive substring using English lowercasing, so results do not depend on
     * the device locale. For example, "CAM" matches "Front camera".
     */
    private List<VMSDevice> filterDevices(String filter) {
        List<VMSDevice> filteredDevice = new ArrayList<>();
        if (devices == null)
            return filteredDevice;
        for (VMSDevice device : devices) {
            if (device.getName().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) {
                filteredDevice.add(device);
            }
        }
        return filteredDevice;
    }

    /**
     * In search mode this leaves search and returns true, so the back press is consumed; otherwise
     * it returns false.
     */
    public boolean getOrCreateLoadingDialog() {

        switch (searchState) {
            case 1:
                searchController.setSearchMode(0);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Project-change result: both fragments reload only if the chosen project differs from
            // the current one.
            case 520: {
                if (resultCode == RESULT_OK) {
                    String projectId = data.getStringExtra("message_fragment_selected_project_id");
                    if (!projectId.equals(this.projectId)) {
                        allDeviceFragment.reloadProject(projectId);
                        orderedDeviceFragment.reloadForProject(projectId);
                    }
                    // The id is stored even when unchanged; onResume then shows its name.
                    this.projectId = projectId;
                    Logger.logDebug("MessageSubscriptionActivity", "onActivityResult: mCurrSelectedProjID: " + this.projectId);
                }
                return;
            }
            // Batch, manage and search-result screens return with these codes, and 525 is the code
            // used by showSearchResults; an OK result reloads both fragments for the current
            // project.
            case 524:
            case 523:
            case 525: {
                if (resultCode == RESULT_OK) {
                    allDeviceFragment.reloadProject(projectId);
                    orderedDeviceFragment.reloadForProject(projectId);
                }
                return;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before the search check, so it is already in place even when the press
        // only exits search.
        setProjectResult();
        if (getOrCreateLoadingDialog())
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_sub_back_iv: {
                setProjectResult();
                finish();
                break;
            }
            case R.id.msg_sub_cancel_search_tv: {
                searchController.setSearchMode(0);
                break;
            }

            case R.id.msg_sub_batch_management_relative_layout_id: {
                MessageBatchManageActivity.start(MessageSubscriptionActivity.this, projectId);
                break;
            }
            case R.id.msg_sub_root_rl: {
                MessageChangeProjectActivity.startFromActivity(MessageSubscriptionActivity.this, projectId);
                break;
            }
            case R.id.msg_sub_search_iv:
                // Entering search also reloads the device list for filtering. Because `searching`
                // is now true, the reply does not rebuild the pager.
                searchController.setSearchMode(1);
                showLoading2("");
                deviceListRequestId = getDeviceListContext().reqLoadDeviceListInProject(projectId);
                break;
        }
    }

    /**
     * Builds a new adapter for each text change, sharing subscriptionInfos. Tapping a device opens
     * its manage screen with request code 525.
     */
    private void showSearchResults(List<VMSDevice> resultList) {
        MessageAllDeviceAdapter searchAdapter = new MessageAllDeviceAdapter(
                this, resultList, subscriptionInfos,
                new MessageSubCenterAdapter.SubCenterDeviceViewHolder.DeviceClickListener() {
                    @Override
                    public void onDeviceClick(View v, int position, VMSDevice vmsDevice) {
                        MessageSubscriptionManageActivity.startWithIds(MessageSubscriptionActivity.this,
                                projectId, vmsDevice.getID(), vmsDevice.getName(), vmsDevice.getDeviceType(),
                                525);

                    }
                });
        recyclerView.setAdapter(searchAdapter);
    }

}
