/*
 * Holds three version strings that are set once in the constructor and exposed only through
 * getters; nothing here parses or compares them.
 */
package com.jaltatia.vms.bean;

public class VMSServerVersionInfo {
    String mServerVersion;
    String mServerFunctionVersion;
    String mAppMinimumVersion;

    public VMSServerVersionInfo(String serverVersion, String serverFunctionVersion, String appMinimumVersion) {
        mServerVersion = serverVersion;
        mServerFunctionVersion = serverFunctionVersion;
        mAppMinimumVersion = appMinimumVersion;
    }

    public String getServerVersion() {
        return mServerVersion;
    }

    public String getServerFunctionVersion() {
        return mServerFunctionVersion;
    }

    public String getAppMinimumVersion() {
        return mAppMinimumVersion;
    }
}
