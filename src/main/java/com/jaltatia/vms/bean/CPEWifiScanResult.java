/*
 * Extends the foundation Wi-Fi scan result with a device name. It passes the five scan fields to
 * the superclass and appends the name as an extra line to the parent's toString text.
 */
package com.jaltatia.vms.bean;

import com.jaltatia.foundation.bean.TPWifiScanResult;

public class CPEWifiScanResult extends TPWifiScanResult {
    public String mDeviceName;

    public CPEWifiScanResult(String ssid, String bssid, int level, int frequency, int security, String deviceName) {
        super(ssid, bssid, level, frequency, security);
        this.mDeviceName = deviceName;
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "mDeviceName: " + mDeviceName + "\n";
        return result;
    }
}
