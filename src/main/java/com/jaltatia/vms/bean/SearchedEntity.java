/*
 * Describes a device found by a search: its IP, a type code where 0 reads as IPC and 1 as NVR, and
 * whether it has already been added.
 */
package com.jaltatia.vms.bean;

public class SearchedEntity {
    protected String mIp;
    protected boolean mIsAdded = false;
    protected int mType = 0;

    public SearchedEntity() {
        mType = 0;
        mIsAdded = false;
    }

    public SearchedEntity(String ip) {
        this.mIp = ip;
        mType = 0;
        mIsAdded = false;
    }

    /**
     * Any int is accepted; a code other than 0 or 1 makes both isIPC and isNVR false, and no
     * setter changes the type later.
     */
    public SearchedEntity(String ip, int type) {
        this.mIp = ip;
        mType = type;
        mIsAdded = false;
    }

    public String getIp() {
        return mIp;
    }

    public int getType() {
        return mType;
    }

    public boolean isAdded() {
        return mIsAdded;
    }

    public boolean isIPC() {
        return mType == 0;
    }

    public boolean isNVR() {
        return mType == 1;
    }

    public void setAdded(boolean added) {
        this.mIsAdded = added;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }
}
