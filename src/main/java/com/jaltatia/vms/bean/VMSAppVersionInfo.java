/*
 * Holds one app release's version code, name, change log, download URL, size and upgrade level.
 * With private fields and getters only, the values are fixed once the six-argument constructor
 * runs, and the no-argument constructor leaves them null or zero.
 */
package com.jaltatia.vms.bean;

public class VMSAppVersionInfo {
    private int mVersionCode;

    private String mVersionName;
    private String mVersionLog;
    private String mAppDownloadUrl;

    private int mAppSize;

    private int mUpgradeLevel;

    public VMSAppVersionInfo() {
    }

    public VMSAppVersionInfo(int versionCode, String versionName, String versionLog, String appDownloadUrl,
                             int appSize, int upgradeLevel) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mVersionLog = versionLog;
        mAppDownloadUrl = appDownloadUrl;
        mAppSize = appSize;
        mUpgradeLevel = upgradeLevel;
    }

    public String getAppDownloadUrl() {
        return mAppDownloadUrl;
    }

    public int getAppSize() {
        return mAppSize;
    }

    public int getUpgradeLevel() {
        return mUpgradeLevel;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionLog() {
        return mVersionLog;
    }

    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public String toString() {
        // Lists all six fields on one line, quoting the string values.
        return "VMSAppVersionInfo{" +
                "mVersionCode=" + mVersionCode +
                ", mVersionName='" + mVersionName + '\'' +
                ", mVersionLog='" + mVersionLog + '\'' +
                ", mAppDownloadUrl='" + mAppDownloadUrl + '\'' +
                ", mAppSize=" + mAppSize +
                ", mUpgradeLevel=" + mUpgradeLevel +
                '}';
    }
}
