/*
 * Shows the presets of one device channel as a three-column grid of thumbnails. In normal mode, a
 * tap jumps to the preset: a fisheye device applies it locally, any other device sends a goto
 * request. A long press enters select mode, where taps toggle checkboxes, a PresetSelectListener
 * learns when edit and delete apply, and deletion is sent as a request. Request results come back
 * through eventListener, matched by request id, which hides the loading, reloads the list or shows
 * a toast or dialog. On PTZ devices, scrolling slides the resize icon aside and ResizeIconHandler
 * slides it back once scrolling has been idle for 750 ms.
 */
package com.jaltatia.vms.ui.preview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.VideoPreviewBaseActivity;
import com.jaltatia.vms.core.VMSAppContext;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreviewPresetFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener {

    public static final String TAG = PreviewPresetFragment.class.getSimpleName();

    VMSAppContext appContext;
    /**
     * Ids returned by the goto and remove requests; eventListener compares incoming event ids
     * against them to tell the two results apart.
     */
    private int gotoRequestId;
    private int removeRequestId;

    private String deviceId;

    private int channelId;

    private GridView gridView;
    private ImageView resizeIcon;
    private TextView tvNoPreset;
    private PresetAdapter presetAdapter;

    private Context context;
    private int selectedIndex;// 跳转预置点时选择的index
    /**
     * True while a request's loading indicator is showing, so onDestroy knows whether to dismiss
     * it.
     */
    private boolean requesting;
    private View hostView;
    private PresetSelectListener presetSelectListener;

    private boolean isSelectModel = false;
    /**
     * Counts the selected presets. Taps raise and lower it, and it is reset to 0 on reload and
     * when select mode ends.
     */
    private int mSingleSelectedCount = 0;      // 选中条目为1时，编辑图标可用
    private boolean refreshItems = true;       // 点击条目时不需要刷新
    private ArrayList<PresetBean> presetArray = new ArrayList<>();

    private boolean hasPtr = false;
    /**
     * True while the resize icon sits at translationX 0; false after the scroll animation has
     * moved it aside.
     */
    private boolean adjustIconIsShow = true;
    private boolean isFisheyeDev = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventListener);
        // The arguments must come from newInstance: a missing channel or flag key gives null, and
        // unboxing it into int or boolean throws.
        deviceId = (String) getArguments().get("bundle_device_id");
        channelId = (int) getArguments().get("bundle_channel_id");
        hasPtr = (boolean) getArguments().get("bundle_is_support_ptz");
        isFisheyeDev = (boolean) getArguments().get("bundle_is_support_fisheye");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_preset, container, false);
        context = getActivity();
        // 预置界面调位图标
        resizeIcon = view.findViewById(R.id.preview_preset_resize_layout_iv);
        resizeIcon.setOnClickListener(this);
        // This only has an effect when hostView is already a PreviewLayout, so setHostView has to
        // be called before the view is created.
        setIconVisibility(View.VISIBLE);
        // 预置点列表
        gridView = view.findViewById(R.id.preview_preset_gridview);
        presetAdapter = new PresetAdapter();
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);

        // 仅云台设备支持滚动显示
        if (hasPtr) {
            // 预置点界面滚动监听，显示隐藏调位图标
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The icon is moved aside once, when scrolling starts. While it is away, more
                    // scrolling cancels any pending slide-back. Example: the user stops, starts
                    // again within 750 ms, and message 1 is removed, so the icon stays hidden
                    // until the next idle.
                    switch (scrollState) {
                        case SCROLL_STATE_FLING:
                        case SCROLL_STATE_TOUCH_SCROLL:
                            if (adjustIconIsShow) {
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(resizeIcon, "translationX",
                                        0f, getResources().getDimension(R.dimen.preview_preset_resize_icon_anim_target_value));
                                objectAnimator.setDuration(200L);
                                objectAnimator.start();
                                adjustIconIsShow = false;
                            } else if (resizeHandler.hasMessages(1)) {
                                resizeHandler.removeMessages(1);
                            }
                            break;
                        case SCROLL_STATE_IDLE:
                            if (!adjustIconIsShow) {
                                Message message = Message.obtain();
                                message.what = 1;
                                resizeHandler.sendMessageDelayed(message, 750L);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        gridView.setAdapter(presetAdapter);

        // 暂无预置点默认文字提醒
        tvNoPreset = view.findViewById(R.id.preview_preset_no_preset_tv);
        // 初始化单个设备的预置点
        presetArray.clear();
        // The list is loaded synchronously from the device context each time the view is created.
        presetArray.addAll(getDevContext().devOnGetAllPreset(deviceId, channelId, isFisheyeDev));
        updateEmptyView();
        presetAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued slide-back message so no animation runs after destruction.
        if (resizeHandler != null) {
            resizeHandler.removeCallbacksAndMessages(null);
        }
        if (requesting) {
            dismissLoading();
        }
        appContext.unregisterEventListener(eventListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_preset_resize_layout_iv: {
                ((PreviewLayout) hostView).stopPreviewGuide();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes presetArray directly, so the adapter must be bound to this same
        // list.
        final PresetBean presetDev = presetArray.get(position);
        if (!isSelectModel) {       // 非选择模式，进入跳转预置点逻辑
            // A fisheye preset is applied locally through the host view or activity; no request is
            // sent and no loading is shown.
            if (isFisheyeDev) {
                if (hostView instanceof PreviewLayout) {
                    ((PreviewLayout) hostView).applyPresetDisplay(presetDev);
                } else if (getActivity() instanceof VideoPreviewBaseActivity) {
                    ((VideoPreviewBaseActivity) getActivity()).setDisplayParamsFromPreset(presetDev);
                }
            } else {
                gotoRequestId = getDevContext().devReqGotoPreset(deviceId, presetDev.getPresetID(), channelId);
                // Only a positive id means the request went out; otherwise nothing is shown and
                // selectedIndex keeps its earlier value.
                if (gotoRequestId > 0) {
                    selectedIndex = position;
                    showLoading(null);
                    requesting = true;
                }
            }
        } else {
            if (presetDev.isSelect()) {     // 预置点已选中，取消选择
                presetDev.setSelect(false);
                mSingleSelectedCount--;
            } else {                        // 否则，选中
                presetDev.setSelect(true);
                mSingleSelectedCount++;
            }
            // Rebinds only the tapped cell to update its checkbox. With refreshItems false, the
            // thumbnail is not reloaded.
            refreshItems = false;
            presetAdapter.getView(position, view, parent);
            refreshItems = true;
            if (presetSelectListener != null) {
                // Example: two presets selected gives canEdit false and canDelete true;
                // deselecting one gives true and true.
                presetSelectListener.onSingleSelectedChanged(mSingleSelectedCount == 1);    // 选中数目非1时，禁用编辑
                presetSelectListener.onAnySelectedChanged(mSingleSelectedCount != 0);             // 选中0时，禁用删除
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSelectModel) {
            // The item is selected before setSelectMode runs, so the visible refresh already shows
            // it checked. The counter can go from 0 to 1 because leaving select mode resets it.
            presetArray.get(position).setSelect(true);
            mSingleSelectedCount++;
            setSelectMode(true);
            if (presetSelectListener != null) {
                presetSelectListener.onSingleSelectedChanged(mSingleSelectedCount == 1);
                presetSelectListener.onAnySelectedChanged(mSingleSelectedCount != 0);
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire; in select
        // mode the long press does nothing.
        return true;
    }

    /**
     * Counts by scanning the select flags rather than reading the counter.
     */
    public int getSelectedCount() {
        return getSelectedPresetIds().length;
    }

    /**
     * Trusts the counter: it returns the first selected bean only when the count is exactly 1, and
     * null otherwise.
     */
    PresetBean getSingleSelectedPreset() {
        if (mSingleSelectedCount == 1) {
            for (PresetBean presetBean : presetArray) {
                if (presetBean.isSelect()) {
                    return presetBean;
                }
            }
        }
        return null;
    }

    public void exitSelectMode() {
        setSelectMode(false);
    }

    /**
     * 删除选中的预置点
     */
    public void deleteSelectedPresets() {
        // Sends every selected id with its count and the fisheye flag; the result arrives in
        // eventListener under removeRequestId.
        removeRequestId = getDevContext().devReqRemovePreset(deviceId, getSelectedPresetIds(), getSelectedPresetIds().length, channelId, isFisheyeDev);
        if (removeRequestId > 0) {
            showLoading(null);
            requesting = true;
        } else {
            showToast(getString(R.string.preset_send_request_fail));
        }
    }

    /**
     * 刷新预置点列表
     */
    private void reloadPresets(boolean updateAllItems) {
        presetArray.clear();
        presetArray.addAll(getDevContext().devOnGetAllPreset(deviceId, channelId, isFisheyeDev));
        // Only the counter is reset here; the select flags are whatever the reloaded beans carry.
        mSingleSelectedCount = 0;
        // true rebinds every cell and reloads thumbnails. false rebinds only the visible cells,
        // without thumbnails, and is skipped for an empty list.
        if (updateAllItems) {
            presetAdapter.notifyDataSetChanged();
        } else if (!presetArray.isEmpty()) {
            refreshVisibleItems(false);
        }
    }

    /**
     * 刷新视图中包含的条目内容, 调用方控制是否需要刷新缩略图
     */
    private void refreshVisibleItems(boolean refresh) {
        // Cleared for the loop so getView rebinds text and checkboxes without reloading images,
        // then set back to true.
        refreshItems = refresh;
        int firstIndex = gridView.getFirstVisiblePosition();
        int lastIndex = gridView.getLastVisiblePosition();
        for (int i = firstIndex; i <= lastIndex; i++) {
            // Grid children are numbered from the first visible position: with positions 6 to 11
            // on screen, children 0 to 5 are reused in place.
            View view = gridView.getChildAt(i - firstIndex);
            presetAdapter.getView(i, view, gridView);
        }
        refreshItems = true;
    }

    /**
     * 全部选中或全部取消选中
     */
    private void selectAllPresets(boolean value) {
        // Changes only the flags; the counter and the views are left to the caller.
        for (PresetBean presetBean : presetArray) {
            if (value && !presetBean.isSelect()) {
                presetBean.setSelect(true);
            } else if (!value && presetBean.isSelect()) {
                presetBean.setSelect(false);
            }
        }
    }

    public void setSelectMode(boolean select) {
        applySelectMode(select, false);
    }

    public void dismissTipsDialog() {
        // Looks the dialog up by tag and dismisses it only if one is attached.
        CommonWithPicEditTextDialog dialog = (CommonWithPicEditTextDialog) getActivity().getSupportFragmentManager().findFragmentByTag(CommonWithPicEditTextDialog.TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setGridVisible(boolean visible) {
        gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setResizeIconDown(boolean down) {
        if (down) {
            ViewUtils.setImageResource(resizeIcon, R.drawable.preview_preset_launch_down);
        } else {
            ViewUtils.setImageResource(resizeIcon, R.drawable.preview_preset_launch_up);
        }
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static PreviewPresetFragment newInstance(String deviceId, int channelId, boolean hasPtr, boolean isFisheyeDev) {
        Bundle bundle = new Bundle();
        PreviewPresetFragment fragment = new PreviewPresetFragment();
        bundle.putString("bundle_device_id", deviceId);
        bundle.putInt("bundle_channel_id", channelId);
        bundle.putBoolean("bundle_is_support_ptz", hasPtr);
        bundle.putBoolean("bundle_is_support_fisheye", isFisheyeDev);
        fragment.setArguments(bundle);
        return fragment;
    }


    // 以下为辅助逻辑
    private int[] getSelectedPresetIds() {
        // Ids follow list order, and an empty selection gives an empty array.
        ArrayList<Integer> presetIDArrayList = new ArrayList<>();
        for (int i = 0; i < presetArray.size(); i++) {
            if (presetArray.get(i).isSelect()) {
                presetIDArrayList.add(presetArray.get(i).getPresetID());
            }
        }
        return DisplayUtils.toIntArray(presetIDArrayList);
    }

    private void showPresetNotExistDialog() {
        final TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.dialog_preset_not_exist), "",
                true, false)
                .setButtonText(2, getString(R.string.common_confirm));
        tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int choice, TipsDialog dialog) {
                // Only the button with index 2 acts. Any other choice leaves the dialog open.
                if (choice == 2) {
                    // Removes the local thumbnail of the preset jumped to last, found through
                    // selectedIndex, before asking the device to remove that preset.
                    File file = new File(presetArray.get(selectedIndex).getFileUrl(deviceId, channelId));
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                    // The result comes back through the removeRequestId branch of eventListener,
                    // which reloads the list.
                    removeRequestId = getDevContext().devReqRemovePreset(deviceId, new
                            int[]{presetArray.get(selectedIndex).getPresetID()}, 1, channelId);
                    if (removeRequestId > 0) {
                        showLoading(null);
                        requesting = true;
                    } else {
                        showToast(getString(R.string.preset_send_request_fail));
                    }
                    tipsDialog.dismiss();
                }
            }
        });
        tipsDialog.show(getActivity().getSupportFragmentManager(), TipsDialog.TAG);

    }

    private void setIconVisibility(int visibility) {
        // Icon visibility is changed only for PTZ devices hosted in a PreviewLayout.
        if (hasPtr && hostView instanceof PreviewLayout) {
            ViewUtils.setVisibility(visibility, resizeIcon);
        }
    }

    public void setSelectListener(PresetSelectListener selectListener) {
        this.presetSelectListener = selectListener;
    }

    /**
     * Gets select-mode changes and the edit and delete enable states as the selection changes.
     */
    interface PresetSelectListener {
        void onSelectModeChanged(boolean isSelectMode);

        /**
         * 选中条目数目为1时，“编辑”图标可用
         */
        void onSingleSelectedChanged(boolean canEdit);

        /**
         * 选中数目为0，删除按钮不可用
         */
        void onAnySelectedChanged(boolean canDelete);
    }

    /**
     * Must be set before onCreateView for setIconVisibility to apply, and before the taps that
     * forward to the host.
     */
    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    public void refreshPresets(boolean updateAllItems) {
        reloadPresets(updateAllItems);
        updateEmptyView();
    }

    public void applySelectMode(boolean selected, boolean updateAllItems) {
        // The flag is set before the listener is told and before the cells are rebound, so getView
        // already draws the checkboxes or hides them.
        isSelectModel = selected;
        if (presetSelectListener != null) {
            presetSelectListener.onSelectModeChanged(selected);
        }
        // 退出选择模式时，全部置为未选中
        if (!selected) {
            // Leaving select mode clears every flag and the counter, so the next long press starts
            // from one selection.
            selectAllPresets(false);
            mSingleSelectedCount = 0;
            if (hasPtr) {
                resizeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // The resize icon is hidden during selection and shown again afterwards, on PTZ
            // devices only.
            if (hasPtr) {
                resizeIcon.setVisibility(View.GONE);
            }
        }
        if (updateAllItems) {
            presetAdapter.notifyDataSetChanged();
        } else if (!presetArray.isEmpty()) {
            refreshVisibleItems(false);
        }
    }


    // 以下为内部类
    class PresetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presetArray.size();
        }

        @Override
        public Object getItem(int position) {
            return presetArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell gets inflated and its ViewHolder stored in the tag; a recycled cell
            // reuses its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_preview_preset, null);
                holder.textView = convertView.findViewById(R.id.preview_preset_item_tv);
                holder.imageView = convertView.findViewById(R.id.preview_preset_item_iv);
                holder.imageViewMask = convertView.findViewById(R.id.preview_preset_item_edit_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PresetBean bean = presetArray.get(position);
            // 选择模式时显示选择框
            if (isSelectModel) {
                holder.imageViewMask.setVisibility(View.VISIBLE);
                if (bean.isSelect()) {
                    holder.imageViewMask.setImageResource(R.drawable.checkbox_normal);
                } else {
                    holder.imageViewMask.setImageResource(R.drawable.checkbox_uncheck_normal);
                }
            } else {
                holder.imageViewMask.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            float screenWidth = DisplayUtils.getScreenSize(context)[0];
            // The cell width is a third of the screen width minus both grid paddings, less both
            // item paddings. Example: screen 1080, grid padding 24, item padding 6 gives (1080 -
            // 48) / 3 = 344, then 344 - 12 = 332.
            lp.width = (int) ((int) (screenWidth - getResources().getDimension(R.dimen.preview_preset_gridview_padding) * 2) / 3
                    - getResources().getDimension(R.dimen.preview_preset_gridview_item_padding) * 2);
            if (isFisheyeDev) {
                lp.height = lp.width; //鱼眼预置点设为正方形
            } else {
                // Other devices get a 16:9 thumbnail: 332 * 0.5625 = 186.75, truncated to 186.
                lp.height = (int) (lp.width * 0.5625F);
            }
            holder.imageView.setLayoutParams(lp);
            holder.textView.setText(bean.getName());
            String url = bean.getFileUrl(deviceId, channelId);
            // Images are loaded only when refreshItems is true, with disk caching off and a
            // placeholder that is also used on error.
            if (refreshItems) {
                ImageOptions options = new ImageOptions();
                options.setDiskCache(false);
                options.setCrossFade(false);
                options.setPlaceholder(getActivity().getResources().getDrawable(R.drawable.device_cover_m_light));
                options.setErrorDrawable(getActivity().getResources().getDrawable(R.drawable.device_cover_m_light));
                ImageLoaderProxy.getInstance().load(getContext(), url, holder.imageView, options);
            }
            Logger.debug(TAG, "### PresetAdapter: bean.getFileUrl() = " + url + "; position = " + position);

            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
            ImageView imageViewMask;
        }

    }

    /**
     * 滚动时调位图标事件
     */
    private PreviewPresetFragment.ResizeIconHandler resizeHandler = new PreviewPresetFragment.ResizeIconHandler(this);

    /**
     * Holds the fragment weakly so queued messages do not keep it alive.
     */
    private static class ResizeIconHandler extends Handler {
        private WeakReference<PreviewPresetFragment> fragmentReference;

        ResizeIconHandler(PreviewPresetFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PreviewPresetFragment fragment = fragmentReference.get();
            // A fragment that has been collected or detached is skipped, so the icon animation
            // never runs without it.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // Reverses the scroll animation, from the target offset back to 0 over 200 ms, and
            // marks the icon as shown.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(fragment.resizeIcon, "translationX",
                    fragment.getResources().getDimension(R.dimen.preview_preset_resize_icon_anim_target_value), 0f);
            objectAnimator.setDuration(200L);
            objectAnimator.start();
            fragment.adjustIconIsShow = true;
        }
    }

    private VMSAppEvent.AppEventHandler eventListener = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Events whose id matches neither request are ignored.
            if (removeRequestId == event.id) {
                dismissLoading();
                requesting = false;
                // param0 of 0 means success: the whole list is rebuilt with thumbnails, select
                // mode ends and the empty view is updated. Otherwise a toast shows the error text
                // for param1.
                if (event.param0 == 0) {
                    reloadPresets(true);    // 刷新整个预置点列表
                    applySelectMode(false, true);
                    updateEmptyView();
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            } else if (gotoRequestId == event.id) {
                dismissLoading();
                requesting = false;

                // Any other jump result shows a toast. On success, an expanded preset panel
                // slides back.
                if (event.param0 != 0 && event.lparam == -64321L) { // 预置点不存在
                    // A failure carrying that lparam value opens the dialog, which can remove the
                    // preset at selectedIndex.
                    showPresetNotExistDialog();
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                    // The toast text comes from getErrorMessage(param1) even when param0 is 0.
                    if (event.param0 == 0 && hostView instanceof PreviewLayout
                            && ((PreviewLayout) hostView).isFisheyeHidden()) {
                        ((PreviewLayout) hostView).stopPreviewGuide();
                    }
                }
            }
        }
    };

    /**
     * Exactly one of the grid and the no-preset text is visible, depending on whether the list is
     * empty.
     */
    private void updateEmptyView() {
        if (presetArray.isEmpty()) {
            gridView.setVisibility(View.GONE);
            tvNoPreset.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            tvNoPreset.setVisibility(View.GONE);
        }
    }

}
