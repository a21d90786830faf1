/*
 * Carries one push notification: push and log IDs and times, title and body, a notify type string,
 * project and device identity, and extra fields for service and cost messages. The fields are
 * public and may be filled directly after the no-argument constructor, or all at once through the
 * nineteen-argument constructor. Because the class is Serializable, instances can pass through
 * Java serialization. Two helpers derive values from the fields: a formatted push time and a check
 * for general service messages.
 */
package com.jaltatia.vms.bean;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class PushMsgBean implements Serializable {

    public int miPushID;
    /**
     * getPushTime reads this as milliseconds since the epoch.
     */
    public long mlPushTime;
    public String mstrPushTitle;
    public String mstrPushMsg;
    public String mstrNotifyMsgType;
    public long mlLogID;
    public long mlLogTime;
    public String mstrRootProjectID;
    public long mlMsgDeviceTime; // 消息对应的设备本地时间
    public int miAttachedMsgType;
    public int miAttachedMsgSubType;
    public String mstrProjectID;
    public String mstrDeviceID;
    public String mstrDeviceType;
    public String mstrDeviceName;
    /**
     * Neither constructor fills this and toString does not print it; the full constructor sets it
     * to null, so callers assign it directly.
     */
    public Set<String> mDeviceIDSet;
    public int iAlarmType;

    public String mServiceMsgProjectId;
    public String mServiceMsgCostId;
    public int mServiceMsgSubType;
    public int mCostMsgSubType;

    /**
     * Unlike the other fields this one is private, reachable only through its accessors, and 0
     * until set.
     */
    private int iIconId;

    public PushMsgBean() {}

    public int getAlarmType() {
        return iAlarmType;
    }

    public int getIconId() {
        return iIconId;
    }

    public String getPushTime() {
        // Formats with the default locale and time zone on a 24-hour clock, so a push time of 0
        // prints the epoch as local time.
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formater.format(new Date(mlPushTime));
    }

    public boolean isGeneralServiceMessage() {
        // Calling equals on the literals means a null type returns false instead of throwing.
        return "serviceMsg".equals(mstrNotifyMsgType) || "costMsg".equals(mstrNotifyMsgType);
    }

    public void setAlarmType(int iAlarmType) {
        this.iAlarmType = iAlarmType;
    }

    public void setIconId(int iconId) {
        iIconId = iconId;
    }

    @Override
    public String toString() {
        // Leaves out the device ID set, the alarm type and the icon ID.
        String result = "\n *** PushID: " + miPushID +
                "\n *** PushTime: " + mlPushTime +
                "\n *** PushTitle: " + mstrPushTitle +
                "\n *** PushContent: " + mstrPushMsg +
                "\n *** PushNotifyMsgType: " + mstrNotifyMsgType +
                "\n *** PushLogID: " + mlLogID +
                "\n *** PushLogTime: " + mlLogTime + "ms" +
                "\n *** PushRootProjectID: " + mstrRootProjectID +
                "\n *** PushMsgDeviceTime: " + mlMsgDeviceTime +
                "\n *** PushAttachedMsgType: " + miAttachedMsgType +
                "\n *** PushAttachedMsgSubType: " + miAttachedMsgSubType +
                "\n *** PushProjectID: " + mstrProjectID +
                "\n *** PushDeviceID: " + mstrDeviceID +
                "\n *** PushDeviceType: " + mstrDeviceType +
                "\n *** PushDeviceName: " + mstrDeviceName +

                "\n *** PushServiceMsgSubType: " + mServiceMsgSubType +
                "\n *** PushServiceMsgProjectId: " + mServiceMsgProjectId +
                "\n *** PushServiceMsgCostId: " + mServiceMsgCostId +
                "\n *** PushCostMsgSubType: " + mCostMsgSubType +
                "\n";
        return result;
    }

    /**
     * At the end of the argument list, the service subtype comes before the service project and
     * cost IDs, unlike the field declaration order. The alarm type and icon ID stay 0.
     */
    public PushMsgBean(int miPushID, long mlPushTime, String mstrPushTitle, String mstrPushMsg, String mstrNotifyMsgType, long mlLogID, long mlLogTime, String mstrRootProjectID, long mlMsgDeviceTime, int miAttachedMsgType, int miAttachedMsgSubType, String mstrProjectID, String mstrDeviceID, String mstrDeviceType, String mstrDeviceName,
                       int mServiceMsgSubType, String mServiceMsgProjectId, String mServiceMsgCostId, int mCostMsgSubType) {
        this.miPushID = miPushID;
        this.mlPushTime = mlPushTime;
        this.mstrPushTitle = mstrPushTitle;
        this.mstrPushMsg = mstrPushMsg;
        this.mstrNotifyMsgType = mstrNotifyMsgType;
        this.mlLogID = mlLogID;
        this.mlLogTime = mlLogTime;
        this.mstrRootProjectID = mstrRootProjectID;
        this.mlMsgDeviceTime = mlMsgDeviceTime;
        this.miAttachedMsgType = miAttachedMsgType;
        this.miAttachedMsgSubType = miAttachedMsgSubType;
        this.mstrProjectID = mstrProjectID;
        this.mstrDeviceID = mstrDeviceID;
        this.mstrDeviceType = mstrDeviceType;
        this.mstrDeviceName = mstrDeviceName;
        this.mDeviceIDSet = null;

        this.mServiceMsgSubType = mServiceMsgSubType;
        this.mServiceMsgProjectId = mServiceMsgProjectId;
        this.mServiceMsgCostId = mServiceMsgCostId;
        this.mCostMsgSubType = mCostMsgSubType;

    }
}
