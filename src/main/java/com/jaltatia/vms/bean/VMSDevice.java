/*
 * Describes a device or a channel under a parent device: identity, credentials, project and
 * region, status, capability flags, feature type flags and a list of storage entries. Identity
 * rests on mID alone, which equals and hashCode both use, so two objects with the same ID count as
 * one device in sets and maps. Helper methods derive channel status, online state and a storage
 * name from stored fields, and the cover URI is fetched through the application's device context
 * on each request.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaltatia.vms.app.VMSApplication;

import java.util.ArrayList;

public class VMSDevice implements Parcelable {

    private String mID; //设备 ID
    private String mParentID; // parent device Id

    private String mUsername; // 设备用户名，非 npc 项目时有效
    private String mPassword; // 设备用户密码，非 npc 项目时有效
    private String mProjectID; // 项目 ID，只有设备为 h20 时有效
    private String mRegionID; // 区域 ID

    private int mChannelID;               // channel id (1-based) of NVR or 0 for IPC and -1 for NVR itself
    private String mName;                 // 设备名称
    private String mDeviceType;           // 设备型号
    private int mPermission;              // user device permission

    private int mDeviceStatus;            // 0: offline; 1: online
    private boolean mSupportMediaEncrypt; // whether to support media encryption
    private boolean mSupportAuthEncrypt;
    private boolean mSupportMsgPush;      // 是否支持消息推送
    private boolean mSupportCloudStorage; // 是否支持云存储

    private int mPlaybackType;            //回放类型标志
    private int mPreviewType;             //预览类型标志
    private int mDownloadType;            //下载功能类型标志

    private String mPathName; // npc 项目时使用，当前设备所在的树的名称路径

    private boolean mMediaEncryptEnable;

    private ArrayList<VMSStorage> mStorageList;

    /**
     * The videoType argument is stored as the preview type; mPathName is not set here and stays
     * null until setPathName is called.
     */
    public VMSDevice(String id, String parentID, String name, String username, String password, String projectID,
                     String regionId, String deviceType, int channelID, int permission,
                     int deviceStatus, int playbackType, int videoType,
                     int downloadType, boolean supportMsgPush, boolean supportMediaEncrypt,
                     boolean supportAuthEncrypt, boolean mediaEncryptEnable, boolean supportCloudStorage, ArrayList<VMSStorage> storageList) {
        mID = id;
        mParentID = parentID;
        mChannelID = channelID;
        mName = name;
        mDeviceType = deviceType;
        mPermission = permission;
        mDeviceStatus = deviceStatus;
        mSupportMediaEncrypt = supportMediaEncrypt;
        mSupportAuthEncrypt = supportAuthEncrypt;
        mSupportMsgPush = supportMsgPush;
        mSupportCloudStorage = supportCloudStorage;

        mPlaybackType = playbackType;
        mPreviewType = videoType;
        mDownloadType = downloadType;

        mMediaEncryptEnable = mediaEncryptEnable;


        mUsername = username;
        mPassword = password;

        mProjectID = projectID;
        mRegionID = regionId;

        mStorageList = storageList;
    }

    public ArrayList<VMSStorage> getStorageList() {
        return mStorageList;
    }

    // set project id only when device is h20
    public void setProjectID(String projectID) {
        mProjectID = projectID;
    }

    public void setRegionID(String regionId) {
        mRegionID = regionId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getParentID() {
        return mParentID;
    }

    public int getPermission() {
        return mPermission;
    }

    public String getPathName() {
        return mPathName;
    }

    public int getPlaybackType() {
        return mPlaybackType;
    }

    public int getPreviewType() {
        return mPreviewType;
    }

    public String getProjectID() {
        return mProjectID;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getRegionID() {
        return mRegionID;
    }

    public void setPathName(String pathName) {
        mPathName = pathName;
    }

    public boolean isChannel() {
        // A device is a channel when it has a parent ID other than "0"; a null, empty or "0"
        // parent ID means a top-level device.
        return !TextUtils.isEmpty(mParentID) && !mParentID.equals("0");
    }

    public boolean isOnline() {
        return mDeviceStatus == 1;
    }

    public String getNVRName() {
        // Returns an empty string when there is no storage list or it has no entries.
        if (mStorageList == null || mStorageList.isEmpty())
            return "";
        VMSStorage  nvrInfo=mStorageList.get(0);
        // Only the first storage entry is checked: its name is returned when its type is 1 and its
        // ID differs from this device's ID, otherwise an empty string, so a channel whose first
        // entry is a type-1 storage with another ID yields that storage's name.
        if(nvrInfo.getStorageType()!=1||nvrInfo.getStorageId().equals(mID))
            return "";
        return nvrInfo.getStorageName();
    }

    public boolean isSupportAuthEncrypt() {
        return mSupportAuthEncrypt;
    }

    public boolean isSupportCloudStorage() {
        return mSupportCloudStorage;
    }

    public boolean isSupportMediaEncrypt() {
        return mSupportMediaEncrypt;
    }

    public boolean isMediaEncryptEnable(){
        return mMediaEncryptEnable;
    }

    public boolean isSupportMsgPush() {
        return mSupportMsgPush;
    }

    public String getCoverUri() {
        // Not cached: each call asks the device context again for this device's ID.
        return VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(mID);
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    @Override
    public String toString() {
        return "ID: " + mID +
                ", DeviceName: " + mName +
                ", DeviceType: " + mDeviceType;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = this == o;
        if (eq) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // An instance of a subclass never equals a VMSDevice here because the exact classes must
        // match, which keeps equals symmetric.
        if (VMSDevice.class == o.getClass()) {
            VMSDevice oDev = (VMSDevice) o;
            eq = mID.equals(oDev.mID);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only mID.
        return mID.hashCode();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes these five fields, the storage list as a typed list, in the same order the Parcel
        // constructor reads them back; fields not written here are not carried across the parcel.
        dest.writeString(this.mID);
        dest.writeString(this.mName);
        dest.writeInt(this.mPermission);
        dest.writeInt(this.mDeviceStatus);
        dest.writeTypedList(this.mStorageList);

    }

    protected VMSDevice(Parcel in) {
        this.mID = in.readString();
        this.mName = in.readString();
        this.mPermission = in.readInt();
        this.mDeviceStatus = in.readInt();
        // Rebuilds the storage list with VMSStorage's CREATOR, mirroring writeTypedList.
        this.mStorageList = in.createTypedArrayList(VMSStorage.CREATOR);
    }

    public static final Creator<VMSDevice> CREATOR = new Creator<VMSDevice>() {
        @Override
        public VMSDevice createFromParcel(Parcel source) {
            return new VMSDevice(source);
        }

        @Override
        public VMSDevice[] newArray(int size) {
            return new VMSDevice[size];
        }
    };
}
