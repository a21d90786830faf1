/*
 * Immutable record of a device's MAC string, an int connect time and an AP-support flag, all fixed
 * at construction; nothing here checks the MAC format.
 */
package com.jaltatia.vms.bean;

public class DeviceBeanForOnboarding {

    private int mConnectTime;
    private String mDeviceMac;
    private boolean mIsSupportAp;

    public DeviceBeanForOnboarding(int connectTime, String deviceMac, boolean isSupportAp) {
        this.mConnectTime = connectTime;
        this.mDeviceMac = deviceMac;
        this.mIsSupportAp = isSupportAp;
    }

    public int getConnectTime() {
        return mConnectTime;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isSupportAp() {
        return mIsSupportAp;
    }
}
