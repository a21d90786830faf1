/*
 * Shows a device picker dialog for the preview screen. The user moves between regions and ticks
 * devices, and the chosen IDs go to a listener on confirm. onCreateView runs initData first, which
 * reads the arguments, builds the region tree, finds the start region and creates the shared
 * listeners. initView then builds the title bar, adapter and confirm button. The region popup is
 * created only after layout. selectedIds holds picks from every region visited and is shared by
 * the title-bar buttons, the adapter callback and the confirm button, while the adapter only ever
 * sees the part that lies in the current region. Popup callbacks switch regions and drive the
 * loading and failure views that the adapter's empty view creates.
 */
package com.jaltatia.vms.ui.preview;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.foundation.dialog.ToastDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.TPRegionTree;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.AdapterExtraViewProvider;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.devicelist.RegionSelectPopup;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  预览页面的选择设备列表
 */
public class PreviewAddDeviceDialogFragment extends DialogFragment {
    public static final String TAG = PreviewAddDeviceDialogFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;

    /**
     * Created in initData and attached to the adapter only when setupAdapter first builds it.
     * Later setData calls keep the same adapter, so it stays attached.
     */
    private DeviceListAdapter.SelectionListener adapterListener;
    /**
     * tipTv and the loading, progress and fail views below stay null until the adapter inflates
     * its empty-state view in onCreateExtraViewHolder.
     */
    private TextView tipTv;
    /**
     * One listener serves the select-all text, the center text and icon, and the load-failure
     * layout. It branches on the clicked view's ID.
     */
    private View.OnClickListener clickListener;

    private View loadingLayout;
    private View progressLayout;
    private View loadFailLayout;
    private ToastDialog toast;
    /**
     * Null until the runnable posted in onCreateView runs, which is why onDestroy checks it before
     * unregistering.
     */
    private RegionSelectPopup regionPopup;

