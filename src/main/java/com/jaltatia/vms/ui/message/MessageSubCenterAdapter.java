/*
 * Lists devices in the message subscription center. Each row shows a cover image, the device name
 * and a marker that is visible only when no subscription matches the device. Devices and
 * subscriptions are two separate lists, replaced together by setData, and a row is matched to
 * subscriptions by device id. Row taps go to the listener with the current adapter position and
 * the device bound to that row.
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

public class MessageSubCenterAdapter extends BaseRecyclerAdapter<MessageSubCenterAdapter.SubCenterDeviceViewHolder> {

    private List<VMSDevice> devices;
    private List<DeviceSubscibeMessageBean> subscribeMessages;
    private SubCenterDeviceViewHolder.DeviceClickListener itemClickListener;

    public MessageSubCenterAdapter(Context context, List<VMSDevice> deviceList, List<DeviceSubscibeMessageBean> subscribeMessages, SubCenterDeviceViewHolder.DeviceClickListener listener) {
        this.devices = deviceList;
        this.subscribeMessages = subscribeMessages;
        itemClickListener = listener;
    }

    @Override
    public int getDataCount() {
        // A null device list counts as zero rows.
        return devices == null ? 0 : devices.size();
    }

    /**
     * Only swaps the references and does not notify, so rows change only after a notify call
     * follows.
     */
    public void setData(List<VMSDevice> deviceList, List<DeviceSubscibeMessageBean> subscribeMessages) {
        this.devices = deviceList;
        this.subscribeMessages = subscribeMessages;
    }

    @Override
    public SubCenterDeviceViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new SubCenterDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sub_center,parent,false));
    }

    /**
     * Linear scan comparing each subscription's device id string with the device id; a null
     * subscription list means not subscribed.
     */
    private boolean isSubscribed(VMSDevice device) {
        if (subscribeMessages != null) {
            for (DeviceSubscibeMessageBean subscribeMessage : subscribeMessages) {
                if (subscribeMessage.getStrDeviceId().equals(device.getID())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onBindDataViewHolder(SubCenterDeviceViewHolder holder, int p) {
        final VMSDevice device = devices.get(p);

        // A null entry leaves the row untouched and attaches no listener.
        if (null != device) {
            holder.deviceNameView.setText(device.getName());
            //---begin----获得设备封面
            String coverImpPath = VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(device.getID());
            // A cover file on disk is loaded without cross-fade or disk caching. When it is
            // absent, type "NVR" gets the NVR drawable and every other type, including null, gets
            // the IPC one.
            File file = new File(coverImpPath);
            if (file.exists()) {
                ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
                ImageOptions options = new ImageOptions();
                options.setCrossFade(false);
                options.setDiskCache(false);
                imageLoader.load(VMSApplication.instance, coverImpPath, holder.coverImage, options);
            } else {
                if ("NVR".equals(device.getDeviceType())) {
                    holder.coverImage.setImageResource(R.drawable.nvr);
                } else {
                    holder.coverImage.setImageResource(R.drawable.ipc);
                }
            }
            //---end---获得设备封面
            if (isSubscribed(device)) {
                holder.orderView.setVisibility(View.INVISIBLE);
            } else {
                holder.orderView.setVisibility(View.VISIBLE);
            }
            Logger.debug("MessageAllDeviceAdapter","getDeviceType: " + device.getDeviceType());

            // 设置监听 onItemClicked
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // The position is read at click time, so it reflects moves since binding,
                        // while the device is the one captured when the row was bound.
                        int adapterPosition = holder.getAdapterPosition();
                        itemClickListener.onDeviceClick(v,adapterPosition,device);
                    }
                }
            });
        }
    }

    @Override
    public int getDataViewType(int p) {
        return 0;
    }

    static class SubCenterDeviceViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverImage;
        private TextView deviceNameView;
        private TextView orderView;

        public SubCenterDeviceViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.msg_sub_center_device_imageview_id);
            deviceNameView = itemView.findViewById(R.id.msg_sub_center_device_name_tv);
            orderView = itemView.findViewById(R.id.msg_sub_center_order_tv);

            LinearLayout linearLayout = itemView.findViewById(R.id.msg_sub_center_linearlayout_id);

            linearLayout = itemView.findViewById(R.id.msg_sub_center_inner_linearlayout_id);
        }

        /**
         * Callback receiving the tapped row view, its adapter position and its device.
         */
        public interface DeviceClickListener{
            void onDeviceClick(View v, int xPos, VMSDevice device);
        }
    }


}
