/*
 * Base for a per-device message summary that keeps a device id and unread count, set at
 * construction or by setters, while each subclass supplies its latest message.
 */
package com.jaltatia.vms.bean;

public abstract class BaseDeviceMessageInfoBean {
    private String mDeviceID;
    private long mUnreadMsgCount;

    public BaseDeviceMessageInfoBean(String devId, long unreadCount) {
        this.mDeviceID = devId;
        this.mUnreadMsgCount = unreadCount;
    }

    public String getDeviceID() { return mDeviceID; }
    public long getUnreadMsgCount() { return mUnreadMsgCount; }
    public void setDeviceID(String deviceID) { this.mDeviceID = deviceID; }
    public void setUnreadMsgCount(long unreadMsgCount) { this.mUnreadMsgCount = unreadMsgCount; }
    public abstract BaseAlertMessage getLastestMessage();
}
