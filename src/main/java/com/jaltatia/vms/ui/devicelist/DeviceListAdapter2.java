/*
 * Binds devices into list-mode rows held by DeviceListViewHolder, using the same steps as the card
 * adapter: name, local cover file or default drawable, owning-NVR subtitle, offline mask and
 * fisheye styling. Only the row and the more icon report clicks, through an optional
 * DeviceItemListener. Each visual state is set in both branches, so recycled rows carry nothing
 * over.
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
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter2 extends DeviceListAdapter<DeviceListViewHolder> {

    private DeviceItemListener listener;

    public DeviceListAdapter2(List<VMSDevice> devices, DeviceItemListener listener) {
        // A null list is replaced by an empty one, so getContentItemCount returns 0 instead of
        // failing. A non-null list is kept by reference, so outside changes appear after the
        // adapter is notified.
        this.devices = devices == null ? new ArrayList<VMSDevice>() : devices;
        this.listener = listener;
    }

    @Override
    public int getContentItemCount() {
        return devices.size();
    }

    @Override
    public void onBindContentViewHolder(@NonNull final DeviceListViewHolder holder, int position) {
        final VMSDevice device = devices.get(position);
        // deviceBean can be null; only the fisheye step reads it, and it treats null as
        // non-fisheye.
        DeviceBean deviceBean = VMSApplication.instance.getAppContext().getDevContext().devGetDeviceBeanById(device.getID());
        holder.nameText.setText(device.getName());

        //设备封面
        String coverPath = device.getCoverUri();
        File coverFile = new File(coverPath);
        // Rows whose cover file is absent fall back to the default drawable and show the play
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
            holder.coverMaskLayout.setVisibility(View.GONE);
        } else {
            // Offline rows show the cover mask and make the play icon INVISIBLE, so it keeps its
            // layout space; this overrides the VISIBLE set in the cover step.
            holder.coverMaskLayout.setVisibility(View.VISIBLE);
            holder.coverPlayImage.setVisibility(View.INVISIBLE);
        }

        //设备是否鱼眼设备
        if (deviceBean != null && deviceBean.isSupportFishEye()) {
            holder.coverImage.setBackgroundColor(holder.coverImage.getResources().getColor(R.color.black));
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.coverImage.setBackgroundColor(holder.coverImage.getResources().getColor(R.color.white));
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }


        // Listeners capture the final device and are reset on each bind, so a reused row never
        // reports a stale device.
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
    }


    @NonNull
    @Override
    public DeviceListViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new DeviceListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_device_list_mode, parent, false));

    }

    @Override
    public int getContentItemViewType(int position) {
        // There is only one view type, so viewType in onCreateContentViewHolder is ignored.
        return 0;
    }
}
