/*
 * Lists the subscribed message entries in a recycler view, one row per subscription, with the
 * row's device name and cover image. Device types come from a separate device list, matched by id,
 * and choose the fallback NVR or IPC drawable when no cover file exists. setData swaps the message
 * list, device list and source tag together and redraws every row. Row clicks pass the
 * subscription, the source tag and the device type, looked up again at click time, to the
 * listener.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubscribeCenterAdapter extends BaseRecyclerAdapter<SubscribeViewHolder> {
    private List<VMSDevice> devices;
    private List<DeviceSubscibeMessageBean> subscribeMessages;
    private SubscribeViewHolder.ItemClickListener listener;
    private String sourceTag;

    public SubscribeCenterAdapter(Context context, List<DeviceSubscibeMessageBean> subscribeMessages, List<VMSDevice> devices, SubscribeViewHolder.ItemClickListener listener, String sourceTag) {
        this.devices = devices;
        // Both the constructor and setData replace a null message list with an empty one.
        this.subscribeMessages = subscribeMessages == null ? new ArrayList<>() : subscribeMessages;
        this.listener = listener;
        this.sourceTag = sourceTag;
    }

    @Override
    public int getContentItemCount() {
        // Because of the replacement on null, the count never needs a null check here.
        return subscribeMessages.size();
    }

    public void setData(List<DeviceSubscibeMessageBean> subscribeMessages, List<VMSDevice> devices, String sourceTag) {
        this.subscribeMessages = subscribeMessages == null ? new ArrayList<>() : subscribeMessages;
        this.devices = devices;
        this.sourceTag = sourceTag;
        // Every visible row is rebound, so images, names and click targets match the new lists.
        notifyDataSetChanged();
    }

    @Override
    public int getContentItemViewType(int viewType) {
        return 0;
    }

    @Override
    public SubscribeViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new SubscribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sub_center, parent, false));
    }

    /**
     * Linear scan of the device list by id; returns null when the list is null or no device
     * matches.
     */
    private String findDeviceType(DeviceSubscibeMessageBean messageInfo) {
        if (devices != null) {
            for (VMSDevice d : devices) {
                if (d.getID().equals(messageInfo.getStrDeviceId())) {
                    return d.getDeviceType();
                }
            }
        }
        return null;
    }

    @Override
    public void onBindContentViewHolder(SubscribeViewHolder holder, int position) {
        final DeviceSubscibeMessageBean messageInfo = subscribeMessages.get(position);
        if (messageInfo != null) {
            holder.deviceName.setText(messageInfo.getStrDeviceName());
            String coverUri = VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(messageInfo.getStrDeviceId());
            File coverFile = new File(coverUri);
            if (coverFile.exists()) {
                ImageOptions options = new ImageOptions();
                options.setCrossFade(false);
                options.setDiskCache(false);
                ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverUri, holder.deviceImage, options);
            } else {
                // A null type from an unmatched subscription falls through to the IPC drawable.
                if ("NVR".equals(findDeviceType(messageInfo))) {
                    holder.deviceImage.setImageResource(R.drawable.nvr);
                } else {
                    holder.deviceImage.setImageResource(R.drawable.ipc);
                }
            }
            // Every row here is already subscribed, so the order label is always hidden.
            holder.orderText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        // The position, the source tag and the device type are all read at click
                        // time, so they follow any later setData, while the subscription is the
                        // one bound to this row.
                        listener.onItemClicked(v, position, messageInfo, sourceTag, findDeviceType(messageInfo));
                    }
                }
            });
        }
    }
}
