/*
 * Holds one cloud-storage service record for a device: which service and product it is, its state
 * and origin codes, time stamps, remaining time and share/watch user counts. The public
 * constructor fills the device, parent, product and state fields; the other fields are filled by
 * the protected Parcel constructor, and setServiceType is the only setter. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because the stream carries no
 * field names. getRemainDay turns the remaining time into whole days, rounding up.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudStorageServiceInfo implements Parcelable{
    private String mServiceID;
    private String mDeviceId;
    private String mDeviceName;
    private String mParentId;
    private String mParentName;
    private boolean mCurrent;
    //服务未体验
    public static final int SERVICE_STATE_UNPROBATION = 0;
    //使用中
    public static final int SERVICE_STATE_USING = 1;
    //暂停中
    public static final int SERVICE_STATE_PAUSE = 2;
    //已过期
    public static final int SERVICE_STATE_EXPIRED = 3;
    //未使用
    public static final int SERVICE_STATE_UNUSE = 4;
    //未购买
    public static final int SERVICE_STATE_UNPAID = 5;
    //免费体验 区分付费服务
    public static final int SERVICE_ORIGIN_PROBATION = 0;
    //购买服务
    public static final int SERVICE_ORIGIN_PAID = 1;

    private int mProductID;
    private int mDeviceNum;//该云存储可用的设备数
    private int mAvailablePackageNum;
    private int mServiceType;//服务类型
    private int mServiceDuration;
    private String mServiceDurationUnit;
    private int mFileDuration;
    private long mStartTimeStamp;
    private long mEndTimeStamp;
    private long mServiceEndTimeStamp;
    private int mOrigin;//0=免费体验 1=购买服务
    private int mDeviceStatus;//当前设备在线状态
    /**
     * The SERVICE_STATE_* constants define codes 0 to 5 for this field; the value is stored as
     * given, with no range check.
     */
    private int mState;//state状态
    private boolean mHasGetInfo;
    private String mProductName;
    /**
     * Counted in the same unit as MILLS_IN_DAY, since getRemainDay divides it by that constant to
     * get days.
     */
    private int mRemainTime;

    private int mShareUserNum;
    private int mWatchUserNum;

    private String mDeviceType;
    public static final int EXPIRED_DAY = 7;
    /**
     * Equals 86400, the number of seconds in a day; getRemainDay uses it as the divisor.
     */
    public static final int MILLS_IN_DAY = 24 * 3600;

    /**
     * Durations, start and end time stamps, origin, user counts, mCurrent and mHasGetInfo are not
     * set here, so they keep Java defaults (0, false or null) in objects built this way; of these,
     * only mServiceType can be changed later, through setServiceType.
     */
    public CloudStorageServiceInfo(String mServiceID, String mDeviceId, String mDeviceName, String mParentId, String mParentName, String mProductName, String mDeviceType, int mDeviceStatus, int mAvailablePackageNum, int mState, int mProductID, int mRemainTime, long mServiceEndTimeStamp) {
        this.mDeviceId = mDeviceId;
        this.mDeviceName = mDeviceName;
        this.mParentId = mParentId;
        this.mParentName = mParentName;
        this.mDeviceStatus = mDeviceStatus;
        this.mDeviceType = mDeviceType;

        this.mServiceID = mServiceID;
        this.mAvailablePackageNum = mAvailablePackageNum;
        this.mState = mState;
        this.mProductID = mProductID;
        this.mProductName = mProductName;
        this.mRemainTime = mRemainTime;
        this.mServiceEndTimeStamp = mServiceEndTimeStamp;
    }

    public int getAvailablePackageNum() {
        return mAvailablePackageNum;
    }

    public int getDeviceNum() {
        return mDeviceNum;
    }

    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    public int getFileDuration() {
        return mFileDuration;
    }

    public int getOrigin() {
        return mOrigin;
    }

    public int getProductID() {
        return mProductID;
    }

    public String getProductName() {
        return mProductName;
    }

    /**
     * Ceiling division in int arithmetic: adding MILLS_IN_DAY - 1 before dividing rounds any part
     * of a day up. Example: 90000 gives (90000 + 86399) / 86400 = 2, 86400 gives exactly 1, and 0
     * gives 0.
     */
    public long getRemainDay(){
        return (mRemainTime + MILLS_IN_DAY - 1)/MILLS_IN_DAY;
    }

    public long getRemainTime(){
        return mRemainTime;
    }

    public int getServiceDuration() {
        return mServiceDuration;
    }

    public String getServiceDurationUnit() {
        return mServiceDurationUnit;
    }

    public long getServiceEndTimeStamp() {
        return mServiceEndTimeStamp;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public int getShareUserNum() {
        return mShareUserNum;
    }

    public long getStartTimeStamp() {
        return mStartTimeStamp;
    }

    public int getState() {
        return mState;
    }

    public int getWatchUserNum() {
        return mWatchUserNum;
    }

    public boolean hasGetInfo() {
        return mHasGetInfo;
    }

    public boolean isCurrent() {
        return mCurrent;
    }

    public void setServiceType(int serviceType) {
        this.mServiceType = serviceType;
    }

    /**
     * Android calls this to rebuild an instance from a Parcel through the protected constructor;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<CloudStorageServiceInfo> CREATOR = new Creator<CloudStorageServiceInfo>() {
        @Override
        public CloudStorageServiceInfo createFromParcel(Parcel in) {
            return new CloudStorageServiceInfo(in);
        }

        @Override
        public CloudStorageServiceInfo[] newArray(int size) {
            return new CloudStorageServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServiceID);
        dest.writeInt(mAvailablePackageNum);
        dest.writeInt(mServiceDuration);
        dest.writeString(mServiceDurationUnit);
        dest.writeInt(mFileDuration);
        dest.writeLong(mStartTimeStamp);
        dest.writeLong(mEndTimeStamp);
        dest.writeInt(mOrigin);
        dest.writeInt(mState);
        dest.writeByte((byte) (mCurrent ? 1 : 0));
        dest.writeInt(mProductID);
        dest.writeString(mProductName);
        dest.writeInt(mRemainTime);
        dest.writeLong(mServiceEndTimeStamp);
        dest.writeByte((byte) (mHasGetInfo ? 1 : 0));
        dest.writeInt(mShareUserNum);
        dest.writeInt(mWatchUserNum);
        dest.writeInt(mServiceType);
        dest.writeInt(mDeviceNum);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; any byte other than 0 becomes true.
     */
    protected CloudStorageServiceInfo(Parcel in) {
        mServiceID = in.readString();
        mAvailablePackageNum = in.readInt();
        mServiceDuration = in.readInt();
        mServiceDurationUnit = in.readString();
        mFileDuration = in.readInt();
        mStartTimeStamp = in.readLong();
        mEndTimeStamp = in.readLong();
        mOrigin = in.readInt();
        mState = in.readInt();
        mCurrent = in.readByte() != 0;
        mProductID = in.readInt();
        mProductName = in.readString();
        mRemainTime = in.readInt();
        mServiceEndTimeStamp = in.readLong();
        mHasGetInfo = in.readByte() != 0;
        mShareUserNum = in.readInt();
        mWatchUserNum = in.readInt();
        mServiceType = in.readInt();
        mDeviceNum = in.readInt();
    }

}
