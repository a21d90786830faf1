/*
 * Binds a device list into card-style rows. For each position it reads the device and looks up its
 * extra bean by ID, then fills the name, cover, owning-NVR subtitle, offline mask and cover
 * styling into a DeviceCardViewHolder. Each visual state is set in both branches of its check, so
 * a recycled holder keeps nothing from the previous device. Taps on the row, the more icon and the
 * help button go to one DeviceItemListener with the bound device.
 */
package com.jaltatia.vms.ui.devicelist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.VMSDevice;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.io.File;
import java.util.List;

public class DeviceCardAdapter extends DeviceListAdapter<DeviceCardViewHolder> {

    /**
     * May be null; each click handler checks it when the tap happens and otherwise does nothing.
     */
    private DeviceItemListener listener;

    /**
     * The list is kept by reference, not copied, and must be non-null because getContentItemCount
     * reads its size.
     */
    public DeviceCardAdapter(List<VMSDevice> devices, DeviceItemListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public int getContentItemCount() {
        return devices.size();
    }

    @Override
    public void onBindContentViewHolder(@NonNull final DeviceCardViewHolder holder, int position) {
        // deviceBean is used only in the fisheye step below, where a null bean is handled like a
        // non-fisheye device.
        final VMSDevice device = devices.get(position);
        DeviceBean deviceBean = VMSApplication.instance.getAppContext().getDevContext().devGetDeviceBeanById(device.getID());
        holder.nameText.setText(device.getName());

        //设备封面
        String coverPath = device.getCoverUri();
        File coverFile = new File(coverPath);
        // The cover image is loaded only when the local file exists; otherwise the default
        // drawable and the play icon are shown, though the offline step below can still hide the
        // icon.
        if (coverFile.exists()) {
            ImageOptions options = new ImageOptions();
            options.setCrossFade(false);
            options.setDiskCache(false);
            ImageLoaderProxy.getInstance().load(VMSApplication.instance, coverPath, holder.coverImage, options);
            holder.coverPlayImage.setVisibility(View.GONE);
        } else {
            holder.coverImage.setImageResource(R.drawable.device_cover_m_light);
            holder.coverPlayImage.setVisibility(View.VISIBLE);
        }

        //所属NVR
        String nvrName = device.getNVRName();
        if (!TextUtils.isEmpty(nvrName)) {
            holder.subNameText.setVisibility(View.VISIBLE);
            holder.subNameText.setText(holder.subNameText.getResources().getString(R.string.device_under_nvr_name, nvrName));
        } else {
            holder.subNameText.setVisibility(View.GONE);
        }

        //设备在线状态
        if (device.isOnline()) {
            holder.maskLayout.setVisibility(View.GONE);
        } else {
            // This step runs after the cover step and overrides it. An offline device with no
            // cover file first gets the play icon VISIBLE, then GONE here, leaving only the mask.
            holder.coverPlayImage.setVisibility(View.GONE);
            holder.maskLayout.setVisibility(View.VISIBLE);
        }

        //设备是否鱼眼设备
        if (deviceBean != null && deviceBean.isSupportFishEye()) {
            // Fisheye covers use FIT_CENTER, which keeps the aspect ratio and shows black where
            // the image leaves space; other covers are stretched to fill with FIT_XY on white.
            holder.coverImage.setBackgroundColor(holder.coverImage.getResources().getColor(R.color.black));
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.coverImage.setBackgroundColor(holder.coverImage.getResources().getColor(R.color.white));
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Listeners are replaced on every bind and capture the final device, so a recycled view
        // always reports the device it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(device);
                }
            }
        });
        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(device);
                }
            }
        });
        holder.findHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindHelpClick(device);
                }
            }
        });

    }


    @NonNull
    @Override
    public DeviceCardViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new DeviceCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_device_card_mode, parent, false));

    }

    @Override
    public int getContentItemViewType(int position) {
        // There is only one view type, so onCreateContentViewHolder ignores viewType.
        return 0;
    }
}
