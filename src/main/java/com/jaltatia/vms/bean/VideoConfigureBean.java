/*
 * Holds twelve on/off options for the video playback screen, each an existing field with a default
 * value. Callers adjust them through the setters and read them through the is-getters. The object
 * is then passed between Android components as a Parcel. writeToParcel stores one byte per flag
 * and the protected constructor reads them back in the same order, so the two lists form a single
 * positional format that must change together.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoConfigureBean implements Parcelable {

    /**
     * These initial values hold for objects made with the public no-arg constructor; the Parcel
     * constructor overwrites every flag with the received byte.
     */
    private boolean mSupportCloud = true;                  //是否支持云台[视频回放界面]
    private boolean mSupportSpeech = true;                 //是否支持语音[视频回放界面]
    private boolean mSupportSwitchWindowNum = true;        //是否支持长按中间界面改变分割数[视频回放界面]
    private boolean mSupportShare = true;                  //是否支持长按中间界面分享按钮[视频回放界面]
    private boolean mSupportSetting = true;                //是否支持slidingpanel,即视频界面的右上角是否显示[视频回放界面]
    private boolean mSupportEditShare = false;             //是否支持分享被分享人编辑[视频回放界面]
    private boolean mSupportSpeed = false;                 //是否支持倍速播放[视频回放界面]
    private boolean mDefaultSingleWindow = true;           //默认单窗口播放模式[视频回放界面]
    private boolean mIsPlayHistory = false;                 //是否是最新播放界面[视频回放界面]
    private boolean mIsLockInSinglePage = false;           //进入全屏后锁定[视频回放界面]
    private boolean mUpdateDatabase = true;               //更新最后播放视频时间[视频回放界面]
    private boolean mSupportNotDeviceID = false;          //是否不是设备id


    /**
     * Getters return the stored flag unchanged, so a receiver sees exactly what the sender set
     * before the object was parcelled.
     */
    public boolean isDefaultSingleWindow() {
        return mDefaultSingleWindow;
    }

    public boolean isLockInSinglePage() {
        return mIsLockInSinglePage;
    }

    public boolean isPlayHistory() {
        return mIsPlayHistory;
    }

    public boolean isSupportCloud() {
        return mSupportCloud;
    }

    public boolean isSupportEditShare() {
        return mSupportEditShare;
    }

    public boolean isSupportSetting() {
        return mSupportSetting;
    }

    public boolean isSupportShare() {
        return mSupportShare;
    }

    public boolean isSupportSpeech() {
        return mSupportSpeech;
    }

    public boolean isSupportSpeed() {
        return mSupportSpeed;
    }

    public boolean isSupportSwitchWindowNum() {
        return mSupportSwitchWindowNum;
    }

    public boolean isUpdateDatabase() {
        return mUpdateDatabase;
    }

    public boolean isSupportNotDeviceID() {
        return mSupportNotDeviceID;
    }

    /**
     * Setters only change this instance; a copy already written to a Parcel or delivered elsewhere
     * keeps the old value.
     */
    public void setDefaultSingleWindow(boolean defaultSingleWindow) {
        mDefaultSingleWindow = defaultSingleWindow;
    }

    public void setLockInSinglePage(boolean lockInSinglePage) {
        mIsLockInSinglePage = lockInSinglePage;
    }

    public void setPlayHistory(boolean playHistory) {
        mIsPlayHistory = playHistory;
    }

    public void setSupportCloud(boolean supportCloud) {
        mSupportCloud = supportCloud;
    }

    public void setSupportEditShare(boolean supportEditShare) {
        mSupportEditShare = supportEditShare;
    }

    public void setSupportSetting(boolean supportSetting) {
        mSupportSetting = supportSetting;
    }

    public void setSupportShare(boolean supportShare) {
        mSupportShare = supportShare;
    }

    public void setSupportSpeech(boolean supportSpeech) {
        mSupportSpeech = supportSpeech;
    }

    public void setSupportSpeed(boolean supportSpeed) {
        mSupportSpeed = supportSpeed;
    }

    public void setSupportSwitchWindowNum(boolean supportSwitchWindowNum) {
        mSupportSwitchWindowNum = supportSwitchWindowNum;
    }

    public void setUpdateDatabase(boolean updateDatabase) {
        mUpdateDatabase = updateDatabase;
    }

    public void setSupportNotDeviceID(boolean notDeviceID) {
        mSupportNotDeviceID = notDeviceID;
    }

    /**
     * Leaves all field defaults in place: seven flags start true (cloud, speech, window-number
     * switching, share, setting, single window, database update) and five start false.
     */
    public VideoConfigureBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 for true and 0 for false, in declaration order; flags is
        // ignored. A new field must be written here and read at the same position in the Parcel
        // constructor, or every later flag shifts.
        dest.writeByte(this.mSupportCloud ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportSpeech ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportSwitchWindowNum ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportSetting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportEditShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportSpeed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDefaultSingleWindow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPlayHistory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLockInSinglePage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mUpdateDatabase ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportNotDeviceID ? (byte) 1 : (byte) 0);
    }

    protected VideoConfigureBean(Parcel in) {
        // Reads bytes strictly in write order, treating any nonzero byte as true; for example, an
        // untouched default object round-trips as 1,1,1,1,1,0,0,1,0,0,1,0.
        this.mSupportCloud = in.readByte() != 0;
        this.mSupportSpeech = in.readByte() != 0;
        this.mSupportSwitchWindowNum = in.readByte() != 0;
        this.mSupportShare = in.readByte() != 0;
        this.mSupportSetting = in.readByte() != 0;
        this.mSupportEditShare = in.readByte() != 0;
        this.mSupportSpeed = in.readByte() != 0;
        this.mDefaultSingleWindow = in.readByte() != 0;
        this.mIsPlayHistory = in.readByte() != 0;
        this.mIsLockInSinglePage = in.readByte() != 0;
        this.mUpdateDatabase = in.readByte() != 0;
        this.mSupportNotDeviceID = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Creator<VideoConfigureBean> CREATOR = new Creator<VideoConfigureBean>() {
        @Override
        public VideoConfigureBean createFromParcel(Parcel source) {
            return new VideoConfigureBean(source);
        }

        @Override
        public VideoConfigureBean[] newArray(int size) {
            return new VideoConfigureBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
