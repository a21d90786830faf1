/*
 * Holds the device list that concrete RecyclerView adapters built on BaseRecyclerAdapter read
 * through the protected field.
 */
package com.jaltatia.vms.ui.devicelist;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseRecyclerAdapter;

import java.util.List;

public abstract class DeviceListAdapter<VH extends RecyclerView.ViewHolder>  extends BaseRecyclerAdapter<VH> {

    protected List<VMSDevice> devices;

    public void setDevices(List<VMSDevice> devices) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list are
        // seen by subclasses.
        this.devices = devices;
    }
}
