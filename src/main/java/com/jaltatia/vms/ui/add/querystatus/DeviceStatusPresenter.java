/*
 * Starts a device status request and detaches its event listener.
 */
package com.jaltatia.vms.ui.add.querystatus;

interface DeviceStatusPresenter {
    void requestDeviceStatus();

    void unregisterListener();
}
