/*
 * Holds one storage medium's state as reported for a device (name, status code, read/write
 * attribute, free and total space, detection result, recording durations and start time, and
 * capability flags) and turns parts of it into display text. Every field is set once, either by
 * the long constructor or by the Parcel constructor, and no method changes it afterwards. The
 * status checks compare mStatus against the STATUS_ constants, and the duration getters pass
 * seconds to formatDurationTime, which picks a minute, hour or day unit from app string resources.
 * writeToParcel and the Parcel constructor carry the object between Android components.
 */
package com.jaltatia.vms.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DeviceStorageInfo implements Parcelable {
    /**
     * Status codes compared against mStatus; some read/write names share numbers with status names
     * (STATUS_READ_ONLY and STATUS_UNFORMATTED are both 1), so a value means different things
     * depending on which field it is read from.
     */
    public static final int STATUE_HIBERNATION = 10;
    public static final int STATUS_DATA_ERROR = 9;
    public static final int STATUS_MISS = 8;
    public static final int STATUS_FULL = 7;
    public static final int STATUS_ABNORMAL = 6;
    public static final int STATUS_OFFLINE = 5;
    public static final int STATUS_FORMATTING = 4;
    public static final int STATUS_INSUFFICIENT = 3;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_WRITE_ONLY = 2;
    public static final int STATUS_READ_ONLY = 1;
    public static final int STATUS_UNFORMATTED = 1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_READ_WRITE = 0;
    // 硬盘正在检测
    public static final int DISK_DETECT_STATUS_DETECTING = 1;
    // 硬盘为渣盘
    public static final int DISK_DETECT_STATUS_DILATANT = 2;
    // 硬盘疑似渣盘
    public static final int DISK_DETECT_STATUS_DILATANT_SUSPECT = 3;
    // 硬盘速度太低
    public static final int DISK_DETECT_STATUS_LOW_SPEED = 4;
    // 硬盘检测失败
    public static final int DISK_DETECT_STATUS_FAILED = 5;
    // 硬盘CID 非法
    public static final int DISK_DETECT_STATUS_CID_ILLEGAL = 6;
    // 硬盘破损
    public static final int DISK_DETECT_STATUS_BROKEN = 7;
    // 硬盘异常
    public static final int DISK_DETECT_STATUS_ABNORMAL = 8;
    // 硬盘正常
    public static final int DISK_DETECT_STATUS_NORMAL = 0;
    /**
     * Values expected in mRwAttrType; isReadOnly tests only for TYPE_RW_ATTR_R (1).
     */
    public static final int TYPE_RW_ATTR_RW = 0;
    public static final int TYPE_RW_ATTR_R = 1;
    public static final int TYPE_RW_ATTR_W = 2;

    public static final long SD_SPACE_INSUFFICIENT_THRESHOLD = 8;

    private String mDiskName;
    private int mRwAttrType;
    private int mStatus;
    private long mFreeSpace ;
    private long mTotalSpace ;
    private int mDetectStatus;
    private long mRecordDuration; // Seconds
    private long mRecordFreeDuration; // Seconds
    private long mRecordStartTime; //UTC time : seconds
    private boolean mLoopRecordStatus;
    private boolean mIsSupportMoreSDInfo;
    private boolean mIsSupportHardDiskManager;
    private boolean mIsLoop;
    private boolean mIsAlmostFull;
    private boolean mIsWriteProtect;

    /**
     * Stores every argument as given, with no validation or conversion.
     */
    public DeviceStorageInfo(String diskName, int rwAttrType, int status, long freeSpace,
                             long totalSpace, int detectStatus, long recordDuration,
                             long recordFreeDuration, long recordStartTime,
                             boolean loopRecordStatus, boolean supportMoreSDInfo,
                             boolean supportHardDiskManager,
                             boolean isLoop, boolean isAlmostFull, boolean isWriteProtect) {
        mDiskName = diskName;
        mRwAttrType = rwAttrType;
        mStatus = status;

        mFreeSpace = freeSpace;
        mTotalSpace = totalSpace;

        mDetectStatus = detectStatus;

        mRecordDuration = recordDuration;
        mRecordFreeDuration = recordFreeDuration;
        mRecordStartTime = recordStartTime;
        mLoopRecordStatus = loopRecordStatus;

        mIsSupportMoreSDInfo = supportMoreSDInfo;
        mIsSupportHardDiskManager = supportHardDiskManager;
        mIsLoop = isLoop;
        mIsAlmostFull = isAlmostFull;
        mIsWriteProtect = isWriteProtect;
    }

    public long getFreeSpace() {
        return mFreeSpace;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    /**
     * @return 状态为正常或已满且读写属性为只读时返回 true
     */
    public boolean isReadOnly() {
        // True only for status 2 (normal) or 7 (full) together with rw attribute 1; for example,
        // status 7 with attribute 0 gives false.
        return (mStatus == STATUS_NORMAL || mStatus == STATUS_FULL)
                && mRwAttrType == TYPE_RW_ATTR_R;
    }

    public int getDetectStatus() {
        return mDetectStatus;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getDiskName() {
        return mDiskName;
    }

    public int getRwAttrType() {
        return mRwAttrType;
    }

    public String getRecordDurationTime() {
        return formatDurationTime(mRecordDuration);
    }

    public String getRecordFreeDurationTime() {
        return formatDurationTime(mRecordFreeDuration);
    }

    public String getRecordStartTime() {
        // A start time of 0 is treated as unset and shown as a dash, not as the 1970 epoch date.
        if (mRecordStartTime == 0) {
            return "-";
        }
        // A new formatter is made on each call, using the default locale and default time zone, so
        // the UTC seconds are shown as a local calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Multiplies seconds by 1000 in long arithmetic to get the milliseconds Date expects.
        return sdf.format(new Date(mRecordStartTime * 1000));
    }

    public boolean getLoopRecordStatus() {
        return mLoopRecordStatus;
    }

    public boolean isSupportMoreSDInfo() {
        return mIsSupportMoreSDInfo;
    }

    public boolean isSupportHardDiskManager() {
        return mIsSupportHardDiskManager;
    }

    public boolean isStorageInvalid() {
        // Only status 0, 5 or 8 counts as invalid; every other code, including -1, does not.
        return mStatus == STATUS_NONE || mStatus == STATUS_OFFLINE
                || mStatus == STATUS_MISS;
    }

    public boolean isLoop() {
        return mIsLoop;
    }

    public boolean isAlmostFull() {
        return mIsAlmostFull;
    }

    public boolean isWriteProtect() {
        return mIsWriteProtect;
    }

    /**
     * @param time second
     *             小于一小时 用 分钟 显示
     *             大于1小时 小于 24小时 用小时显示
     *             大于24小时 用天显示
     *             保留一位小数
     */
    private String formatDurationTime(long time) {
        // Unit strings come through the application's static instance, which must already be set
        // before any duration getter runs.
        Context app = VMSApplication.instance;
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        double result;
        String format;
        // Integer division picks the unit: 86400 s or more uses days, 3600 to 86399 uses hours,
        // and anything shorter, including 0, uses minutes.
        if (time / 3600 / 24 >= 1) {
            // > 1 day
            result = time / 3600.0f / 24.0f;
            format = app.getString(R.string.common_time_unit_day);
        } else if (time / 3600 >= 1) {
            // < 1 day && > 1 hour
            result = time / 3600.0f;
            format = app.getString(R.string.common_time_unit_hour);
        } else {
            // < 1 hour
            result = time / 60.0f;
            format = app.getString(R.string.common_time_unit_min);
        }

        //保留小数点后一位，不四舍五入
        double forMatResult = (Math.floor(result * 10)) / 10;
        // %.1f follows the default locale, so the separator may be a comma, and the unit string is
        // appended directly with no space.
        formatter.format("%.1f",forMatResult);
        return formatter.toString().concat(format);
    }

    @Override
    public String toString() {
        // Lists only the first six fields; recording values and flags are left out.
        return "DeviceStorageInfo{" +
                "mDiskName='" + mDiskName + '\'' +
                ", mRwAttrType=" + mRwAttrType +
                ", mStatus=" + mStatus +
                ", mFreeSpace='" + mFreeSpace + '\'' +
                ", mTotalSpace='" + mTotalSpace + '\'' +
                ", mDetectStatus=" + mDetectStatus +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field;
        // each boolean travels as one byte, 1 or 0.
        dest.writeString(this.mDiskName);
        dest.writeInt(this.mRwAttrType);
        dest.writeInt(this.mStatus);
        dest.writeLong(this.mFreeSpace);
        dest.writeLong(this.mTotalSpace);
        dest.writeInt(this.mDetectStatus);
        dest.writeLong(this.mRecordDuration);
        dest.writeLong(this.mRecordFreeDuration);
        dest.writeLong(this.mRecordStartTime);
        dest.writeByte(this.mLoopRecordStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportMoreSDInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportHardDiskManager ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLoop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAlmostFull ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsWriteProtect ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the exact order writeToParcel wrote; any nonzero byte reads back as true.
     */
    public DeviceStorageInfo(Parcel in) {
        this.mDiskName = in.readString();
        this.mRwAttrType = in.readInt();
        this.mStatus = in.readInt();
        this.mFreeSpace = in.readLong();
        this.mTotalSpace = in.readLong();
        this.mDetectStatus = in.readInt();
        this.mRecordDuration = in.readLong();
        this.mRecordFreeDuration = in.readLong();
        this.mRecordStartTime = in.readLong();
        this.mLoopRecordStatus = in.readByte() != 0;
        this.mIsSupportMoreSDInfo = in.readByte() != 0;
        this.mIsSupportHardDiskManager = in.readByte() != 0;
        this.mIsLoop = in.readByte() != 0;
        this.mIsAlmostFull = in.readByte() != 0;
        this.mIsWriteProtect = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<DeviceStorageInfo> CREATOR = new Creator<DeviceStorageInfo>() {
        @Override
        public DeviceStorageInfo createFromParcel(Parcel source) {
            return new DeviceStorageInfo(source);
        }

        @Override
        public DeviceStorageInfo[] newArray(int size) {
            return new DeviceStorageInfo[size];
        }
    };
}
