/*
 * Click callbacks from the device adapters, each given the tapped row's device.
 */
package com.jaltatia.vms.ui.devicelist;

import com.jaltatia.vms.bean.VMSDevice;

public interface DeviceItemListener {

    void onItemClick(VMSDevice device);

    void onMoreClick(VMSDevice device);

    void onFindHelpClick(VMSDevice device);

}
