/*
 * Holds the same four values as DeviceSubsInfoBean (binding project id, device id, device name and
 * subscription flag) behind getters and setters with a Str prefix, and uses the same Parcel layout
 * of three strings followed by one byte. The fields are declared at the end of the class, and
 * CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSubscibeMessageBean implements Parcelable {
    /**
     * Stores the arguments as given; null strings are kept and Parcel.writeString carries them as
     * null.
     */
    public DeviceSubscibeMessageBean(String bindingProjId, String deviceId, String deviceName, boolean subscribed) {
        strBindingProjId = bindingProjId;
        strDeviceId = deviceId;
        strDeviceName = deviceName;
        isSubscribed = subscribed;
    }

    public String getStrBindingProjId() {
        return strBindingProjId;
    }

    public String getStrDeviceId() {
        return strDeviceId;
    }

    public String getStrDeviceName() {
        return strDeviceName;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setStrBindingProjId(String strBindingProjId) {
        this.strBindingProjId = strBindingProjId;
    }

    public void setStrDeviceId(String strDeviceId) {
        this.strDeviceId = strDeviceId;
    }

    public void setStrDeviceName(String strDeviceName) {
        this.strDeviceName = strDeviceName;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    @Override
    public String toString() {
        // Single-line form ending in a newline, so several beans joined together print one per
        // line.
        return  "BindingProjectID: " + strBindingProjId + ",  "
                + "DeviceID: " + strDeviceId + ",  "
                + "DeviceName: " + strDeviceName + ",  "
                + "IsDescribed: " + isSubscribed + "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the three strings, then the flag as 1 or 0.
        dest.writeString(this.strBindingProjId);
        dest.writeString(this.strDeviceId);
        dest.writeString(this.strDeviceName);
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
    }

    protected DeviceSubscibeMessageBean(Parcel in) {
        this.strBindingProjId = in.readString();
        this.strDeviceId = in.readString();
        this.strDeviceName = in.readString();
        // Reads true only for byte 1.
        this.isSubscribed = in.readByte() == 1;
    }

    public static final Creator<DeviceSubscibeMessageBean> CREATOR = new Creator<DeviceSubscibeMessageBean>() {
        @Override
        public DeviceSubscibeMessageBean createFromParcel(Parcel source) {
            return new DeviceSubscibeMessageBean(source);
        }

        @Override
        public DeviceSubscibeMessageBean[] newArray(int size) {
            return new DeviceSubscibeMessageBean[size];
        }
    };
    private String strBindingProjId;
    private String strDeviceId;
    private String strDeviceName;
    private boolean isSubscribed;

}
