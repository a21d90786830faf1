/*
 * Carries a device's binding project id, device id, name and subscription flag, with a getter and
 * setter for each, and can be written to and rebuilt from an Android Parcel. Rebuilding goes
 * through CREATOR, which calls the protected Parcel constructor.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSubsInfoBean implements Parcelable {

    private String strBindingProjId;
    private String strDeviceId;
    private String strDeviceName;
    private boolean isSubscribed;

    public DeviceSubsInfoBean(String projectId, String deviceId, String deviceName, boolean isSubscribed) {
        strBindingProjId = projectId;
        strDeviceId = deviceId;
        strDeviceName = deviceName;
        this.isSubscribed = isSubscribed;
    }

    public String getBindingProjId() {
        return strBindingProjId;
    }

    public String getDeviceId() {
        return strDeviceId;
    }

    public String getDeviceName() {
        return strDeviceName;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setBindingProjId(String strBindingProjId) {
        this.strBindingProjId = strBindingProjId;
    }

    public void setDeviceId(String strDeviceId) {
        this.strDeviceId = strDeviceId;
    }

    public void setDeviceName(String strDeviceName) {
        this.strDeviceName = strDeviceName;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    @Override
    public String toString() {
        // Multi-line debug text with each field on its own starred line; the label IsDescribed
        // reports the subscription flag.
        return "\n"
                + " *** BindingProjectID: " + strBindingProjId + "\n"
                + " *** DeviceID: " + strDeviceId + "\n"
                + " *** DeviceName: " + strDeviceName + "\n"
                + " *** IsDescribed: " + isSubscribed + "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three strings, then one byte; the Parcel constructor must read them in this same
        // order.
        dest.writeString(this.strBindingProjId);
        dest.writeString(this.strDeviceId);
        dest.writeString(this.strDeviceName);
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, so code outside this package and its subclasses rebuilds instances only through
     * CREATOR.
     */
    protected DeviceSubsInfoBean(Parcel in) {
        this.strBindingProjId = in.readString();
        this.strDeviceId = in.readString();
        this.strDeviceName = in.readString();
        // Only a byte equal to 1 reads as true, which matches the 1 or 0 that writeToParcel
        // writes.
        this.isSubscribed = in.readByte() == 1;
    }

    public static final Parcelable.Creator<DeviceSubsInfoBean> CREATOR = new Parcelable.Creator<DeviceSubsInfoBean>() {
        @Override
        public DeviceSubsInfoBean createFromParcel(Parcel source) {
            return new DeviceSubsInfoBean(source);
        }

        @Override
        public DeviceSubsInfoBean[] newArray(int size) {
            return new DeviceSubsInfoBean[size];
        }
    };
}
