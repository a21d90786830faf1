/*
 * Groups the alert messages of one device under its ID so they can be passed between Android
 * components as a Parcelable. The list is stored by reference, not copied, so later changes the
 * caller makes to it show through getDeviceMessageList. Parceling writes the ID and then the typed
 * list, and the Parcel constructor reads them back in that order using AlertMessageBean.CREATOR.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.foundation.Logger;

import java.util.ArrayList;

public class DeviceAlertMessageBean implements Parcelable {

    private static final String TAG = "TAG_DeviceAlertMessageBean";

    private String mStrDeviceId;
    private ArrayList<AlertMessageBean> mMsgArrayList;

    public DeviceAlertMessageBean(String strDeviceId, ArrayList<AlertMessageBean> msgArrayList) {

        mStrDeviceId = strDeviceId;
        mMsgArrayList = msgArrayList;
    }

    public String getDeviceID() {
        return mStrDeviceId;
    }

    public ArrayList<AlertMessageBean> getDeviceMessageList() {
        return mMsgArrayList;
    }

    /**
     * Logs the ID once, then one line per message from its toString, under the caller's tag rather
     * than TAG; an empty list logs only the ID line, and a null list makes the loop throw
     * NullPointerException.
     */
    public void printContents(String tag) {
        Logger.log(tag, "device message content:\n @@@@@@ DeviceId: " + mStrDeviceId);

        for (AlertMessageBean amb : mMsgArrayList) {
            Logger.log(tag, " \n********* Message Content ********** " + amb.toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStrDeviceId);
        // writeTypedList writes the element count followed by each message; a null list is written
        // as -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(mMsgArrayList);
    }

    protected DeviceAlertMessageBean(Parcel in) {
        mStrDeviceId = in.readString();
        mMsgArrayList = in.createTypedArrayList(AlertMessageBean.CREATOR);
    }

    public static final Parcelable.Creator<DeviceAlertMessageBean> CREATOR = new Parcelable.Creator<DeviceAlertMessageBean>() {
        @Override
        public DeviceAlertMessageBean createFromParcel(Parcel source) {
            return new DeviceAlertMessageBean(source);
        }

        @Override
        public DeviceAlertMessageBean[] newArray(int size) {
            return new DeviceAlertMessageBean[size];
        }
    };
}
