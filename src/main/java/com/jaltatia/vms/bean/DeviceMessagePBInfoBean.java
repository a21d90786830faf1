/*
 * Works like DeviceMessageInfoBean, but holds the newest message as an AlertMessagePBBean: the ID
 * and unread count go to BaseDeviceMessageInfoBean, while the message is kept here. Parceling
 * writes the ID, the count as a long and then the message through writeParcelable; the Parcel
 * constructor reads them back in that order.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceMessagePBInfoBean extends BaseDeviceMessageInfoBean implements Parcelable {

    private static final String TAG = "DeviceMessagePBInfoBean";

    private AlertMessagePBBean mLastestMessage;

    public DeviceMessagePBInfoBean(String deviceId, long unreadMsgCount, AlertMessagePBBean lastestMessage) {

        super(deviceId, unreadMsgCount);
        mLastestMessage = lastestMessage;
    }

    @Override
    public String toString() {
        // Calls toString on the latest message directly, so a null message throws
        // NullPointerException.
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

    /**
     * Returns the stored message object itself, so changes to it are seen by every holder of this
     * bean.
     */
    @Override
    public AlertMessagePBBean getLastestMessage() {
        return mLastestMessage;
    }

    protected DeviceMessagePBInfoBean(Parcel in) {
        // The arguments are evaluated left to right, so the string is read before the long, in the
        // same order writeToParcel wrote them.
        super(in.readString(), in.readLong());
        // AlertMessagePBBean's class loader lets the nested Parcelable's class be found when it is
        // read back.
        mLastestMessage = in.readParcelable(AlertMessagePBBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeviceMessagePBInfoBean> CREATOR = new Parcelable.Creator<DeviceMessagePBInfoBean>() {
        @Override
        public DeviceMessagePBInfoBean createFromParcel(Parcel source) {
            return new DeviceMessagePBInfoBean(source);
        }

        @Override
        public DeviceMessagePBInfoBean[] newArray(int size) {
            return new DeviceMessagePBInfoBean[size];
        }
    };
}