    private ImmersionBar statusBarManager;
    private TPRegionTree regionTree;
    /**
     * Stays null when the ID lookup in initData finds no node. The device list is then empty and
     * the title falls back to the default string.
     */
    private VMSRegion currentRegion;
    private VMSAppContext appContext;
    private TitleBar titleBar;
    /**
     * Always the current region's device list, or an empty list, so size() can be read without a
     * null check.
     */
    private List<VMSDevice> devices;
    /**
     * IDs picked in any region during this dialog. Confirm sends this list, and its size is
     * checked against the 64 limit and shown on the confirm text.
     */
    private List<String> selectedIds;
    /**
     * Filled once from the arguments and never changed afterwards. setupAdapter uses it to tell
     * the adapter which rows were selected when the dialog opened.
     */
    private List<String> initialIds;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView confirmTv;
    private String projectId;
    /**
     * Starts as the argument value and is replaced on each switchRegion. toggleRegionPopup passes
     * it to showAt.
     */
    private String regionId;
    /**
     * Set by the host. When it is null, confirm only dismisses.
     */
    private SelectionListener selectionListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells PreviewActivity the dialog is showing. onDestroy clears the flag again.
        if (getActivity() instanceof PreviewActivity) {
            ((PreviewActivity) getActivity()).setSelectDeviceDialogShowing(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_preview_select_device, container, false);
        // initData must run first, because initView reads devices, selectedIds, currentRegion and
        // clickListener, and setupAdapter needs adapterListener.
        initData();
        initView(view);
        // Posting waits for layout, so titleBar width and view height are measured. The popup
        // fills the view minus 44 dp.
        view.post(new Runnable() {
            @Override
            public void run() {
                // 布局完成后再按标题栏宽度创建区域选择弹窗
                regionPopup = new RegionSelectPopup(view,
                        titleBar.getWidth(),
                        view.getHeight() - DisplayUtils.dpToPx(44, getActivity()),
                        regionTree,
                        new RegionSelectPopup.RegionSelectListener() {
                            // A loaded region takes the full switch: devices are reloaded, the
                            // adapter is filtered again, and the title and labels are updated.
                            @Override
                            public void onRegionLoaded(VMSRegion region) {
                                switchRegion(region);
                            }

                            // Choosing a region only swaps currentRegion and redraws. devices,
                            // regionId and the adapter's data are left as they were.
                            @Override
                            public void onRegionChosen(VMSRegion region) {
                                currentRegion = region;
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadStateChanged(int currentState) {
                                // State 0 shows the spinner and state 1 shows the failure layout.
                                // Any other state leaves the empty view as it is.
                                if (currentState == 0) {
                                    showLoading();
                                } else if (currentState == 1) {
                                    showLoadFailed();
                                }
                            }
                        });
                regionPopup.setRegionTree(regionTree);
                regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {


                    @Override
                    public void onDismiss() {
                        // Restores the left and right title texts and the unfold icon that
                        // toggleRegionPopup hides or swaps while the popup is open.
                        if (regionPopup.isShowing()) {
                            regionPopup.dismiss();
                        }
                        ViewUtils.setVisibility(View.VISIBLE, new View[]{titleBar.findViewById(R.id.title_bar_left_tv),
                                titleBar.findViewById(R.id.title_bar_right_tv)});
                        titleBar.setCenterIcon(
                                R.drawable.unfold_nor, clickListener);
                    }
                });
                // This registration is paired with unregisterListener in onDestroy, which only
                // runs it if the popup was created.
                regionPopup.registerListener();
            }
        });
        // The view is returned before the popup exists, so anything that uses regionPopup must
        // wait until the posted runnable has run.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // statusBarManager is assigned in onViewCreated, which runs before onDestroy once a view
        // was created.
        statusBarManager.destroy();
        if (regionPopup != null) {
            regionPopup.unregisterListener();
        }
        if (getActivity() instanceof PreviewActivity) {
            ((PreviewActivity) getActivity()).setSelectDeviceDialogShowing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog here is the one built in onCreateDialog, and its window already carries the
        // animation style chosen there.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // There is no dimming behind the dialog. Portrait fills the screen, while landscape is
        // pinned to the right edge at full height.
        params.dimAmount = 0.0f;
        if (!DisplayUtils.isLandscape(getActivity())) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // In landscape only gravity and height change, and the width stays as the window
            // already has it.
            params.gravity = Gravity.RIGHT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
        // The transparent background lets the layout draw its own panel.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar manager needs the dialog, which exists by onViewCreated.
        statusBarManager = ImmersionBar.with(this, getDialog());
        if (DisplayUtils.isLandscape(getActivity())) {
            // Only landscape hides the bars at start. The listener set in onCreateDialog keeps
            // them hidden if the system shows them again.
            hideStatusBar();
        }
    }

    /**
     * reset() drops earlier settings, the chained calls set up full-screen with the bars hidden,
     * and init() applies them. Called from onViewCreated and from the system UI listener.
     */
    public void hideStatusBar() {
        if (statusBarManager == null) {
            return;
        }
        statusBarManager.reset();
        statusBarManager.fullScreen(true);
        statusBarManager.hideBar(BarHide.FLAG_HIDE_BAR);
        statusBarManager.fitsSystemWindows(false);
        statusBarManager.init();
        // Before API 19, immersive hiding is unavailable, so FLAG_FULLSCREEN hides the status bar
        // instead.
        if (Build.VERSION.SDK_INT < 19) {
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window animation is chosen from the orientation at the moment the dialog is built.
        Dialog dialog = new Dialog(getActivity());
        if (DisplayUtils.isLandscape(getActivity())) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_land;
        } else {
            dialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_port;
        }
        dialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // requestWindowFeature has to come before the dialog gets content, so it is done here
        // while the dialog is still bare.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the system shows the bars again while in landscape, they are hidden again.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.info(TAG, "onSystemUiVisibilityChange::visibility = " + visibility);
                // SYSTEM_UI_FLAG_VISIBLE is 0, so the check passes only when no hide flags remain,
                // as after the system has brought the bars back.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE &&
                        DisplayUtils.isLandscape(getContext())) {
                    hideStatusBar();
                }
            }
        });
        return dialog;
    }

    /**
     * Region must be non-null, because its ID is read first. The device list has to be reloaded
     * before setupAdapter, so the adapter is filtered against the new region. The label refresh
     * comes last, after the adapter holds the new data.
     */
    private void switchRegion(VMSRegion region) {
        currentRegion = region;
        regionId = currentRegion.getID();
        reloadDevices();
        setupAdapter();
        adapter.notifyDataSetChanged();
        titleBar.setCenterText(currentRegion != null ? currentRegion.getName() :
                getString(R.string.preview_select_device_title), clickListener);
        // Undoes showLoading or showLoadFailed by hiding the loading block and showing the tip
        // again.
        ViewUtils.setVisibility(View.VISIBLE, new View[]{tipTv});
        ViewUtils.setVisibility(View.GONE, new View[]{loadingLayout});
        updateSelectionUi();
    }

    private void initData() {
        Logger.debug(TAG, "###initData");
        devices = new ArrayList<>();
        selectedIds = new ArrayList<>();
        initialIds = new ArrayList<>();
        // Project and region IDs come from the arguments. Missing keys give null, and a null
        // regionId means the node lookup below is done with null.
        projectId = getArguments().getString("bundle_project_id");
        regionId = getArguments().getString("bundle_region_id");
        String[] bundleIds = getArguments().getStringArray("bundle_dev_ids");
        // The "bundle_dev_ids" argument is required, and a missing array throws here. selectedIds
        // and initialIds start as equal copies.
        for (int i = 0 ; i < bundleIds.length; i++) {
            selectedIds.add(bundleIds[i]);
            initialIds.add(bundleIds[i]);
        }

        // The root regions come from the app-wide device context, and the tree wraps them together
        // with projectId.
        appContext = VMSApplication.instance.getAppContext();
        ArrayList<VMSRegion> rootRegionList = appContext.getDevContext().getRootRegionList();
        regionTree = new TPRegionTree(projectId, "", rootRegionList);
        currentRegion = regionTree.findNodeByID(regionId, 2);
        if (currentRegion != null && currentRegion.getDeviceList() != null) {
            devices = currentRegion.getDeviceList();
        }

        // Called for the title bar's left text, center text and center icon, and for the failure
        // layout in the empty view.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_left_tv:
                        // devices is the current region only, so select-all and clear-all act on
                        // this region alone.
                        int deviceCount = devices.size();

                        // An empty region makes the select-all button do nothing.
                        if (deviceCount == 0) {
                            return;
                        }
                        // Selecting all adds the region's IDs to selectedIds without duplicates.
                        // Clearing removes only this region's IDs, so selections made in other
                        // regions are kept.
                        if (adapter.getSelectedCount() < deviceCount) {
                            // Example: the region lists A, B and C, and A and B are selected.
                            // Since 2 < 3, only C is added to selectedIds, and the adapter then
                            // marks all three rows.
                            for (VMSDevice device : devices) {
                                if (!selectedIds.contains(device.getID())) {
                                    selectedIds.add(device.getID());
                                }
                            }
                            adapter.selectAll();
                        } else {
                            // The adapter's IDs are read before clearSelection, because clearing
                            // first would leave nothing to remove from selectedIds.
                            for (String devId : adapter.getSelectedIds()) {
                                if (selectedIds.contains(devId)) {
                                    selectedIds.remove(devId);
                                }
                            }
                            adapter.clearSelection();
                        }
                        // After the redraw, updateSelectionUi recomputes the label from the
                        // adapter's new count and the total from selectedIds.
                        adapter.notifyDataSetChanged();
                        updateSelectionUi();
                        break;
                    case R.id.title_bar_center_iv:
                    case R.id.title_bar_center_tv:
                        toggleRegionPopup();
                        break;
                    case R.id.loading_fail_layout:
                        // Taps on the failure layout retry loading through the popup, which then
                        // reports progress through onLoadStateChanged.
                        regionPopup.reloadCurrentRegion();
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        adapterListener = new DeviceListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean selected, String deviceId) {
                if (selected) {
                    // selectedIds spans all regions, and remove(Object) drops the first matching
                    // ID.
                    selectedIds.add(deviceId);
                } else {
                    selectedIds.remove(deviceId);
                }
                // Each row toggle refreshes the select-all label and the confirm count.
                updateSelectionUi();
            }
        };
    }

    private void initView(View view) {
        titleBar = view.findViewById(R.id.preview_select_device_title);
        int deviceCount = devices.size();
        // Only the first label comes from here. updateSelectionUi at the end of initView
        // recomputes it from the adapter.
        boolean selectAll = (deviceCount == 0 || selectedIds.size() != 0 && selectedIds.size() < deviceCount);
        titleBar.setLeftIcon(0, null)
                .setLeftText(getString(selectAll ? R.string.common_select_all : R.string.common_deselect_all),
                     (DisplayUtils.isLandscape(getActivity()))
                            ? 0 : getActivity().getResources().getColor(R.color.black_80), clickListener)
                .setCenterText(currentRegion != null ? currentRegion.getName() :
                        getString(R.string.preview_select_device_title), clickListener)
                .setRightText(getString(R.string.common_cancel),
                        (DisplayUtils.isLandscape(getActivity()))
                                ? 0 : getActivity().getResources().getColor(R.color.black_80), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setCenterIconVisible(true)
                .setCenterIcon(R.drawable.selector_unfold_icon, clickListener);

        recyclerView = view.findViewById(R.id.preview_select_device_recycler_view);
        // setupAdapter creates the adapter here, so it has to run before setAdapter below.
        setupAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.preview_select_device_swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);
        // Pull to refresh is off; only its colors are set.
        swipeRefreshLayout.setEnabled(false);
        // confirmTv must be found before the final updateSelectionUi call, which writes its text.
        confirmTv = view.findViewById(R.id.preview_select_device_comfirm_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of 64 counts selections across all regions. Past it, a toast is shown
                // and the dialog stays open.
                if (selectedIds.size() > 64) {
                        showToast(getString(R.string.preview_select_device_exceed_toast,
                                64));
                    return;
                }
                if (selectionListener != null) {
                    // The listener receives selectedIds itself, not a copy.
                    selectionListener.onSelectionConfirmed(selectedIds);
                }
                // Dismissing leads to onDestroy, which clears the activity's showing flag and
                // unregisters the popup listener.
                PreviewAddDeviceDialogFragment.this.dismiss();
            }
        });
        updateSelectionUi();
    }

    /**
     * The toast dialog is created on first use and then reused for later messages.
     */
    private void showToast(String content) {
        if (toast == null) {
            toast = new ToastDialog(getActivity(), false);
        }
        // The toast shows for 2000 ms, anchored to the title bar.
        toast.show(content, 2000, titleBar);
    }

    /**
     * A missing region or a missing device list gives a fresh empty list, so later size() calls
     * and loops still work.
     */
    private void reloadDevices() {
        if (currentRegion != null && currentRegion.getDeviceList() != null) {
            devices = currentRegion.getDeviceList();
        } else {
            devices = new ArrayList<>();
        }
    }

    private void setupAdapter() {
        // The adapter only gets IDs present in the current device list, while selectedIds keeps
        // picks from other regions. Example: selected [A, B] with a region listing A and C gives
        // the adapter [A].
        List<String> filteredDeviceIds = new ArrayList<>();
        // Filtered in the same way against initialIds, so the adapter only gets starting
        // selections that exist in this region.
        List<String> initDeviceIds = new ArrayList<>();
        //这里更新id列表，防止上次打开时选择了的id如今不再存在于界面中
        for (VMSDevice device : devices) {
            if (selectedIds.contains(device.getID())) {
                filteredDeviceIds.add(device.getID());
            }
            if (initialIds.contains(device.getID())) {
                initDeviceIds.add(device.getID());
            }
        }
        // The adapter is built once, together with its listener and empty-view provider. Later
        // region switches only swap its data through setData.
        if (adapter == null) {
            adapter = new DeviceListAdapter(devices, filteredDeviceIds, initDeviceIds);
            adapter.setSelectionListener(adapterListener);
            adapter.setEmptyViewProvider(new AdapterExtraViewProvider() {
                @Override
                public RecyclerView.ViewHolder onCreateExtraViewHolder(ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.layout_select_device_empty, parent, false);
                    // These fields are set only when the adapter builds its empty-state view.
                    // showLoading and showLoadFailed work on them.
                    tipTv = view.findViewById(R.id.select_device_tip_tv);
                    loadingLayout = view.findViewById(R.id.select_device_loading_layout);
                    loadFailLayout = loadingLayout.findViewById(R.id.loading_fail_layout);
                    ViewUtils.setText((TextView) loadingLayout.findViewById(R.id.loading_refresh_tv),
                            getContext().getString(R.string.load_device_failed));
                    progressLayout = loadingLayout.findViewById(R.id.loading_progress_bar_layout);
                    ViewUtils.setVisibility(View.VISIBLE, new View[]{tipTv,
                            loadingLayout.findViewById(R.id.loading_tv)});
                    // The empty view starts with the tip shown and the loading block hidden. The
                    // popup's load-state callback switches between them.
                    ViewUtils.setVisibility(View.GONE, new View[]{loadingLayout});
                    // A tap on the failure layout goes to clickListener's loading_fail_layout
                    // case, which asks the popup to reload.
                    ViewUtils.setOnClickListener(clickListener, new View[]{loadFailLayout});
                    return new AdapterExtraViewProvider.EmptyStateViewHolder(view);
                }

                // The empty view has nothing to bind, and its content is changed only through the
                // fields stored above.
                @Override
                public void onBindExtraViewHolder(RecyclerView.ViewHolder viewHolder) {
                }
            });
        } else {
            adapter.setData(devices, filteredDeviceIds, initDeviceIds);
        }
    }

    /**
     * Shows the retry layout and hides the spinner and the tip. It is the reverse of showLoading,
     * and both leave loadingLayout visible.
     */
    private void showLoadFailed() {
        ViewUtils.setVisibility(View.VISIBLE, new View[]{loadingLayout, loadFailLayout});
        ViewUtils.setVisibility(View.GONE, new View[]{progressLayout, tipTv});
    }

    private void showLoading() {
        ViewUtils.setVisibility(View.VISIBLE, new View[]{loadingLayout, progressLayout});
        ViewUtils.setVisibility(View.GONE, new View[]{loadFailLayout, tipTv});
    }

    private void toggleRegionPopup() {

        // The same center tap opens or closes the popup. Closing goes through onDismiss, which
        // restores the title bar.
        if (regionPopup.isShowing()) {
            regionPopup.dismiss();
        } else {
            // Clipping off lets the popup reach past the screen edges. Non-focusable lets touches
            // on the title bar still reach clickListener.
            regionPopup.setClippingEnabled(false);
            regionPopup.setFocusable(false);
            //计算限制高度，竖屏时要扣除状态栏高度
            int popupHeight = DisplayUtils.getScreenSize(getContext())[1] - DisplayUtils.dpToPx(88, getActivity());
            if (!DisplayUtils.isLandscape(getContext())) {
                popupHeight -= DisplayUtils.getStatusBarHeight(getContext());
            }
            regionPopup.showAt(titleBar, regionId, popupHeight);
            // The side texts are hidden while the popup is open, and the icon becomes the pack-up
            // one until onDismiss switches it back.
            ViewUtils.setVisibility(View.GONE, new View[]{titleBar.findViewById(R.id.title_bar_left_tv),
                    titleBar.findViewById(R.id.title_bar_right_tv)});
            titleBar.setCenterIcon(R.drawable.selector_packup_icon, clickListener);
        }
    }

    private void updateSelectionUi() {
        // Only a call made before setupAdapter can hit this. Later region switches and clicks
        // always have an adapter.
        if (adapter == null) {
            Logger.error(TAG, "Null adapter.Cannot fetch deviceList info.");
            return;
        }
        boolean selectAll;
        int deviceCount = devices.size();
        int selectedCount = adapter.getSelectedCount();
        // The label follows the adapter's count for the current region. The confirm text below
        // shows the total across regions.
        selectAll = deviceCount == 0 || selectedCount < deviceCount;
        titleBar.setLeftText(getString(selectAll ? R.string.common_select_all : R.string.common_deselect_all),
                (DisplayUtils.isLandscape(getActivity())) ?
                        0 :
                        getActivity().getResources().getColor(R.color.black_80), clickListener);

        // Example: 3 picks here plus 2 from another region show 5 out of 64.
        confirmTv.setText(getString(R.string.preview_device_select_confirm, selectedIds.size(), 64));
    }


    /**
     * If this is never called before confirm, the dialog just closes and the picks are not passed
     * on.
     */
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Receives the live selectedIds list from the confirm button, after the 64-item check has
     * passed.
     */
    public interface SelectionListener {
        /**
         * 回调已选设备列表
         */
        void onSelectionConfirmed(List<String> devIds);
    }
}
