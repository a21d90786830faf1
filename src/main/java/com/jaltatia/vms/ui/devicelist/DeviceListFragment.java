/*
 * Drives a device list screen from a single integer loading state held in DeviceListViewModel.
 * Every change goes through setState, is observed in initData, and is rendered by showState, which
 * sets the tab bar, search bar, refresh layout, mask and list, then updates the hint, title and
 * search-bar holders and tries the one-time guides. Startup reads the project id from
 * MainActivity, queries the user menu and loads the selected region; the device-list and region
 * observers then move the state on. Filter mode and list/card mode also live in the view model,
 * and changing either re-renders the list through state 0. The add button fires two parallel
 * requests, server list and remaining points, whose combined results decide whether the add screen
 * opens.
 */
package com.jaltatia.vms.ui.devicelist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.bean.DeviceAccessServerConfig;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VideoConfigureBean;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.ui.main.MainActivityFragment;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as click listener for the title, search, hint and filter views, as the refresh
 * listener of the list header, and as the camera permission callback target.
 */
public class DeviceListFragment extends MainActivityFragment implements View.OnClickListener, DeviceListHeader.DeviceListRefreshListener, PermissionUtils.PermissionListener {

    public static final String TAG = DeviceListFragment.class.getSimpleName();
    /**
     * Horizontal offset in pixels passed to showAsDropDown when the region guide is placed under
     * the title bar.
     */
    private static final int REGION_GUIDE_MARGIN = 20; // 20pix
    /**
     * Holds every piece of screen state read here: loading state, filter mode, sort order used as
     * list/card mode, device list, region and project id. It is created in onCreate, so it exists
     * before onCreateView calls into it.
     */
    private DeviceListViewModel mDeviceListViewModel;
    private DeviceListHeader mDeviceListHeader;
    private SearchBarHolder mSearchBar;
    private TitleBarHolder mTitleBar;
    private HintViewHolder mHintView;
    private TextView mSearchHintTv;
    private View mDeviceListMaskView;
    private RecyclerView mDeviceListView;
    private View mRootView;
    private View mSearchAndDeviceView;
    private SmartRefreshLayout mRefreshLayout;
    private AdapterExtraViewProvider mFooterViewProducer;
    private DeviceListDivider mCardModeItemDecoration;
    private DeviceListAdapter2 mDeviceListAdapter;
    private DeviceCardAdapter mDeviceCardAdapter;
    /**
     * Whichever of the two adapters is attached to the RecyclerView; showDeviceList compares it by
     * identity against both to decide between reusing it and building a new one.
     */
    private DeviceListAdapter mCurrentAdapter;
    /**
     * Reused output buffer of filterDeviceList: each call clears and refills this same list, and
     * HintViewHolder reads its size in state 0 to tell whether the active filter matched nothing.
     */
    private List<VMSDevice> mFilterDeviceList = new ArrayList<>();

    public static DeviceListFragment newInstance() {
        Bundle bundle = new Bundle();
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model and its observers are set up here, before onCreateView, because
        // onCreateView already writes the project and region ids into the view model.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_devicelist, container, false);
        // Builds the holders and views that showState writes to; mRootView is assigned first
        // because the holders look their views up through it.
        initView(mRootView);

        String projectid = ((MainActivity)getActivity()).getProjectId();
        // The project id is stored in the view model as its user name; device detail and preview
        // later read it back through getUserName.
        mDeviceListViewModel.setUserName(projectid);

        //写入ProjectID至Sdk
        PreviewProducer.getInstance().setProjectID(projectid);

        // With no project selected, state 4 shows the no-project hint and the project picker is
        // opened; nothing is loaded until a project comes back.
        if (TextUtils.isEmpty(projectid)) {
            //空
            setState(4);
            DeviceListSelectProjectActivity.Launcher.launchForResultWithLoad(this, mDeviceListViewModel.getRegionId(), ((MainActivity)getActivity()).isLoadProject());
        } else {
            String regionPath = getAccountContext().getCurrentRegionPath();
            // The region path is comma-separated and its last entry becomes the region id; for
            // example "r1,r2,r7" gives "r7".
            String[] regions = regionPath.split(",");
            mSelectRegionID = regions[regions.length - 1];
            mDeviceListViewModel.setRegionId(mSelectRegionID);
            // Passing false makes loadSingleRegion refresh the region with requestUpdateRegion
            // instead of loading its node tree.
            queryUserMenu(false);
        }
        return mRootView;
    }

