package com.jaltatia.foundation.bean;

import java.io.Serializable;

/**
 * One Wi-Fi network found by a scan (by the phone or by a device during onboarding), plus the
 * password and hidden flag the user adds before it is sent to a device. Passed between screens as
 * a Serializable extra.
 * auth 0 is an open network; any other value needs a password.
 */
public class TPWifiScanResult implements Serializable {

    private String ssid;
    private String bssid;
    // signal level, 0 (weakest) to 4 (strongest)
    private int rssi;
    private int auth;
    private int encryption;
    private String password;
    private boolean hidden;

    public TPWifiScanResult(String ssid, String bssid, int rssi, int auth, int encryption) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
        this.auth = auth;
        this.encryption = encryption;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * One "name: value" line per field; the password is not printed.
     */
    @Override
    public String toString() {
        return "ssid: " + ssid + "\n"
                + "bssid: " + bssid + "\n"
                + "rssi: " + rssi + "\n"
                + "auth: " + auth + "\n"
                + "encryption: " + encryption + "\n"
                + "hidden: " + hidden + "\n";
    }
}
