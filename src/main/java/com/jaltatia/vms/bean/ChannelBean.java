/*
 * Holds one channel's id, alias, online and share state, and three paired at-home/outdoor
 * settings. A channel is built either from the eleven constructor values or from a Parcel through
 * CREATOR. The parcel constructor and writeToParcel must handle the same fields in the same order,
 * each boolean as one byte. Once a channel is made, only the related device can change.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of an NVR device. The alarm push, alarm and lens mask settings each have an at-home
 * and an outdoor value: position 1 reads the at-home value and any other position the outdoor
 * value, as in DeviceBean. The device the channel belongs to is set by DeviceBean.setChannelList
 * and is not written to parcels.
 */
public class ChannelBean implements Parcelable {

    private int mChannelID;
    private String mAlias;
    private boolean mIsOnline;
    private boolean mInSharePeriod;
    private boolean mIsShareEnable;
    private boolean mIsAlarmPushOnAtHome;
    private boolean mIsAlarmPushOnOutDoor;
    private boolean mIsAlarmOnAtHome;
    private boolean mIsAlarmOnOutDoor;
    private boolean mIsLenMaskAtHome;
    private boolean mIsLenMaskOutDoor;

    /**
     * Left null by both constructors, so a channel rebuilt from a parcel has no device until
     * setRelatedDevice is called again.
     */
    private DeviceBean mRelatedDevice;

    public ChannelBean(int channelID, String alias, boolean isOnline, boolean isInSharePeriod, boolean isShareEnable,
                       boolean isAlarmPushOnAtHome, boolean isAlarmPushOnOutDoor,
                       boolean isAlarmOnAtHome, boolean isAlarmOnOutDoor,
                       boolean isLenMaskAtHome, boolean isLenMaskOutDoor) {
        mChannelID = channelID;
        mAlias = alias;
        mIsOnline = isOnline;
        mInSharePeriod = isInSharePeriod;
        mIsShareEnable = isShareEnable;
        mIsAlarmPushOnAtHome = isAlarmPushOnAtHome;
        mIsAlarmPushOnOutDoor = isAlarmPushOnOutDoor;
        mIsAlarmOnAtHome = isAlarmOnAtHome;
        mIsAlarmOnOutDoor = isAlarmOnOutDoor;
        mIsLenMaskAtHome = isLenMaskAtHome;
        mIsLenMaskOutDoor = isLenMaskOutDoor;
    }

    /**
     * Reads the int id, the alias string, and then nine bytes in writeToParcel's order. Any
     * nonzero byte counts as true, so a written 1 reads back as true.
     */
    protected ChannelBean(Parcel in) {
        mChannelID = in.readInt();
        mAlias = in.readString();
        mIsOnline = in.readByte() != 0;
        mInSharePeriod = in.readByte() != 0;
        mIsShareEnable = in.readByte() != 0;
        mIsAlarmPushOnAtHome = in.readByte() != 0;
        mIsAlarmPushOnOutDoor = in.readByte() != 0;
        mIsAlarmOnAtHome = in.readByte() != 0;
        mIsAlarmOnOutDoor = in.readByte() != 0;
        mIsLenMaskAtHome = in.readByte() != 0;
        mIsLenMaskOutDoor = in.readByte() != 0;
    }

    public int getChannelID() {
        return mChannelID;
    }

    public String getAlias() {
        return mAlias;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public boolean isInSharePeriod() {
        return mInSharePeriod;
    }

    public boolean isShareEnable() {
        return mIsShareEnable;
    }

    /**
     * Worked example: getAlarmPushConfig(1) returns the at-home flag, while 0, 2 or -1 all return
     * the outdoor flag.
     */
    public boolean getAlarmPushConfig(int position) {
        return position == 1 ? mIsAlarmPushOnAtHome : mIsAlarmPushOnOutDoor;
    }

    public boolean getAlarmConfig(int position) {
        return position == 1 ? mIsAlarmOnAtHome : mIsAlarmOnOutDoor;
    }

    /**
     * Follows the same position rule as the two getters above, applied to the lens mask pair.
     */
    public boolean getLenMaksConfig(int position) {
        return position == 1 ? mIsLenMaskAtHome : mIsLenMaskOutDoor;
    }

    public void setRelatedDevice(DeviceBean device) {
        mRelatedDevice = device;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor. If a field is added in only one of the
        // two, every later field is read from the wrong position.
        dest.writeInt(mChannelID);
        dest.writeString(mAlias);
        dest.writeByte(mIsOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(mInSharePeriod ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsShareEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsAlarmPushOnAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsAlarmPushOnOutDoor ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsAlarmOnAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsAlarmOnOutDoor ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsLenMaskAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsLenMaskOutDoor ? (byte) 1 : (byte) 0);
    }

    /**
     * Android uses this to rebuild channels from a Parcel, such as a channel passed in an Intent
     * extra. createFromParcel goes through the protected constructor.
     */
    public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>() {
        @Override
        public ChannelBean createFromParcel(Parcel source) {
            return new ChannelBean(source);
        }

        @Override
        public ChannelBean[] newArray(int size) {
            return new ChannelBean[size];
        }
    };
}
