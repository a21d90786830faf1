/*
 * Holds ten strings describing the running app, its source, and the device's platform and
 * hardware. All are given at construction, and each can be read and replaced through a getter and
 * setter pair. Nothing is validated or derived.
 */
package com.jaltatia.vms.bean;

public class TPSourceInfo {
    /**
     * All ten parameters are strings in the same order as the field list, so a misplaced argument
     * still compiles and silently lands in the wrong field.
     */
    public TPSourceInfo(String appName, String appVersion, String sourceName, String sourceVersion, String platformVersion, String resolution, String dpi, String cpu, String rom, String ram) {
        this.mAppName = appName;
        this.mAppVersion = appVersion;
        this.mSourceName = sourceName;
        this.mSourceVersion = sourceVersion;
        this.mPlatformVersion = platformVersion;
        this.mResolution = resolution;
        this.mDpi = dpi;
        this.mCpu = cpu;
        this.mRom = rom;
        this.mRam = ram;
    }
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly and bypass the setters.
     */
    String
            mAppName,
            mAppVersion,
            mSourceName,
            mSourceVersion,
            mPlatformVersion,
            mResolution,
            mDpi,
            mCpu,
            mRom,
            mRam;

    /**
     * Getters return whatever was stored, including null if the constructor or a setter received
     * null.
     */
    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getCpu() {
        return mCpu;
    }

    public String getDpi() {
        return mDpi;
    }

    public String getPlatformVersion() {
        return mPlatformVersion;
    }

    public String getRam() {
        return mRam;
    }

    public String getResolution() {
        return mResolution;
    }

    public String getRom() {
        return mRom;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getSourceVersion() {
        return mSourceVersion;
    }

    /**
     * Setters accept any string, including null, with no check.
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setCpu(String cpu) {
        this.mCpu = cpu;
    }

    public void setDpi(String dpi) {
        this.mDpi = dpi;
    }

    public void setPlatformVersion(String platformVersion) {
        this.mPlatformVersion = platformVersion;
    }

    public void setRam(String ram) {
        this.mRam = ram;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public void setRom(String rom) {
        this.mRom = rom;
    }

    public void setSourceName(String sourceName) {
        this.mSourceName = sourceName;
    }

    public void setSourceVersion(String sourceVersion) {
        this.mSourceVersion = sourceVersion;
    }
}
