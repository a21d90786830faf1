/*
 * Describes a device found by search, adding MAC, numeric ID, port, alias and activation type to
 * the IP and type kept by SearchedEntity. The four constructors differ in which optional values
 * they take: only the six-argument form sets the activation type, only the alias form sets the
 * alias, and the forms without a type call the one-argument SearchedEntity constructor. Instances
 * travel as a Parcelable of seven values, including the inherited mIp and mType, which the Parcel
 * constructor reads back in the same order.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceBeanFromOnvif extends SearchedEntity implements Parcelable {
    private String mMac;
    private long mId;
    private int mPort;
    private int mSubType;
    private String mAlias;
    private int mActivateType;


    public DeviceBeanFromOnvif(String ip, String mac, long id, int port) {
        super(ip);
        this.mMac = mac;
        this.mId = id;
        this.mPort = port;
    }

    /**
     * Type comes before port here, while the four-argument form takes port alone; since both are
     * ints, an argument in the wrong slot still compiles.
     */
    public DeviceBeanFromOnvif(String ip, String mac, long id, int type, int port) {
        super(ip, type);
        this.mMac = mac;
        this.mId = id;
        this.mPort = port;
    }

    public DeviceBeanFromOnvif(String ip, String mac, long id, int type, int port, int activateType) {
        super(ip, type);
        this.mMac = mac;
        this.mId = id;
        this.mPort = port;
        this.mActivateType = activateType;
    }

    /**
     * Has five arguments like the typed form above; Java picks this one when the fifth argument is
     * a String alias rather than an int.
     */
    public DeviceBeanFromOnvif(String ip, String mac, long id, int port, String alias) {
        super(ip);
        this.mMac = mac;
        this.mId = id;
        this.mPort = port;
        this.mAlias = alias;
    }

    public int getActivateType() {
        return mActivateType;
    }

    public String getAlias() {
        return mAlias;
    }

    public long getId() {
        return mId;
    }

    public String getMac() {
        return mMac;
    }

    public int getPort() {
        return mPort;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setActivateType(int activateType) {
        this.mActivateType = activateType;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    @Override
    public String toString() {
        // Reads mIp and mType directly from the SearchedEntity fields rather than through getters.
        return "DeviceBeanFromOnvif{" +
                "mMac='" + mMac + '\'' +
                ", mId=" + mId +
                ", ip=" + super.mIp +
                ", type=" + super.mType +
                ", port=" + mPort +
                ", subType= " + mSubType +
                ", alias= " + mAlias +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMac);
        dest.writeLong(this.mId);
        dest.writeString(this.mIp);
        dest.writeInt(this.mType);
        dest.writeInt(this.mPort);
        dest.writeString(this.mAlias);
        dest.writeInt(this.mActivateType);
    }

    /**
     * Java first runs SearchedEntity's no-argument constructor implicitly, then this code assigns
     * the inherited mIp and mType, overwriting anything that constructor set.
     */
    protected DeviceBeanFromOnvif(Parcel in) {
        this.mMac = in.readString();
        this.mId = in.readLong();
        this.mIp = in.readString();
        this.mType = in.readInt();
        this.mPort = in.readInt();
        this.mAlias = in.readString();
        this.mActivateType = in.readInt();
    }

    public static final Parcelable.Creator<DeviceBeanFromOnvif> CREATOR = new Parcelable.Creator<DeviceBeanFromOnvif>() {
        @Override
        public DeviceBeanFromOnvif createFromParcel(Parcel source) {
            return new DeviceBeanFromOnvif(source);
        }

        @Override
        public DeviceBeanFromOnvif[] newArray(int size) {
            return new DeviceBeanFromOnvif[size];
        }
    };
}
