/*
 * Bundles a storage type code with an ID and a name. The values are fixed after construction, and
 * the object can be passed between Android components as a Parcel.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSStorage implements Parcelable {
    public static final Creator<VMSStorage> CREATOR = new Creator<VMSStorage>() {
        @Override
        public VMSStorage createFromParcel(Parcel in) {
            return new VMSStorage(in);
        }

        @Override
        public VMSStorage[] newArray(int size) {
            return new VMSStorage[size];
        }
    };
    private int mStorageType;
    private String mStorageNvrId;
    private String mStorageNvrName;

    public VMSStorage(int storageType, String storageNvrId, String storageNvrName) {
        mStorageType = storageType;
        mStorageNvrId = storageNvrId;
        mStorageNvrName = storageNvrName;
    }

    /**
     * Reads the int and then both strings in the order writeToParcel writes them. A change to one
     * method must be mirrored in the other, or the strings would be read into the wrong fields.
     */
    protected VMSStorage(Parcel in) {
        mStorageType = in.readInt();
        mStorageNvrId = in.readString();
        mStorageNvrName = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStorageType);
        dest.writeString(mStorageNvrId);
        dest.writeString(mStorageNvrName);
    }

    public int getStorageType() {
        return mStorageType;
    }

    public String getStorageId() {
        return mStorageNvrId;
    }

    public String getStorageName() {
        return mStorageNvrName;
    }
}