    /**
     * Shows the loading state, then fetches the user's menu; only on success does it go on to the
     * region load, handing isLoad through to choose node-tree load (true) or region update
     * (false). Failure shows state 7, whose reload icon calls this again with false. The observer
     * is bound to the view lifecycle, so a response arriving after the view is gone is not
     * delivered.
     */
    public void queryUserMenu(final boolean isLoad) {
        setState(2);
        mDeviceListViewModel.requestUserMenuList().observe(getViewLifecycleOwner(), new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent appEvent) {
                if (appEvent.isSuccess()) {
                    // The add-device icon becomes visible only when the view model reports device
                    // management support; showRightIcon never hides it again.
                    mTitleBar.showRightIcon(mDeviceListViewModel.isDeviceManagerSupported());
                    loadSingleRegion(isLoad);
                } else {
                    setState(7);
                    showToast(appEvent.getErrorMsg());
                }
            }
        });
    }

    /**
     * Order matters: the title and search holders must exist before the hint holder and list
     * setup, and HintViewHolder posts a layout adjustment on mRootView.
     */
    private void initView(View view) {
        adjustRootViewPosition(view);
        initTitleBar();
        initSearchBar();
        mHintView = new HintViewHolder(view.findViewById(R.id.device_list_hint_view));
        mRefreshLayout = view.findViewById(R.id.device_list_refresh_layout);
        mRefreshLayout.setEnableFooterTranslationContent(true);
        mDeviceListHeader = view.findViewById(R.id.device_list_header);
        mDeviceListHeader.setDeviceListRefreshListener(this);
        mDeviceListMaskView = view.findViewById(R.id.device_list_mask);
        mDeviceListView = view.findViewById(R.id.device_list_recycler_view);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSearchHintTv = view.findViewById(R.id.device_list_search_hint_tv);
        // The grid divider is built once; showDeviceList adds it only for card mode and removes it
        // when the list adapter is installed.
        mCardModeItemDecoration = new DeviceListDivider(getResources().getDrawable(R.drawable.shape_divider_devicelist_grid));
        // Footer producer given to both adapters: a blank full-width row 70dp tall, leaving space
        // under the last device; it has nothing to bind.
        mFooterViewProducer = new AdapterExtraViewProvider() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                LinearLayout emptyView = new LinearLayout(parent.getContext());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(70, parent.getContext())));
                return new AdapterExtraViewProvider.ExtraViewHolder(emptyView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder) {
            }
        };
    }

    /**
     * Registers observers bound to the fragment's own lifecycle rather than the view's. The
     * loading-state observer is the only caller of showState, so every setState ends in a full
     * re-render; the remaining observers turn data changes into new states or hand data on.
     */
    private void initData() {
        mDeviceListViewModel = getViewModelProvider().get(DeviceListViewModel.class);
        mDeviceListViewModel.getLoadingState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                showState(state);
            }
        });

        mDeviceListViewModel.getFilterMode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Re-entering state 0 only while the list is already shown makes showState
                // re-filter the list under the new mode; in other states only the filter icon
                // changes.
                if (getState() == 0) {
                    //选中筛选模式，变单元筛选状态
                    setState(0);
                }
                //设备筛选后，更新筛选状态图标
                mSearchBar.setFilterIcon(integer);
            }
        });
        // Sort order is used as list (0) versus card (1) mode; setting state 0 re-renders so
        // showDeviceList swaps the adapter and updateSearchBarState swaps the mode icon.
        mDeviceListViewModel.getSortOrder().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setState(0);
            }
        });

        mDeviceListViewModel.getDeviceListLive().observe(this, new Observer<ArrayList<VMSDevice>>() {
            @Override
            public void onChanged(ArrayList<VMSDevice> devices) {
                // A non-empty list shows state 0; a null or empty one shows state 6, the no-device
                // hint with pull-to-refresh still enabled.
                if (devices != null && devices.size() > 0) {
                    setState(0);
                } else {
                    setState(6);
                }
            }
        });

        mDeviceListViewModel.getRegionLive().observe(this, new Observer<VMSRegion>() {
            @Override
            public void onChanged(VMSRegion vmsRegion) {
                // A null region moves to state 5, which shows the no-region hint; a non-null one
                // is only logged.
                if (vmsRegion == null) {
                    setState(5);
                } else {
                    Logger.debug(TAG, "update region: " + vmsRegion.getName());
                }
            }
        });

        mDeviceListViewModel.getServerConfigLive().observe(this, new Observer<DeviceAccessServerConfig>() {
            @Override
            public void onChanged(DeviceAccessServerConfig deviceAccessServerConfig) {
                // Hands the server IP plus local and remote addresses and ports to the add-device
                // producer singleton for the add flow.
                BaseAddDeviceProducer.getInstance().setServerBeen(deviceAccessServerConfig.getIP(), deviceAccessServerConfig.getLocalServerIp(), deviceAccessServerConfig.getRemoteServerIp(),
                        deviceAccessServerConfig.getLocalServerPort(), deviceAccessServerConfig.getRemoteServerPort());
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged");
        // Any visibility change while in search state 1 leaves search: the state returns to 0 and
        // the slide animation is reversed.
        if ((int) mDeviceListViewModel.getLoadingState().getValue() == 1) {
            setState(0);
            closeSearchView();
        }
    }

    /**
     * Refreshes the current region, mainly after a device sync. If the region's children are
     * already loaded it requests an update and sets state 3 (sync, mask over the list) or 2
     * (loading); if not, it loads the full node tree and shows state 2. Does nothing when no
     * current region is set.
     */
    public void loadCurrentRegion(boolean isOfflineDeviceSync) {
        if (mDeviceListViewModel.getCurrentRegion() == null) {
            return;
        }
        // 判断当前区域构建子区域完整性
        if (mDeviceListViewModel.getCurrentRegion().hasLoaded()) {
            mDeviceListViewModel.requestUpdateRegion(mDeviceListViewModel.getRegionId()).observe(this, new Observer<VMSAppEvent>() {
                @Override
                public void onChanged(VMSAppEvent appEvent) {
                    if (!appEvent.isSuccess()) {
                        setState(8);
                        showToast(appEvent.getErrorMsg());
                    } else {
                        // On success, a param1 of -1 makes the preview window controller close the
                        // windows it judges invalid.
                        if (appEvent.param1 == -1) {
                            mVMSAppContext.getPreviewWindowController().closeInvalidWindows();
                        }
                    }
                }
            });
            // The state is set right after the request is issued, without waiting; the response
            // observer only handles failure and the window cleanup.
            if (isOfflineDeviceSync) {
                setState(3);
            } else {
                setState(2);
            }
        } else {
            loadSingleRegion(true);
            setState(2);
        }
    }

    /**
     * Requests region data: the node tree when isLoadNodeTree is true, otherwise an update. Only
     * failures are handled here, as state 8 plus a toast; after success the state changes only
     * through the observers set in initData. State 8's reload click calls this again with false.
     */
    public void loadSingleRegion(final boolean isLoadNodeTree) {
        if (isLoadNodeTree) {
            mDeviceListViewModel.requestLoadRegionNode(mDeviceListViewModel.getRegionId()).observe(this, new Observer<VMSAppEvent>() {
                @Override
                public void onChanged(VMSAppEvent appEvent) {
                    if (!appEvent.isSuccess()) {
                        setState(8);
                        showToast(appEvent.getErrorMsg());
                    }
                }
            });
        } else {
            mDeviceListViewModel.requestUpdateRegion(mDeviceListViewModel.getRegionId()).observe(this, new Observer<VMSAppEvent>() {
                @Override
                public void onChanged(VMSAppEvent appEvent) {
                    if (!appEvent.isSuccess()) {
                        setState(8);
                        showToast(appEvent.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Last segment of the account's region path, set in onCreateView and passed to the view model
     * as the region id.
     */
    private String mSelectRegionID;

    /**
     * Renders one loading state. Each case sets the tab bar, search/list container, search bar,
     * pull-to-refresh and mask; afterwards the hint, title and search-bar holders update for the
     * same state and the guides are tried. States 2, 4, 5, 7 and 8 look alike here and differ only
     * in what the holders show.
     */
    private void showState(int state) {
        switch (state) {
            // State 3 only shows the mask over the current content; the list stays as it was, and
            // updateSearchBarState disables the search controls.
            case 3:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.VISIBLE);
                mDeviceListMaskView.setVisibility(View.VISIBLE);
                break;
            case 2:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.VISIBLE);
                mSearchAndDeviceView.setVisibility(View.GONE);
                mSearchBar.setSearchVisibility(View.GONE);
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.finishRefresh(false);
                mDeviceListMaskView.setVisibility(View.GONE);
                break;
            case 4:
            case 7:
            case 5:
            case 8:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.VISIBLE);
                mSearchAndDeviceView.setVisibility(View.GONE);
                mSearchBar.setSearchVisibility(View.GONE);
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.finishRefresh(false);
                mDeviceListMaskView.setVisibility(View.GONE);
                break;
            case 0:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.VISIBLE);
                mSearchAndDeviceView.setVisibility(View.VISIBLE);
                mSearchBar.setSearchVisibility(View.VISIBLE);
                // Pull-to-refresh is enabled only in states 0 and 6; finishRefresh(false) runs in
                // every case so any running refresh animation stops whatever the outcome.
                mRefreshLayout.setEnableRefresh(true);
                mRefreshLayout.finishRefresh(false);
                mDeviceListMaskView.setVisibility(View.GONE);
                // Filter type 0 shows all devices, 1 online only, and 2 or any other value offline
                // only; the filtered lists are the shared mFilterDeviceList.
                final ArrayList<VMSDevice> deviceList = mDeviceListViewModel.getDeviceListLive().getValue();
                if (deviceList != null && deviceList.size() != 0) {
                    //状态为展示区域列表时，判断当前是全部状态，还是在线，离线状态
                    if (getFilterType() == 0) {
                        showDeviceList(deviceList);
                    } else if (getFilterType() == 1) {
                        showDeviceList(filterDeviceList(deviceList, true));
                    } else {
                        showDeviceList(filterDeviceList(deviceList, false));
                    }
                } else {
                    // An empty list switches to state 6; returning skips the holder updates below
                    // for state 0, leaving them to the state-6 render.
                    setState(6);
                    return;
                }
                break;
            // Search mode hides the tab bar and the list and shows the search prompt until text is
            // typed; the text listener in SearchBarHolder fills the list.
            case 1:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.GONE);
                mSearchAndDeviceView.setVisibility(View.VISIBLE);
                mSearchBar.setSearchVisibility(View.VISIBLE);
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.finishRefresh(false);
                mDeviceListMaskView.setVisibility(View.GONE);
                mDeviceListView.setVisibility(View.GONE);
                mSearchHintTv.setText(R.string.search_device_hint);
                mSearchHintTv.setVisibility(View.VISIBLE);
                break;
            // The list area is hidden but pull-to-refresh stays on, so the empty screen can still
            // be pulled to sync devices.
            case 6:
                ((MainActivity) getActivity()).getTabBarView().setVisibility(View.VISIBLE);
                mSearchAndDeviceView.setVisibility(View.GONE);
                mSearchBar.setSearchVisibility(View.GONE);
                mRefreshLayout.setEnableRefresh(true);
                mRefreshLayout.finishRefresh(false);
                mDeviceListMaskView.setVisibility(View.GONE);
                break;
        }
        // These run for every state after the container changes above; mHintView reads
        // mFilterDeviceList, so state 0 must filter before reaching this point.
        mHintView.updateForState(state);
        mTitleBar.updateTitleForState(state);
        mSearchBar.updateSearchBarState(state);
        showGuides();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_list_filter_iv:
                mSearchBar.showFilterPopup(getActivity());
                break;
            case R.id.device_list_hint_tv:
            case R.id.device_list_reload_iv:
                // The reload icon and hint text retry whichever step failed: state 8 re-requests
                // the region update, state 7 re-queries the user menu; in any other state a tap
                // does nothing.
                if (getState() == 8) {
                    loadSingleRegion(false);
                } else if (getState() == 7)
                    queryUserMenu(false);
                break;
            case R.id.device_list_title_right_iv:
                // Public cloud logins open the add screen directly; other logins must first pass
                // the server-list and remaining-point checks.
                if (mVMSAppContext.isPublicCloudLogin()) {
                    deviceAddClick();
                    return;
                }
                // The flags are reset before both requests fire, so handleAllDeviceAddResponse
                // judges only this click's results and may show a single failure toast.
                isShowToast = true;
                mServerListResult = RESPONSE_RESULT_DEFAULT;
                mPointResult = RESPONSE_RESULT_DEFAULT;
                showLoading("");
                getServerList();
                regionDeviceLimit();
                break;
            case R.id.device_list_cancel_search_tv:
                closeSearchView();
                setState(0);
                break;
            case R.id.device_list_title_bar_center_tv:
            case R.id.device_list_title_bar_center_iv:
                // Opens the project and region picker, passing the current region id.
                DeviceListSelectProjectActivity.Launcher.launchForResult(this, mDeviceListViewModel.getRegionId());
                break;
            case R.id.device_list_switch_mode_iv:
                // Toggles between modes 0 and 1; the sort-order observer then re-renders the list.
                switchDeviceListMode((getDeviceMode() == 0) ? 1 : 0);
                break;

        }
    }

    @Override
    public void onRefresh(int direction, com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // A pull in any direction syncs the current project's devices.
        syncCurrentProjectDevice();
    }

    /**
     * Shows state 3, a mask over the current list, while device info syncs. A response with param0
     * -10 and param1 -82402 ends in state 8; any other response, success or failure, reloads the
     * current region, which sets state 3 again and requests the update. With no current region
     * set, the state stays 3.
     */
    public void syncCurrentProjectDevice() {
        setState(3);
        mDeviceListViewModel.requestSyncDevInfo().observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                if (vmsAppEvent.param0 == -10 && vmsAppEvent.param1 == -82402) {
                    setState(8);
                } else {
                    loadCurrentRegion(true);
                }
            }
        });
    }


    /**
     * Returns true when the back press was consumed by leaving search mode, false to let the host
     * handle it.
     */
    public boolean onBackPress() {
        //拦截返回按键
        if (getState() == 1) {
            setState(0);
            closeSearchView();
            return true;
        }
        return false;
    }

    /**
     * Slides the title layout, search layout and divider back to translationY 0 together over 200
     * ms. Calls must alternate with showSearchView, because each pair subtracts and then restores
     * one search-bar height on the divider's bottom margin.
     */
    private void closeSearchView() {
        final View searchLayout = mRootView.findViewById(R.id.device_list_search_layout);
        final View bottomDivider = mRootView.findViewById(R.id.device_list_title_divider);
        ObjectAnimator trAnimator = ObjectAnimator.ofFloat(mRootView.findViewById(R.id.device_list_title_layout),
                "translationY", 0);

        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(searchLayout,
                "translationY", 0);

        ObjectAnimator bottomDividerAnimator = ObjectAnimator.ofFloat(bottomDivider,
                "translationY", 0);

        trAnimator.setDuration(200);
        searchAnimator.setDuration(200);
        bottomDividerAnimator.setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomDivider.getLayoutParams();
                // Adds back the search layout height that showSearchView removed from the
                // divider's bottom margin when its animation ended, and restores the idle
                // search-bar look.
                lp.bottomMargin += searchLayout.getMeasuredHeight();
                bottomDivider.setLayoutParams(lp);
                bottomDivider.clearAnimation();

                if (mSearchBar != null) {
                    mSearchBar.searchEdit.setBackgrounds(R.drawable.shape_search_bar_normal, R.color.light_gray_1);
                    mSearchBar.searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.playTogether(trAnimator, searchAnimator, bottomDividerAnimator);
        animatorSet.start();
    }

    /**
     * Moves the same three views up so the search layout's top meets the status bar: the offset is
     * status bar height minus the layout's current y, for example 24 - 80 = -56 px. The active
     * search-bar look is applied when the animation starts.
     */
    private void showSearchView() {
        final View searchLayout = mRootView.findViewById(R.id.device_list_search_layout);
        final View bottomDivider = mRootView.findViewById(R.id.device_list_title_divider);
        float searchToolY = DisplayUtils.getStatusBarHeight(getContext()) - searchLayout.getY();
        ObjectAnimator trAnimator = ObjectAnimator.ofFloat(mRootView.findViewById(R.id.device_list_title_layout),
                "translationY", searchToolY);

        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(searchLayout,
                "translationY", searchToolY);

        ObjectAnimator bottomDividerAnimator = ObjectAnimator.ofFloat(bottomDivider,
                "translationY", searchToolY);
        trAnimator.setDuration(200);
        searchAnimator.setDuration(200);
        bottomDividerAnimator.setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mSearchBar != null) {
                    mSearchBar.searchEdit.setBackgrounds(R.drawable.shape_search_bar, R.color.light_gray_2);
                    mSearchBar.searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min_act);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomDivider.getLayoutParams();
                // At the end the divider's bottom margin shrinks by the search layout's measured
                // height; closeSearchView adds it back when it starts.
                lp.bottomMargin += -searchLayout.getMeasuredHeight();
                bottomDivider.setLayoutParams(lp);
                bottomDivider.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.playTogether(trAnimator, searchAnimator, bottomDividerAnimator);
        animatorSet.start();
    }

    /**
     * Tri-state outcomes of the two add-device checks: 0 means no answer yet, 1 success, -1
     * failure; isShowToast limits one click to a single failure toast.
     */
    private boolean isShowToast = true;
    private int mServerListResult = RESPONSE_RESULT_DEFAULT;
    private int mPointResult = RESPONSE_RESULT_DEFAULT;
    private static final int RESPONSE_RESULT_DEFAULT = 0;
    private static final int RESPONSE_RESULT_SUCCESS = 1;
    private static final int RESPONSE_RESULT_FAILED = -1;


    /**
     * 处理服务器列表和剩余点位查询的返回结果
     */
    private void handleAllDeviceAddResponse(String msg) {
        // Two successes open the add screen. Traced with failures: the first failure arrives while
        // the other result is still 0, so the third branch dismisses loading, shows the toast and
        // clears isShowToast; if the second also fails, both are -1 and the empty branch adds
        // nothing. A success while the other is still pending changes nothing.
        if (mServerListResult == RESPONSE_RESULT_SUCCESS && mPointResult == RESPONSE_RESULT_SUCCESS) {
            dismissLoading();
            deviceAddClick();
        } else if ((mServerListResult == RESPONSE_RESULT_FAILED) && (mPointResult == RESPONSE_RESULT_FAILED)) {

        } else if (isShowToast && ((mServerListResult == RESPONSE_RESULT_FAILED) || (mPointResult == RESPONSE_RESULT_FAILED))) {
            dismissLoading();
            isShowToast = false;
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            } else {
                // An empty server message falls back to a generic failure string.
                showToast(getString(R.string.device_add_private_get_server_info_failed));
            }
        }
    }

    private void getServerList() {
        mDeviceListViewModel.requestServerList().observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                // A param0 of 0 counts as success and any other value as failure; the error
                // message is passed on for a possible toast.
                if (vmsAppEvent.param0 == 0) {
                    mServerListResult = RESPONSE_RESULT_SUCCESS;
                } else {
                    mServerListResult = RESPONSE_RESULT_FAILED;
                }
                handleAllDeviceAddResponse(vmsAppEvent.getErrorMsg());
            }
        });
    }

    /**
     * Reached when the remaining point count is 0 or less. Any response ends the loading; on
     * success param1 is shown in the over-limit dialog, otherwise a failure toast. mPointResult is
     * not set to success on this path, so this click does not open the add screen.
     */
    private void getRegionTotalDeviceNum() {
        mDeviceListViewModel.requestRegionTotalPoint().observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                dismissLoading();
                if (vmsAppEvent.param0 == 0) {
                    overLimitDialog(vmsAppEvent.param1);
                } else {
                    showToast(getString(R.string.device_add_private_get_server_info_failed));
                }
            }
        });
    }

    /**
     * 查询点位剩余信息
     */
    private void regionDeviceLimit() {
        mDeviceListViewModel.requestSurplusManagePoint().observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsAppEvent) {
                // param0 0 with param1 above 0 counts as success; param0 0 with param1 of 0 or
                // less fetches the region total for the over-limit dialog instead; a non-zero
                // param0 is a failure.
                if (vmsAppEvent.param0 == 0) {
                    if (vmsAppEvent.param1 > 0) {
                        mPointResult = RESPONSE_RESULT_SUCCESS;
                        handleAllDeviceAddResponse(vmsAppEvent.getErrorMsg());
                    } else {
                        getRegionTotalDeviceNum();
                    }
                } else {
                    mPointResult = RESPONSE_RESULT_FAILED;
                    handleAllDeviceAddResponse(vmsAppEvent.getErrorMsg());
                }
            }
        });
    }

    private int getState() {
        // These three getters treat an unset LiveData value as 0.
        return mDeviceListViewModel.getLoadingState().getValue() == null ? 0 : mDeviceListViewModel.getLoadingState().getValue();
    }

    private int getFilterType() {
        return mDeviceListViewModel.getFilterMode().getValue() == null ? 0 : mDeviceListViewModel.getFilterMode().getValue();
    }

    private int getDeviceMode() {
        return mDeviceListViewModel.getSortOrder().getValue() == null ? 0 : mDeviceListViewModel.getSortOrder().getValue();
    }

    private void setState(int state) {
        // The only writer of the loading state in this class; the initData observer answers each
        // write by calling showState.
        mDeviceListViewModel.setLoadingState(state);
    }

    /**
     * Searches inside the current filter: with filter 1 or 2 the candidates are first narrowed to
     * online or offline devices, which also refills mFilterDeviceList. A device matches when its
     * name or NVR name contains the text, compared case-insensitively under English locale rules,
     * so "cam" matches "Front CAM". Returns a new list, empty when nothing matches or no devices
     * are loaded.
     */
    private List<VMSDevice> searchDevice(String filterString) {
        List<VMSDevice> filterDeviceList = new ArrayList<>();
        List<VMSDevice> devices = null;
        if (mDeviceListViewModel.getDeviceListLive().getValue() != null) {
            devices = mDeviceListViewModel.getDeviceListLive().getValue();
        }
        //先在筛选过的列表里进行搜索，比如在线状态下搜索，那么就只搜索在线列表
        if (getFilterType() == 1) {
            devices = filterDeviceList(devices, true);
        } else if (getFilterType() == 2) {
            devices = filterDeviceList(devices, false);
        }
        if (devices != null && devices.size() > 0) {
            for (VMSDevice device : devices) {
                if (device.getName().toLowerCase(Locale.ENGLISH).contains(filterString.toLowerCase(Locale.ENGLISH)) || device.getNVRName().toLowerCase(Locale.ENGLISH).contains(filterString.toLowerCase(Locale.ENGLISH))) {
                    filterDeviceList.add(device);
                }
            }
        }
        return filterDeviceList;
    }


    /**
     * 仅为了筛选在线和离线设备列表
     */
    private List<VMSDevice> filterDeviceList(List<VMSDevice> devices, boolean isOn) {
        // Returns mFilterDeviceList itself, cleared and refilled, so a result stays valid only
        // until the next call; a null input gives an empty list.
        mFilterDeviceList.clear();
        if (devices != null) {
            for (VMSDevice device : devices) {
                if (device.isOnline() == isOn) {
                    mFilterDeviceList.add(device);
                }
            }
        }
        return mFilterDeviceList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 503 with result code 1 carries the chosen project id and region node;
        // storing them and calling queryUserMenu(true) loads that region's node tree. Other result
        // codes leave everything as it was.
        if (requestCode == 503) {
            if (resultCode == 1) {
                String userName = data.getStringExtra("extra_project_id");
                VMSRegion region = data.getParcelableExtra("extra_region_node");
                mDeviceListViewModel.setUserName(userName);
                mDeviceListViewModel.setCurrentRegion(region);
                queryUserMenu(true);
            }
        } else if (requestCode == 301) {
            // Request code 301 redraws the adapter of the current mode, when it has been built, so
            // its item views rebind.
            if (getDeviceMode() == 0 && mDeviceListAdapter != null) {
                mDeviceListAdapter.notifyDataSetChanged();
            } else if (getDeviceMode() == 1 && mDeviceCardAdapter != null) {
                mDeviceCardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a modal dialog whose message contains the limit; touches outside do not close it.
     * Cancel dismisses it, while the other button opens the support hotline dialog on top and
     * leaves this one open.
     */
    public void overLimitDialog(final int limit) {
        CustomLayoutDialog.newInstance()
                .setLayoutId(R.layout.device_add_device_over_limit_dialog)
                .setLayoutBinder(new LayoutBinder() {
                    @Override
                    public void bindLayout(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                        holder.setText(R.id.device_add_over_limit_dialog_tv, getString(R.string.device_add_region_device_over_limit, limit));
                        holder.findView(R.id.device_add_over_limit_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        holder.findView(R.id.device_add_over_limit_dialog_back_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                contactSupport();
                            }
                        });
                    }
                })
                .setDimAmount(0.4f)
                .setOutsideCancelable(false)
                .setWidth(270)
                .setHeight(188)
                .show(getActivity().getSupportFragmentManager(), TAG);
    }

    public void contactSupport() {
        TipsDialog.newInstance(getString(R.string.device_add_service_hotline), "", false, false).setButtonText(2, getString(R.string.device_add_call_service_hotline)).setButtonText(1, getString(R.string.common_cancel)).setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int selectType, TipsDialog dialog) {
                dialog.dismiss();
                // Select type 2 dials the hotline number from resources as a tel: URI; every
                // selection dismisses the dialog first.
                if (selectType == 2) {
                    String phoneNum = "tel:" + getString(R.string.device_add_service_hotline);
                    makeCall(phoneNum);
                }
            }
        }).show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void deviceAddClick() {
        DeviceAddByQrcodeActivity.start(getActivity(), 0, AddTargetPlatform.Vms);
    }

    @Override
    protected void onLoginStatusChanged() {
    }

    /**
     * Needs mRootView to be set; the mode icon starts from the current sort order so it matches
     * the mode kept in the view model.
     */
    public void initSearchBar() {
        mSearchAndDeviceView = mRootView.findViewById(R.id.device_list_and_search_layout);
        mSearchBar = new SearchBarHolder(mRootView.findViewById(R.id.device_list_search_layout));
        ViewUtils.setOnClickListener(this, new View[]{mSearchBar.switchModeIcon, mSearchBar.filterIcon, mSearchBar.cancelButton});
        mSearchBar.setModeIcon(getDeviceMode());
    }

    /**
     * Hides the activity's shared title bar in favour of this fragment's own and routes taps on
     * its title text, fold icon and right icon to onClick.
     */
    public void initTitleBar() {
        ((BaseActivity) getActivity()).getTitleBar().setVisibility(View.GONE);
        mTitleBar = new TitleBarHolder(mRootView.findViewById(R.id.device_list_title_layout));
        mTitleBar.getCenterIcon().setImageResource(R.drawable.selector_fold_icon);
        ViewUtils.setOnClickListener(this, new View[]{mTitleBar.getTitleText(), mTitleBar.getCenterIcon(), mTitleBar.getRightIcon()});
    }

    @Override
    public void onPermissionGranted(List<String> grantedList) {
        // The camera permission is checked again before the QR-code add screen is launched.
        if (PermissionUtils.hasPermissions(this, "android.permission.CAMERA")) {
            DeviceAddByQrcodeActivity.start(getActivity(), 0, AddTargetPlatform.Vms);
        }
    }

    @Override
    public void onPermissionDenied(List<String> showRationale, boolean showNeverAsk) {
        // Any denial points the user to system settings for the camera permission.
        showSettingPermissionDialog(getString(R.string.permission_go_setting_content_camera));
    }

    private void switchDeviceListMode(int order) {
        mDeviceListViewModel.setSortOrder(order);
    }

    /**
     * Shows at most one guide per call: the region guide when due, otherwise the switch guide;
     * dismissing the region guide then offers the switch guide.
     */
    public void showGuides() {
        if (!showRegionGuide()) {
            showSwitchGuide();
        }
    }

    /**
     * 筛选区分的列表展示
     */
    private void showDeviceList(List<VMSDevice> devices) {
        // List mode, or any search, uses DeviceListAdapter2 and card mode uses DeviceCardAdapter.
        // The current adapter is reused with new data when it is already the wanted kind;
        // otherwise a new one is built and attached, which removes the card divider when going to
        // list mode and adds it when going to card mode.
        mDeviceListView.setVisibility(View.VISIBLE);
        mSearchHintTv.setVisibility(View.GONE);
        if (getDeviceMode() == 0 || getState() == 1) {
            if (mCurrentAdapter != null && mCurrentAdapter != mDeviceCardAdapter) {
                mCurrentAdapter.setDevices(devices);
                mCurrentAdapter.notifyDataSetChanged();
            } else {
                mDeviceListAdapter = new DeviceListAdapter2(devices, new DeviceItemListener() {
                    @Override
                    public void onItemClick(VMSDevice device) {
                        // The keyboard is hidden before leaving, since the tap may come while
                        // searching.
                        DisplayUtils.hideSoftInput(getActivity(), mSearchBar.searchEdit);
                        gotoPreview(device);
                    }

                    @Override
                    public void onFindHelpClick(VMSDevice device) {
                        DeviceAddOfflineHelpActivity.start(getActivity(), device.getID());
                    }

                    @Override
                    public void onMoreClick(VMSDevice device) {
                        DisplayUtils.hideSoftInput(getActivity(), mSearchBar.searchEdit);
                        // Detail needs the project id stored as the user name and the current
                        // region's id.
                        DeviceDetailActivity.start(getActivity(), device.getID(), mDeviceListViewModel.getUserName(), mDeviceListViewModel.getCurrentRegion().getID());
                    }
                });
                mDeviceListAdapter.setFooterViewProducer(mFooterViewProducer);
                mDeviceListView.removeItemDecoration(mCardModeItemDecoration);
                mCurrentAdapter = mDeviceListAdapter;
                mDeviceListView.setAdapter(mCurrentAdapter);
            }
        } else {
            if (mCurrentAdapter != null && mCurrentAdapter != mDeviceListAdapter) {
                mCurrentAdapter.setDevices(devices);
                mCurrentAdapter.notifyDataSetChanged();
            } else {
                mDeviceCardAdapter = new DeviceCardAdapter(devices, new DeviceItemListener() {
                    @Override
                    public void onItemClick(VMSDevice device) {
                        DisplayUtils.hideSoftInput(getActivity(), mSearchBar.searchEdit);
                        gotoPreview(device);
                    }

                    @Override
                    public void onFindHelpClick(VMSDevice device) {
                        DeviceAddOfflineHelpActivity.start(getActivity(), device.getID());
                    }

                    @Override
                    public void onMoreClick(VMSDevice device) {
                        DisplayUtils.hideSoftInput(getActivity(), mSearchBar.searchEdit);
                        DeviceDetailActivity.start(getActivity(), device.getID(), mDeviceListViewModel.getUserName(), mDeviceListViewModel.getCurrentRegion().getID());
                    }
                });
                mDeviceCardAdapter.setFooterViewProducer(mFooterViewProducer);
                // Guarded so a rebuilt card adapter does not stack a second divider; the list path
                // removes it.
                if (mDeviceListView.getItemDecorationCount() == 0) {
                    mDeviceListView.addItemDecoration(mCardModeItemDecoration);
                }
                mCurrentAdapter = mDeviceCardAdapter;
                mDeviceListView.setAdapter(mCurrentAdapter);
            }
        }
    }

    /**
     * Opens preview for one device with a fresh VideoConfigureBean, the project id and the current
     * region id, after telling the preview producer that a preview is starting.
     */
    private void gotoPreview(VMSDevice device) {
        final VideoConfigureBean userVideoConfigureBean = new VideoConfigureBean();
        final String[] deviceIds = {device.getID()};
        String userName = mDeviceListViewModel.getUserName();
        String regionId = mDeviceListViewModel.getCurrentRegion().getID();
        //Producer通知sdk，开启预览跳转
        PreviewProducer.getInstance().setStartPreview(true);
        ((MainActivity) getActivity()).openPreview(userName, regionId, deviceIds, 0, userVideoConfigureBean);
    }

    @Override
    protected void updateTitleBar() {
        // Shows the fragment's title bar and, when a region is set, its name.
        mTitleBar.setVisibility(View.VISIBLE);
        if (mDeviceListViewModel.getCurrentRegion() != null)
            mTitleBar.getTitleText().setText(mDeviceListViewModel.getCurrentRegion().getName());
    }


    /**
     * Wraps the title layout; the right icon starts INVISIBLE, keeping its space until
     * showRightIcon reveals it.
     */
    class TitleBarHolder {
        View container;
        TextView titleText;
        ImageView centerIcon;
        ImageView rightIcon;

        public TitleBarHolder(View container) {
            this.container = container;
            titleText = container.findViewById(R.id.device_list_title_bar_center_tv);
            centerIcon = container.findViewById(R.id.device_list_title_bar_center_iv);
            rightIcon = container.findViewById(R.id.device_list_title_right_iv);
            rightIcon.setVisibility(View.INVISIBLE);
        }

        public TextView getTitleText() {
            return titleText;
        }

        public ImageView getCenterIcon() {
            return centerIcon;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

        public void setVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        /**
         * States 4, 7, 2 and 5 show the select-region text; 3, 0 and 6 show the current region's
         * name, which requires a current region, and enable the fold icon and title, which
         * showRegionGuide checks; 1 leaves the title alone; 8 shows the name only when a region
         * exists.
         */
        public void updateTitleForState(int state) {
            switch (state) {
                case 4:
                case 7:
                case 2:
                case 5:
                    container.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.common_select_region);
                    break;
                case 3:
                case 0:
                case 6:
                    container.setVisibility(View.VISIBLE);
                    centerIcon.setVisibility(View.VISIBLE);
                    titleText.setText(mDeviceListViewModel.getCurrentRegion().getName());
                    ViewUtils.setEnabled(true, new View[]{centerIcon, titleText});
                    break;
                case 1:
                    container.setVisibility(View.VISIBLE);
                    break;
                case 8: {
                    container.setVisibility(View.VISIBLE);
                    if (mDeviceListViewModel.getCurrentRegion() != null)
                        titleText.setText(mDeviceListViewModel.getCurrentRegion().getName());
                    break;
                }
            }
        }

        /**
         * Only reveals; passing false leaves the icon as it is.
         */
        public void showRightIcon(boolean isShow) {
            if (isShow) {
                mTitleBar.getRightIcon().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps the search row: mode switch, search field, filter and cancel. The constructor wires
     * the field so a state event enters search mode and each text change searches.
     */
    class SearchBarHolder {
        View container;
        ImageView switchModeIcon;
        SearchEdit searchEdit;
        ImageView filterIcon;
        TextView cancelButton;

        public SearchBarHolder(View container) {
            this.container = container;
            switchModeIcon = container.findViewById(R.id.device_list_switch_mode_iv);
            searchEdit = container.findViewById(R.id.device_list_search_edit);
            filterIcon = container.findViewById(R.id.device_list_filter_iv);
            cancelButton = container.findViewById(R.id.device_list_cancel_search_tv);
            searchEdit.getClearEditText().setHint(R.string.common_search);
            searchEdit.getLeftHintIv().setVisibility(View.VISIBLE);
            searchEdit.setBackgrounds(R.drawable.shape_search_bar_normal, R.color.light_gray_1);
            searchEdit.getLeftHintIv().setImageResource(R.drawable.search_min);
            searchEdit.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The search key only hides the keyboard; results already follow each text change.
            searchEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
                @Override
                public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                    DisplayUtils.hideKeyboard(DeviceListFragment.this.getActivity());
                }
            });

            searchEdit.registerState(new TPCommonEditTextCombine.StateListener() {
                @Override
                public void onStateChanged(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                    // The first state event from the field enters search mode; the guard stops the
                    // slide animation and state change from repeating while already searching.
                    if (getState() != 1) {
                        showSearchView();
                        setState(1);
                    }
                }
            }, 1);

            searchEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Ignored outside state 1, so clearing the text when state 0 renders does not
                    // start a search.
                    if (getState() == 1) {
                        // Empty text shows the search prompt; otherwise matching devices are
                        // listed, or a not-found message appears when there are none.
                        if (s.length() == 0) {
                            mSearchHintTv.setText(R.string.search_device_hint);
                            mSearchHintTv.setVisibility(View.VISIBLE);
                            mDeviceListView.setVisibility(View.GONE);
                        } else {
                            //监听输入文字，为空则显示提示 不为空取出devicelist，遍历文字自带即显示，否则显示搜索不到设备文案
                            List<VMSDevice> devices = searchDevice(s.toString());
                            if (devices.isEmpty()) {
                                mSearchHintTv.setText(R.string.search_device_not_found);
                                mSearchHintTv.setVisibility(View.VISIBLE);
                                mDeviceListView.setVisibility(View.GONE);
                            } else {
                                mSearchHintTv.setVisibility(View.GONE);
                                mDeviceListView.setVisibility(View.VISIBLE);
                                // The state is 1 here, so showDeviceList uses the list adapter
                                // whatever the mode.
                                showDeviceList(devices);
                            }
                        }
                    }
                }
            });

            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
        }

        /**
         * Only modes 0 and 1 have icons; any other value leaves the icon unchanged.
         */
        public void setModeIcon(int mode) {
            switch (mode) {
                case 0:
                    switchModeIcon.setImageResource(R.drawable.selector_device_list_mode);
                    break;
                case 1:
                    switchModeIcon.setImageResource(R.drawable.selector_device_grid_mode);
                    break;
            }
        }

        /**
         * State 3 only disables the controls. State 0 resets the idle row: empty text, hidden
         * keyboard, 56dp height with 16dp side padding, and the mode and filter icons. State 1
         * shows the keyboard, a 44dp row with 12dp padding and only the cancel button. All other
         * states hide the row.
         */
        public void updateSearchBarState(int state) {
            switch (state) {
                case 3:
                    setSearchEnabled(false);
                    break;
                case 0:
                    setSearchEnabled(true);
                    // Clearing the text here reaches afterTextChanged while the state is 0, so no
                    // search runs.
                    searchEdit.setText("");
                    DisplayUtils.hideSoftInput(getActivity(), searchEdit.getClearEditText());
                    searchEdit.getClearEditText().clearFocus();
                    int paddingSize16 = DisplayUtils.dpToPx(16, getActivity());
                    int height56 = DisplayUtils.dpToPx(56, getActivity());
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.height = height56;
                    container.setVisibility(View.VISIBLE);
                    container.setLayoutParams(lp);
                    container.setPadding(paddingSize16, 0, paddingSize16, 0);
                    switchModeIcon.setVisibility(View.VISIBLE);
                    setModeIcon(getDeviceMode());
                    filterIcon.setVisibility(View.VISIBLE);
                    setFilterIcon(getFilterType());
                    cancelButton.setVisibility(View.GONE);
                    break;
                case 1:
                    setSearchEnabled(true);
                    DisplayUtils.showSoftInput(getActivity(), searchEdit.getClearEditText());
                    int paddingSize12 = DisplayUtils.dpToPx(12, getActivity());
                    int heigth44 = DisplayUtils.dpToPx(44, getActivity());
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    layoutParams.height = heigth44;
                    container.setLayoutParams(layoutParams);
                    container.setVisibility(View.VISIBLE);
                    // This is the same search layout view as container.
                    mRootView.findViewById(R.id.device_list_search_layout).setPadding(paddingSize12, 0, paddingSize12, 0);
                    switchModeIcon.setVisibility(View.GONE);
                    filterIcon.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 4:
                case 7:
                case 5:
                case 8:
                case 6:
                default:
                    container.setVisibility(View.GONE);
                    break;
            }
        }

        public void setSearchVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        public void setFilterIcon(int filterState) {
            // Any non-zero filter shows the filtering icon.
            if (filterState == 0) {
                filterIcon.setImageResource(R.drawable.selector_device_list_filter_icon);
            } else {
                filterIcon.setImageResource(R.drawable.selector_device_list_filtering_icon);
            }
        }

        public void setSearchEnabled(boolean enabled) {
            searchEdit.getClearEditText().setEnabled(enabled);
            switchModeIcon.setEnabled(enabled);
            filterIcon.setEnabled(enabled);
            cancelButton.setEnabled(enabled);
        }


        /**
         * Builds a focusable drop-down with All, Online and Offline entries and highlights the
         * current filter, with All for an unknown value. A tap dismisses it and stores 0, 1 or 2
         * as the filter mode; the filter observer then updates the icon and, in state 0,
         * re-renders.
         */
        public void showFilterPopup(Context context) {
            final PopupWindow filterPopup = new PopupWindow(
                    LayoutInflater.from(context).inflate(R.layout.view_device_list_filter, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            final View contentView = filterPopup.getContentView();
            TextView all = contentView.findViewById(R.id.device_list_filter_all_tv);
            TextView on = contentView.findViewById(R.id.device_list_filter_online_tv);
            TextView off = contentView.findViewById(R.id.device_list_filter_offline_tv);
            ViewUtils.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectType = getFilterType();
                    switch (v.getId()) {
                        case R.id.device_list_filter_all_tv:
                            selectType = 0;
                            break;
                        case R.id.device_list_filter_online_tv:
                            selectType = 1;
                            break;
                        case R.id.device_list_filter_offline_tv:
                            selectType = 2;
                            break;
                    }
                    filterPopup.dismiss();
                    mDeviceListViewModel.setFilterMode(selectType);
                }
            }, new View[]{all, on, off});
            switch (getFilterType()) {
                case 0:
                    all.setTextColor(getResources().getColor(R.color.text_blue_dark));
                    break;
                case 1:
                    on.setTextColor(getResources().getColor(R.color.text_blue_dark));
                    break;
                case 2:
                    off.setTextColor(getResources().getColor(R.color.text_blue_dark));
                    break;
                default:
                    all.setTextColor(getResources().getColor(R.color.text_blue_dark));
                    break;
            }
            contentView.setOnClickListener(DeviceListFragment.this);
            // A background drawable together with outside-touchable lets a tap outside dismiss the
            // popup.
            filterPopup.setBackgroundDrawable(new BitmapDrawable());
            filterPopup.setTouchable(true);
            filterPopup.setOutsideTouchable(true);
            // Measured without constraints so its width is known before it is shown.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Posted so the icon has its laid-out width; the x offset right-aligns the popup with
            // the icon, for example icon width 48 and popup width 200 give -152.
            filterIcon.post(new Runnable() {
                @Override
                public void run() {
                    filterPopup.showAsDropDown(filterIcon, filterIcon.getWidth() - contentView.getMeasuredWidth(), 0);
                }
            });
        }
    }

    /**
     * Wraps the hint area: icon, text, reload icon and progress bar. Taps on the reload icon and
     * text go to onClick, which retries only in states 7 and 8.
     */
    class HintViewHolder {
        View rootView;
        ImageView hintIcon;
        TextView hintText;
        ImageView reloadIcon;
        RoundProgressBar loadingBar;

        public HintViewHolder(View rootView) {
            this.rootView = rootView;
            hintIcon = rootView.findViewById(R.id.device_list_hint_iv);
            hintText = rootView.findViewById(R.id.device_list_hint_tv);
            reloadIcon = rootView.findViewById(R.id.device_list_reload_iv);
            loadingBar = rootView.findViewById(R.id.device_list_loading_round_progress_bar);
            ViewUtils.setOnClickListener(DeviceListFragment.this, new View[]{reloadIcon, hintText});
            initLayout();
        }

        /**
         * Posted so measured heights exist. Moves the hint text from the centre to a bottom margin
         * that puts its centre 61.8% of the area's height above the bottom: a 1000 px area and 40
         * px text give 618 - 20 = 598 px. Applies only when the text sits in a RelativeLayout.
         */
        private void initLayout() {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = hintText.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                        relativeLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        relativeLayoutParams.bottomMargin = (int) (rootView.getMeasuredHeight() * 0.618f - hintText.getMeasuredHeight() * 0.5f);
                        hintText.setLayoutParams(layoutParams);
                        mRootView.requestLayout();
                    }
                }
            });
        }

        /**
         * Chooses the visible hint parts per state: 2 shows the progress bar and loading text; 4,
         * 5 and 6 an icon with a message; 7 and 8 the reload icon with a failure message; 1 and 3
         * hide the area.
         */
        public void updateForState(int state) {
            switch (state) {
                case 3:
                    rootView.setVisibility(View.GONE);
                    break;
                case 2:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{hintIcon, reloadIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{loadingBar, hintText});
                    hintText.setText(R.string.common_loading);
                    break;
                case 4:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingBar, reloadIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{hintIcon, hintText});
                    hintIcon.setImageResource(R.drawable.noproject);
                    hintText.setText(R.string.select_project_null);
                    break;
                case 5:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingBar, reloadIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{hintIcon, hintText});
                    hintIcon.setImageResource(R.drawable.nothing);
                    hintText.setText(R.string.no_region_in_project);
                    break;
                case 6:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingBar, reloadIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{hintIcon, hintText});
                    hintIcon.setImageResource(R.drawable.nodevice);
                    hintText.setText(R.string.no_device_in_region);
                    break;
                case 0:
                    // In state 0 the area hides unless a filter is active and its last result in
                    // mFilterDeviceList was empty; then only a not-found text shows, without the
                    // reload icon.
                    if (getFilterType() == 0 || mFilterDeviceList.size() != 0) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        //筛选后的设备不存在的文案，屏蔽刷新提示
                        rootView.setVisibility(View.VISIBLE);
                        ViewUtils.setVisibility(View.GONE, new View[]{hintIcon, loadingBar, reloadIcon});
                        ViewUtils.setVisibility(View.VISIBLE, new View[]{hintText});
                        hintText.setText(getString(R.string.filter_device_not_found));
                    }
                    break;
                case 1:
                    rootView.setVisibility(View.GONE);
                    break;
                case 7:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingBar, hintIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{reloadIcon, hintText});
                    hintText.setText(R.string.load_region_failed);
                    break;
                case 8:
                    rootView.setVisibility(View.VISIBLE);
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingBar, hintIcon});
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{reloadIcon, hintText});
                    hintText.setText(R.string.load_device_failed);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shown only in state 0 and only while its preference flag is still true. The negative x
     * offset of the popup's own width places it to the left of the filter icon; a tap on it
     * dismisses it.
     */
    public void showSwitchGuide() {
        if (getState() != 0 || !AppSettings.getBoolean(getActivity(), "spk_device_list_switch_guide", true)) {
            return;
        }
        final PopupWindow mGuideDialog = new PopupWindow(
                LayoutInflater.from(getActivity()).inflate(R.layout.view_devicelist_switch_guide, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final View contentView = mGuideDialog.getContentView();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideDialog.dismiss();
            }
        });
        mGuideDialog.setBackgroundDrawable(new BitmapDrawable());
        mGuideDialog.setTouchable(true);
        mGuideDialog.setOutsideTouchable(true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSearchBar.filterIcon.post(new Runnable() {
            @Override
            public void run() {
                mGuideDialog.showAsDropDown(mSearchBar.filterIcon, -contentView.getMeasuredWidth(), 0);
                // The flag is cleared only inside the posted run, when the popup is actually
                // shown, so later calls skip the guide.
                AppSettings.putBoolean(getActivity(), "spk_device_list_switch_guide", false);
            }
        });
    }


    /**
     * Returns false and does nothing when the fold icon is disabled or the guide was already
     * shown; otherwise posts the popup under the title bar, shifted right by REGION_GUIDE_MARGIN,
     * clears its flag and returns true. Dismissing it chains to showSwitchGuide, which still
     * checks its own conditions.
     */
    private boolean showRegionGuide() {
        if (!mTitleBar.getCenterIcon().isEnabled() || !AppSettings.getBoolean(getActivity(), "spk_device_list_area_guide", true)) {
            return false;
        }
        final PopupWindow mGuideDialog = new PopupWindow(
                LayoutInflater.from(getActivity()).inflate(R.layout.view_devicelist_region_guide, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final View contentView = mGuideDialog.getContentView();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideDialog.dismiss();
            }
        });
        mGuideDialog.setBackgroundDrawable(new BitmapDrawable());
        mGuideDialog.setTouchable(true);
        mGuideDialog.setOutsideTouchable(true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mGuideDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showSwitchGuide();
            }
        });
        mTitleBar.container.post(new Runnable() {
            @Override
            public void run() {
                mGuideDialog.showAsDropDown(mTitleBar.container, REGION_GUIDE_MARGIN, 0);
                AppSettings.putBoolean(getActivity(), "spk_device_list_area_guide", false);
            }
        });
        return true;
    }
}
