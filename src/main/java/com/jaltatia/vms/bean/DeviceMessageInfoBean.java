/*
 * Pairs a device's ID and unread-message count, which BaseDeviceMessageInfoBean keeps, with that
 * device's newest AlertMessageBean, and lets the whole set travel as a Parcelable. The Parcel form
 * is the ID string, then the count as a long, then the message as a nested Parcelable.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceMessageInfoBean extends BaseDeviceMessageInfoBean implements Parcelable {

    private static final String TAG = "DeviceMessageInfoBean";

    private AlertMessageBean mLastestMessage;


    public DeviceMessageInfoBean(String deviceId, long unreadMsgCount, AlertMessageBean lastestMessage) {

        super(deviceId, unreadMsgCount);
        mLastestMessage = lastestMessage;
    }

    @Override
    public String toString() {
        // The latest message must be non-null, since its toString is called directly; a null
        // message makes this throw NullPointerException.
        return "设备ID: " + getDeviceID() + ",  "
                + "设备 未读消息数目: " + getUnreadMsgCount() + ",  "
                + "设备 最新消息内容: " + mLastestMessage.toString() + "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDeviceID());
        dest.writeLong(getUnreadMsgCount());
        dest.writeParcelable(mLastestMessage, flags);
    }

    @Override
    public AlertMessageBean getLastestMessage() {
        return mLastestMessage;
    }

    protected DeviceMessageInfoBean(Parcel in) {
        // Java evaluates arguments left to right, so the ID string is read before the long count,
        // matching writeToParcel; swapping the two would misread the stream.
        super(in.readString(), in.readLong());
        // Passes AlertMessageBean's class loader so the nested object's class can be resolved
        // while unparceling.
        mLastestMessage = in.readParcelable(AlertMessageBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeviceMessageInfoBean> CREATOR = new Parcelable.Creator<DeviceMessageInfoBean>() {
        @Override
        public DeviceMessageInfoBean createFromParcel(Parcel source) {
            return new DeviceMessageInfoBean(source);
        }

        @Override
        public DeviceMessageInfoBean[] newArray(int size) {
            return new DeviceMessageInfoBean[size];
        }
    };
}
