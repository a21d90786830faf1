/*
 * Lists every device in a recycler view and marks which ones have no message subscription. Each
 * row shows the device name, a cover image loaded from a local file when one exists, and otherwise
 * a fixed NVR or IPC drawable. Subscription state is found by matching the device id against the
 * subscribed list given to the constructor. Row clicks go to the listener with the row's current
 * position and the device bound to it.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import com.jaltatia.foundation.Logger;

import java.io.File;
import java.util.List;

public class MessageAllDeviceAdapter extends BaseRecyclerAdapter<MessageAllDeviceAdapter.DeviceViewHolder> {

    private List<VMSDevice> devices;
    private List<DeviceSubscibeMessageBean> subscribedDevices;
    private MessageSubCenterAdapter.SubCenterDeviceViewHolder.DeviceClickListener listener;

    public MessageAllDeviceAdapter(Context context, List<VMSDevice> devices, List<DeviceSubscibeMessageBean> subscribedDevices, MessageSubCenterAdapter.SubCenterDeviceViewHolder.DeviceClickListener listener) {
        this.devices = devices;
        this.subscribedDevices = subscribedDevices;
        this.listener = listener;
    }

    @Override
    public int getContentItemCount() {
        // A null device list shows as an empty list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public int getContentItemViewType(int viewType) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public DeviceViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sub_center, parent, false));
    }

    /**
     * Linear scan that stops at the first subscription whose device id equals this device's id; a
     * null subscribed list means nothing is subscribed.
     */
    private boolean isSubscribed(VMSDevice device) {
        if (subscribedDevices != null) {
            for (DeviceSubscibeMessageBean messageInfo : subscribedDevices) {
                if (messageInfo.getStrDeviceId().equals(device.getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBindContentViewHolder(DeviceViewHolder holder, int position) {
        final VMSDevice device = devices.get(position);
        if (device != null) {
            holder.deviceName.setText(device.getName());
            // The cover path is looked up per device id, and only a file that exists on disk is
            // handed to the image loader.
            String coverUri = VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(device.getID());
            File coverFile = new File(coverUri);
            if (coverFile.exists()) {
                ImageOptions options = new ImageOptions();
                options.setCrossFade(false);
                // Disk caching is off, so a changed cover file is read again instead of served
                // from the loader's cache.
                options.setDiskCache(false);
                ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverUri, holder.deviceImage, options);
            } else {
                // With the constant first, a null device type falls through to the IPC drawable.
                if ("NVR".equals(device.getDeviceType())) {
                    holder.deviceImage.setImageResource(R.drawable.nvr);
                } else {
                    holder.deviceImage.setImageResource(R.drawable.ipc);
                }
            }
            boolean isSubscribed = isSubscribed(device);
            // The order label is shown only for devices that are not yet subscribed.
            if (isSubscribed) {
                holder.orderText.setVisibility(View.GONE);
            } else {
                holder.orderText.setVisibility(View.VISIBLE);
            }
            Logger.debug("getDeviceType", "MessageAllDeviceAdapter getDeviceType: " + device.getDeviceType());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it reflects later
                        // inserts or removals, while the device is the one captured when the row
                        // was bound.
                        int position = holder.getAdapterPosition();
                        listener.onDeviceClick(v, position, device);
                    }
                }
            });
        }
    }

    /**
     * Holds the image, name and order-label views of the shared sub center row layout.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView deviceImage;
        private TextView deviceName;
        private TextView orderText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceImage = itemView.findViewById(R.id.msg_sub_center_device_imageview_id);
            deviceName = itemView.findViewById(R.id.msg_sub_center_device_name_tv);
            orderText = itemView.findViewById(R.id.msg_sub_center_order_tv);
            LinearLayout rootViewLinearLayout = itemView.findViewById(R.id.msg_sub_center_linearlayout_id);
            LinearLayout contentViewLinearLayout = itemView.findViewById(R.id.msg_sub_center_inner_linearlayout_id);
        }
    }
}
