/*
 * Lists devices as selectable grid items, with optional header, footer and empty-view cells built
 * by providers. Selection lives in the selectedIds list passed in, which taps, selectAll and
 * clearSelection edit in place, so the caller sees the same changes; setData swaps all three lists
 * and redraws. getItemCount sets the isEmpty flag that getItemViewType reads, so view types depend
 * on a count having been taken first. Each device cell shows its name, a cover, an offline mask, a
 * check icon, and a marker when its id is in previewIds.
 */
package com.jaltatia.vms.ui.preview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.AdapterExtraViewProvider;

import com.jaltatia.foundation.ViewUtils;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.util.List;

/**
 * <pre>
 *     desc   : 设备列表适配器
 * </pre>
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VMSDevice> devices;
    private List<String> selectedIds;
    private List<String> previewIds;
    private AdapterExtraViewProvider headerAdapter;
    private AdapterExtraViewProvider footerAdapter;
    private AdapterExtraViewProvider emptyAdapter;
    /**
     * Written by getItemCount and read by getItemViewType; it is true while the device list is
     * empty.
     */
    private boolean isEmpty;
    private SelectionListener selectionListener;

    public DeviceListAdapter(List<VMSDevice> devices, List<String> selectedIds,
                             List<String> previewIds) {
        this.devices = devices;
        this.selectedIds = selectedIds;
        this.previewIds = previewIds;
        this.emptyAdapter = null;
        this.headerAdapter = null;
        this.footerAdapter = null;
        isEmpty = false;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Counts list entries, so an id added twice counts twice.
     */
    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Clears first so that ids already selected are not added again; afterwards the list holds one
     * id per device entry, in device order.
     */
    public void selectAll() {
        selectedIds.clear();
        for (VMSDevice device : devices) {
            selectedIds.add(device.getID());
        }
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Replaces the list references without copying them, so later selection edits go to the new
     * selectedIds.
     */
    public void setData(List<VMSDevice> devices, List<String> selectedIds,
                        List<String> previewIds) {
        this.devices = devices;
        this.selectedIds = selectedIds;
        this.previewIds = previewIds;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The reserved types are the three values up to Integer.MAX_VALUE, kept apart from the
        // device type 1. Each one is built by its provider, which must be set whenever
        // getItemViewType returns that type.
        switch (viewType) {
            // 尾部
            case 2147483645:
                return footerAdapter.createViewHolder(parent);
            // 头部
            case 2147483646:
                return headerAdapter.createViewHolder(parent);
            // 空视图
            case 2147483647:
                return emptyAdapter.createViewHolder(parent);
            default:
                return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_preview_add_device_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2147483645:
                footerAdapter.bindViewHolder(holder);
                break;
            case 2147483646:
                headerAdapter.bindViewHolder(holder);
                break;
            case 2147483647:
                emptyAdapter.bindViewHolder(holder);
                break;
            default:
                VMSDevice device = devices.get(position);
                final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
                ViewUtils.setText(viewHolder.nameTv, device.getName());

                // Offline devices show the cover mask, and online ones hide it.
                ViewUtils.setVisibility(device.isOnline() ? View.GONE : View.VISIBLE, viewHolder.coverMask);
                // The selection state is captured at bind time and the click handler toggles from
                // it. notifyItemChanged then rebinds the cell, so the next tap starts from the
                // updated state.
                final boolean selected = selectedIds.contains(device.getID());
                viewHolder.setSelected(selected);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selected) {
                            viewHolder.setSelected(false);
                            selectedIds.remove(device.getID());
                        } else {
                            viewHolder.setSelected(true);
                            selectedIds.add(device.getID());
                        }
                        if (selectionListener != null) {
                            // Reports the new state, which is the inverse of the state captured at
                            // bind time.
                            selectionListener.onSelectionChanged(!selected, device.getID());
                        }
                        notifyItemChanged(viewHolder.getAdapterPosition());
                    }
                });

                // An empty or null cover uri falls back to the bundled light cover drawable.
                String coverUri = device.getCoverUri();
                if (TextUtils.isEmpty(coverUri)) {
                    viewHolder.coverIv.setImageResource(R.drawable.device_cover_m_light);
                } else {
                    ImageOptions options = new ImageOptions();
                    // No fade; the loader then also skips the memory cache.
                    options.setCrossFade(false);
                    ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverUri, viewHolder.coverIv, options);
                }
                viewHolder.previewIv.setVisibility(previewIds.contains(device.getID()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The header takes position 0 first, then the empty flag applies, then the last position is
     * the footer. For example, three devices plus a footer give a count of 4, so position 3 is the
     * footer and positions 0 to 2 are type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerAdapter != null && position == 0) {
            return 2147483646;
        }
        if (isEmpty) {
            // Integer.MAX_VALUE equals 2147483647, the empty-view case in onCreateViewHolder and
            // onBindViewHolder.
            return Integer.MAX_VALUE;
        }
        if (footerAdapter != null && position == getItemCount() - 1) {
            return 2147483645;
        }

        return 1;
    }

    /**
     * With no devices the count is 1 if an empty provider exists and 0 otherwise, and the header
     * and footer are ignored. Otherwise a present header and a present footer each add one.
     */
    @Override
    public int getItemCount() {
        // 如果没有内容，如有EmptyView，显示EmptyView
        if (devices.size() == 0) {
            isEmpty = true;
            return emptyAdapter == null ? 0 : 1;
        }
        isEmpty = false;
        int itemCount = devices.size();

        itemCount = headerAdapter != null ? itemCount + 1 : itemCount;

        itemCount = footerAdapter != null ? itemCount + 1 : itemCount;

        return itemCount;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only a different provider reference triggers a full refresh.
     */
    public void setEmptyViewProvider(AdapterExtraViewProvider emptyAdapter) {
        if (this.emptyAdapter != emptyAdapter) {
            this.emptyAdapter = emptyAdapter;
            notifyDataSetChanged();
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverIv;
        public TextView coverMask;
        public TextView nameTv;
        public ImageView selectStatusIv;
        public TextView previewIv;

        public DeviceViewHolder(View view) {
            super(view);
            coverIv = view.findViewById(R.id.device_cover_iv);
            coverMask = view.findViewById(R.id.device_cover_mask);
            nameTv = view.findViewById(R.id.device_name_tv);
            selectStatusIv = view.findViewById(R.id.device_select_status_iv);
            previewIv = view.findViewById(R.id.device_select_preview_iv);
        }

        /**
         * Only the check icon changes; the item view's own selected state is left as it is.
         */
        public void setSelected(boolean isSelected) {
            if (isSelected) {
                selectStatusIv.setImageResource(R.drawable.checkbox_normal);
            } else {
                selectStatusIv.setImageResource(R.drawable.checkbox_uncheck_normal);
            }
        }

    }

    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected, String deviceId);
    }
}
