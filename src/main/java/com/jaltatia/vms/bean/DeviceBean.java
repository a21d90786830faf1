/*
 * Holds one video device's identity, capability flags, current settings and channel list, and
 * carries it between Android components as a Parcelable. Values come in through the bulk setters
 * setBaseInfo, setSettingInfo and setIPCSettingInfo plus a few single-field setters. They go out
 * through getters and small derived checks such as needUpgrade, getMessagePushStatus and
 * isInSharePeriod. setBaseInfo(ChannelBean) rewrites a bean as a view of one channel while keeping
 * the device-level values, and setChannelList links each channel back to its owning bean.
 * writeToParcel and the Parcel constructor share one fixed positional field order, and equality
 * and hashing use only the device ID and the type.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.vms.app.VMSApplication;

import java.util.ArrayList;

/**
 * Instances are mutable. The no-argument constructor leaves each field at its declared default, so
 * callers fill values through the setters before use. getModel, needUpgrade, equals and hashCode
 * dereference string fields that stay null until they are set.
 */
public class DeviceBean implements Parcelable {
    public DeviceBean() {
    }

    /**
     * Defaults to true and is read only by isInSharePeriod, which ignores it unless the device
     * status is STATUS_SHARED_FROM_OTHERS.
     */
    private boolean mInSharePeriod = true;
    /**
     * -1 means this bean describes a whole device. setBaseInfo(ChannelBean) replaces it with the
     * chosen channel's ID, and the long setBaseInfo resets it to -1.
     */
    private int mChannelID = -1;

    /**
     * equals and hashCode dereference this value, so it must be set before a bean is compared or
     * used as a hash key. getCoverUri passes it to the application's device context to find the
     * cover.
     */
    private String mDeviceID;
    private String mParentID;

    private String mCloudDeviceID;
    /**
     * Overwritten on every setBaseInfo call; setBaseInfo(ChannelBean) supplies the channel's
     * online state here. getMessagePushStatus reports 0 while this is false.
     */
    private boolean mIsOnline;
    private boolean mIsSupportOnline;
    private boolean mIsNeedInputPassword;
    private boolean mIsSupportModuleSpecProtocol;
    private boolean mIsSupportShare;

    /**
     * Filled by setBaseInfo, setType, or with a channel count by the group-camera setters;
     * setBaseInfo(ChannelBean) forces it to 0. It takes part in equals and hashCode, so changing
     * it on a bean already held as a HashMap key or in a HashSet leaves the bean filed under its
     * old hash.
     */
    private int mType;
    private String mIP;
    private String mAlias;

    private String mSSID;
    private String mQRCode;

    private boolean mIsSupportPlayback;
    private boolean mIsSupportEvent;
    private boolean mIsSupportAudio;
    private boolean mIsSupportMicrophoneVolume;
    private boolean mIsSupportSpeakerVolume;
    private boolean mIsSupportMotor;
    private boolean mIsSupportPassengerStatistics;
    private boolean mIsSupportHeatMap;
    private boolean mIsHideInactiveChannels;

    /**
     * The alarm-push, alarm and lens-mask flags come in at-home/outdoor pairs.
     * setGroupCameraAlarmInfo and the position getters pick the at-home field for position 1 and
     * the outdoor field for any other position.
     */
    private boolean mIsAlarmPushOnAtHome;
    private boolean mIsAlarmPushOnOutDoor;
    private boolean mIsAlarmOnAtHome;
    private boolean mIsAlarmOnOutDoor;

    private boolean mIsLenMaskAtHome;
    private boolean mIsLenMaskOutDoor;

    private int mDeviceShare;
    private int mMicrophoneVolume;
    private int mSpeakerVolume;
    private boolean mIsHeatMapOpenEnabled;

    /**
     * Null until setChannelList runs or a parcel carries a list. The count getters treat null as
     * zero, but getChannelItem and getChannelBeanByID dereference it directly.
     */
    private ArrayList<ChannelBean> mChannelList;
    private boolean mIsShareEnable;
    private boolean mIsUnFormatSD;
    /**
     * Holds one of STATUS_NORMAL, STATUS_SHARING or STATUS_SHARED_FROM_OTHERS, chosen in
     * setBaseInfo from its isOthers and isSharing arguments.
     */
    private int mDeviceStatus;

    private boolean mIsBind;

    private String mUserName;
    private String mPassword;
    private int mHttpPort;
    private String mMac;

    // firmware upgrade related
    private int mFWNewNotify;
    /**
     * needUpgrade calls equals on this string when mFWNewNotify is 1, so it must be non-null in
     * that case.
     */
    private String mFirmwareVersion;
    private String mReleaseLog;
    private String mNewVersion;
    /**
     * getModel returns the text before the first space of this value, and setBaseInfo(ChannelBean)
     * copies it unchanged into the channel view.
     */
    private String mModelWithHWVersion;
    /**
     * Stored push switch. getMessagePushStatus and isMessagePushOn honour it only while
     * mSupportMessagePush is set.
     */
    private boolean mMessagePushStatus;
    private boolean mSupportLED;
    private boolean mSupportTargetTrack;
    private boolean mSupportLocalStorage;
    private boolean mIsSupportDeviceAlarm;
    private boolean mIsSupportSoundAlarm;
    private boolean mIsSupportLightAlarm;
    private boolean mIsSupportMotionDetSensibility;
    private boolean mLEDStatus;
    private boolean mTargetTrackStatus;
    private boolean mDeviceAlarmStatus;
    private boolean mImageSwitchStatus;
    private boolean mSupportMessagePush;
    private int mRecordPlan;
    private int mRecordPlanMaxSection;
    private boolean mIsRecordPlanEnable;
    private boolean mIsSupportRecordPlan;
    private boolean mIsSupportRecordTiming;
    private boolean mIsSupportRecordMotion;
    private boolean mIsSupportTimingReboot;
    private boolean mIsSupportVoiceCallMode;
    private boolean mIsSupportFishEye;
    private boolean mIsSupportSmartMsgPushCapability;  //支持智能消息推送
    private boolean mIsFishEyeSupportTopMode;
    private boolean mIsFishEyeSupportWallMode;
    private boolean mIsFishEyeCircle;
    private boolean mIsFishEyeCenterCalibration;
    /**
     * The four fish-eye floats are stored as received and travel through the parcel in the order
     * ratio, centre X, centre Y, radius.
     */
    private float mFishEyeInvalidPixelRatio;
    private float mFishEyeCirlceCenterX;
    private float mFishEyeCircleCenterY;
    private float mFishEyeRadius;
    private boolean mIsSupportClientConnectionInfo;
    private boolean mIsSupportConnectWifi;
    private boolean mIsSupportCondenseVideo;
    private int mSensitivity;
    private int mVoiceCallMode;
    private int mDeviceAlarmVoiceType;
    private int mDeviceAlarmMode;
    /**
     * Kept on the device's scale. getWDGainForUI converts it to the UI level, and the static
     * getWDGain converts a UI level back.
     */
    private int mWDGain;
    private boolean mIsWideDynamicOn;
    private boolean mIsSupportWirelessHotspot;
    private boolean mIsEnableWirelessHotspot;
    private boolean mHasConfigWifiPassword;
    private boolean mMediaEncryptStatus;
    private boolean mIsSupportMediaEncrypt;
    private String mSerialNumber;
    private boolean mIsSupportVideoMsg;
    private boolean mVideoMsgEnable;
    private boolean mIsSupportGreeter;
    private boolean mGreeterEnable;
    private boolean mIsSupportLensMask;
    /**
     * No bulk setter touches this field; only setSelectedMask and the Parcel constructor write it.
     */
    private int mSelectedMask;
    private boolean mIsRemoved;
    private boolean mIsSupportSeparateSoundAlarm;
    private boolean mIsSupportSeparateLightAlarm;
    private boolean mIsSoundAlarmOn;
    private boolean mIsLightAlarmOn;
    private String mProjectID;
    private String mRegionID;
    private boolean mIsSupportDeviceAlarmIn;
    private boolean mIsSupportDeviceAlarmOut;
    private boolean mDeviceAlarmOutEnable;
    private boolean mIsSupportVerificationChangePwd;
    private boolean mIsSupportActivate;
    private boolean mIsSupportNewPwdRule;
    private String mDeviceType;

    /**
     * The backing field is set only by setIPCSettingInfo and the Parcel constructor, so it stays
     * false on a bean filled only through setBaseInfo.
     */
    public boolean isSupportPlaybackScale() {
        return mIsSupportPlaybackScale;
    }

    private boolean mIsSupportPlaybackScale;

    /**
     * Puts the group ID in mCloudDeviceID and the channel count in mType, then writes the three
     * flags into one slot. Position 1 fills the at-home trio; any other value, for example 2 or 0,
     * fills the outdoor trio. The other slot keeps its old values. Because mType takes the count,
     * a count of 1 makes isNVR and isCameraDisplay return true.
     */
    public void setGroupCameraAlarmInfo(String cloudDeviceID,
                                        int channelCount, boolean messagePush, boolean alarm, boolean lensMask, int position) {
        mCloudDeviceID = cloudDeviceID;
        mType = channelCount;
        if (position == 1) {
            mIsAlarmPushOnAtHome = messagePush;
            mIsAlarmOnAtHome = alarm;
            mIsLenMaskAtHome = lensMask;
        } else {
            mIsAlarmPushOnOutDoor = messagePush;
            mIsAlarmOnOutDoor = alarm;
            mIsLenMaskOutDoor = lensMask;
        }
    }

    /**
     * Does the first two steps of setGroupCameraAlarmInfo only. The channel count lands in mType,
     * which also feeds equals and hashCode.
     */
    public void setGroupCameraInfo(String cloudDeviceID, int channelCount) {
        mCloudDeviceID = cloudDeviceID;
        mType = channelCount;
    }

    public void setProjectID(String projectID) {
        mProjectID = projectID;
    }

    public String getProjectID() {
        return mProjectID;
    }

    public void setRegionID(String regionID) {
        mRegionID = regionID;
    }

    public String getRegionID() {
        return mRegionID;
    }

    public int getDeviceShare() {
        return mDeviceShare;
    }

    public int getMicrophoneVolume() {
        return mMicrophoneVolume;
    }

    public int getSpeakerVolume() {
        return mSpeakerVolume;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getNewFirmwareVersion() {
        return mNewVersion;
    }

    public boolean isSupportActivate() {
        return mIsSupportActivate;
    }

    public boolean isSupportNewPwdRule() {
        return mIsSupportNewPwdRule;
    }

    public boolean isSupportVerificationChangePwd() {
        return mIsSupportVerificationChangePwd;
    }

    public boolean isSupportDeviceAlarmIn() {
        return mIsSupportDeviceAlarmIn;
    }

    public boolean isSupportDeviceAlarmOut() {
        return mIsSupportDeviceAlarmOut;
    }

    public boolean getDeviceAlarmOutEnable() {
        return mDeviceAlarmOutEnable;
    }

    public void setDeviceAlarmOutEnable(boolean deviceAlarmOutEnable) {
        mDeviceAlarmOutEnable = deviceAlarmOutEnable;
    }

    public boolean isSupportShare() {
        return mIsSupportShare;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isEnableWirelessHotspot() {
        return mIsEnableWirelessHotspot;
    }

    /**
     * Returns the stored switch alone; it does not consult isSupportSeparateSoundAlarm or
     * isSupportSoundAlarm. isLightAlarmEnable below follows the same pattern.
     */
    public boolean isSoundAlarmEnable() {
        return mIsSoundAlarmOn;
    }

    public boolean isLightAlarmEnable() {
        return mIsLightAlarmOn;
    }

    /**
     * Overwrites the identity, capability, sharing and alarm-config fields in one call. Fields set
     * by setSettingInfo and setIPCSettingInfo are left alone, and so is the channel list. Most
     * arguments are adjacent positional booleans, so two swapped flags still compile; keep callers
     * matched to this signature.
     */
    public void setBaseInfo(String deviceID, String parentDeviceID, int type, String alias, String ip, String qrcode,
                            String cloudDeviceID, boolean isOnline, boolean isSupportOnline,
                            boolean isNeedInputPassword, boolean isPlayback, boolean isSupportModuleSpecProtocol,
                            boolean isShare, boolean isEvent, boolean isAudio, boolean isMotor,
                            boolean isPassengerStatistics, boolean isHeatMap, String ssid, boolean hasConfigWifi,
                            boolean isSDCardUnFormat, boolean isOthers, boolean isSharing,
                            boolean isInSharePeriod, boolean isShareEnable, boolean isBind, boolean isHideInactiveChannels,
                            boolean isAlarmPushOnAtHome, boolean isAlarmPushOnOutDoor,
                            boolean isAlarmOnAtHome, boolean isAlarmOnOutDoor,
                            boolean isLenMaskAtHome, boolean isLenMaskOutDoor, int deviceShare, String modelWithHWVersion,
                            boolean isRemoved, String deviceType) {
        mDeviceID = deviceID;
        mParentID = parentDeviceID;
        mType = type;
        mAlias = alias;
        mIP = ip;
        mQRCode = qrcode;
        mCloudDeviceID = cloudDeviceID;
        mIsOnline = isOnline;
        mIsSupportOnline = isSupportOnline;
        mIsNeedInputPassword = isNeedInputPassword;
        this.mIsSupportPlayback = isPlayback;
        mIsSupportModuleSpecProtocol = isSupportModuleSpecProtocol;
        mIsSupportShare = isShare;
        mIsSupportEvent = isEvent;
        mIsSupportAudio = isAudio;
        mIsSupportMotor = isMotor;
        mIsSupportPassengerStatistics = isPassengerStatistics;
        mIsSupportHeatMap = isHeatMap;
        mSSID = ssid;
        mIsUnFormatSD = isSDCardUnFormat;
        // isOthers wins over isSharing. With isOthers=true and isSharing=true the status is
        // STATUS_SHARED_FROM_OTHERS (2); with false, true it is STATUS_SHARING (1); with false,
        // false it is STATUS_NORMAL (0).
        mDeviceStatus = isOthers ? DeviceBean.STATUS_SHARED_FROM_OTHERS : isSharing ? DeviceBean.STATUS_SHARING : DeviceBean.STATUS_NORMAL;
        mHasConfigWifiPassword = hasConfigWifi;
        mInSharePeriod = isInSharePeriod;
        mIsShareEnable = isShareEnable;
        mIsBind = isBind;
        mIsHideInactiveChannels = isHideInactiveChannels;

        // A full base-info update describes the whole device again, so any channel ID left from
        // setBaseInfo(ChannelBean) is cleared here. That overload therefore assigns its channel ID
        // after this call returns.
        mChannelID = -1;
        mIsAlarmPushOnAtHome = isAlarmPushOnAtHome;
        mIsAlarmPushOnOutDoor = isAlarmPushOnOutDoor;
        mIsAlarmOnAtHome = isAlarmOnAtHome;
        mIsAlarmOnOutDoor = isAlarmOnOutDoor;
        mIsLenMaskAtHome = isLenMaskAtHome;
        mIsLenMaskOutDoor = isLenMaskOutDoor;
        mDeviceShare = deviceShare;
        mModelWithHWVersion = modelWithHWVersion;

        mIsRemoved = isRemoved;
        this.mDeviceType = deviceType;
    }

    /**
     * Changes a field that equals and hashCode read, and decides what isNVR and isCameraDisplay
     * return.
     */
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getIP() {
        return mIP;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getHttpPort() {
        return mHttpPort;
    }

    public String getMac() {
        return mMac;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public String getCloudDeviceID() {
        return mCloudDeviceID;
    }

    public boolean isNeedInputPassword() {
        return mIsNeedInputPassword;
    }

    public boolean isSupportPlayback() {
        return this.mIsSupportPlayback;
    }

    public boolean isSupportModuleSpecProtocol() {
        return mIsSupportModuleSpecProtocol;
    }

    /**
     * Always the negation of isSupportModuleSpecProtocol.
     */
    public boolean isNotSupportModuleSpecProtocol() {
        return !this.mIsSupportModuleSpecProtocol;
    }

    public boolean isSupportEvent() {
        return mIsSupportEvent;
    }

    public boolean isSupportAudio() {
        return mIsSupportAudio;
    }

    public boolean isSupportMicrophoneVolume() {
        return mIsSupportMicrophoneVolume;
    }

    public boolean isSupportSpeakerVolume() {
        return mIsSupportSpeakerVolume;
    }

    public boolean isSupportMotor() {
        return mIsSupportMotor;
    }

    public boolean isSupportPassengerStatistics() {
        return mIsSupportPassengerStatistics;
    }

    /**
     * Gives the same result as getChannelNum: both return 0 for a null list and otherwise the list
     * size.
     */
    public int getChannelListSize() {
        if (mChannelList == null) {
            return 0;
        }
        return mChannelList.size();
    }

    public int getChannelNum() {
        return mChannelList == null ? 0 : mChannelList.size();
    }


    /**
     * There is no bounds or null check here. A null list throws NullPointerException, and a
     * position outside 0..size-1 throws IndexOutOfBoundsException, so bound position by
     * getChannelNum.
     */
    public ChannelBean getChannelItem(int position) {
        return mChannelList.get(position);
    }

    /**
     * Linear scan that returns the first channel whose ID matches, or null if none does. With
     * duplicate IDs the earlier entry wins. It throws NullPointerException while the list is null.
     */
    public ChannelBean getChannelBeanByID(int channelId) {
        for (ChannelBean channelBean : mChannelList) {
            if (channelBean.getChannelID() == channelId) {
                return channelBean;
            }
        }
        return null;
    }

    /**
     * Cuts at the first space, so "X100 V2.1" gives "X100". With no space indexOf returns -1, and
     * with a leading space it returns 0; both fail the > 0 test and return the whole string. It
     * throws NullPointerException while mModelWithHWVersion is null.
     */
    public String getModel() {
        int dashIndex = mModelWithHWVersion.indexOf(" ");
        String model = dashIndex > 0 ? mModelWithHWVersion.substring(0, dashIndex) : mModelWithHWVersion;
        return model;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setIsBind(boolean mIsBind) {
        this.mIsBind = mIsBind;
    }

    public boolean isBind() {
        return this.mIsBind;
    }

    /**
     * isNVR and isCameraDisplay read the same field and are true only for type 1. For example,
     * setBaseInfo(ChannelBean) sets type 0, so both become false on a channel view.
     */
    public boolean isNVR() {
        return mType == 1;
    }

    public boolean isCameraDisplay() {
        return mType == 1;
    }

    public boolean isHideInactiveChannels() {
        return mIsHideInactiveChannels;
    }


    /**
     * True only when the notify flag is exactly 1 and the installed and offered version strings
     * differ. Notify 1 with "1.0" against "1.1" gives true; "1.1" against "1.1" gives false.
     * Through the && short-circuit, mFirmwareVersion is dereferenced only when the flag is 1, and
     * a null mNewVersion just compares unequal.
     */
    public boolean needUpgrade() {
        return mFWNewNotify == 1 && !mFirmwareVersion.equals(mNewVersion);
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public boolean isSupportOnline() {
        return mIsSupportOnline;
    }

    public String getReleaseLog() {
        return mReleaseLog;
    }

    /**
     * Requires push support and the stored status. Unlike getMessagePushStatus it does not look at
     * mIsOnline, so an offline device can still report true here.
     */
    public boolean isMessagePushOn() {
        return isSupportMessagePush() && mMessagePushStatus;
    }

    /**
     * 0: not available (offline or unsupported), 1: on, 2: off
     */
    public int getMessagePushStatus() {
        // Offline or unsupported both collapse to 0 before the status is read. For example, online
        // and supported with the status false gives 2.
        if (mIsOnline && mSupportMessagePush) {
            return mMessagePushStatus ? 1 : 2;
        }
        return 0;
    }

    public boolean isSupportLED() {
        return mSupportLED;
    }

    public boolean isSupportTargetTrack() {
        return mSupportTargetTrack;
    }

    public boolean isSupportLocalStorage() {
        return mSupportLocalStorage;
    }

    public boolean isSupportDeviceAlarm() {
        return mIsSupportDeviceAlarm;
    }

    public boolean isSupportSoundAlarm() {
        return mIsSupportSoundAlarm;
    }

    public boolean isSupportLightAlarm() {
        return mIsSupportLightAlarm;
    }

    public boolean isSupportMotionDetSensibility() {
        return mIsSupportMotionDetSensibility;
    }

    public boolean getLEDStatus() {
        return mLEDStatus;
    }

    public boolean getTargetTrackStatus() {
        return mTargetTrackStatus;
    }

    public boolean getDeviceAlarmStatus() {
        return mDeviceAlarmStatus;
    }

    public boolean getImageSwitchStatus() {
        return mImageSwitchStatus;
    }

    public int getRecordPlan() {
        return mRecordPlan;
    }

    public int getRecordPlanMaxSection() {
        return mRecordPlanMaxSection;
    }

    public boolean isRecordPlanEnable() {
        return mIsRecordPlanEnable;
    }

    /**
     * Looks the cover up on every call through the application singleton's device context, keyed
     * by mDeviceID; nothing is cached on the bean. The application instance must exist when this
     * runs.
     */
    public String getCoverUri() {
        return VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(mDeviceID);
    }

    /**
     * This is the support gate that both isMessagePushOn and getMessagePushStatus check before
     * reading mMessagePushStatus.
     */
    public boolean isSupportMessagePush() {
        return mSupportMessagePush;
    }

    public boolean isSupportRecordPlan() {
        return mIsSupportRecordPlan;
    }

    public boolean isSupportRecordTiming() {
        return mIsSupportRecordTiming;
    }

    public boolean isSupportRecordMotion() {
        return mIsSupportRecordMotion;
    }

    public boolean isSupportTimingReboot() {
        return mIsSupportTimingReboot;
    }

    public boolean isSupportVoiceCallMode() {
        return mIsSupportVoiceCallMode;
    }

    public boolean isFishEyeCircle() {
        return mIsFishEyeCircle;
    }

    public boolean isFishEyeCenterCalibration() {
        return mIsFishEyeCenterCalibration;
    }

    public boolean isFishEyeSupportTopMode() {
        return mIsFishEyeSupportTopMode;
    }

    public boolean isFishEyeSupportWallMode() {
        return mIsFishEyeSupportWallMode;
    }

    public boolean isSupportFishEye() {
        return mIsSupportFishEye;
    }

    public boolean isSupportSmartMsgPushCapability() {
        return mIsSupportSmartMsgPushCapability;
    }

    public boolean isSupportSeparateSoundAlarm() {
        return mIsSupportSeparateSoundAlarm;
    }

    public boolean isSupportSeparateLightAlarm() {
        return mIsSupportSeparateLightAlarm;
    }

    public float getFishEyeInvalidPixelRatio() {
        return mFishEyeInvalidPixelRatio;
    }

    public float getFishEyeCirlceCenterX() {
        return mFishEyeCirlceCenterX;
    }

    public float getFishEyeCircleCenterY() {
        return mFishEyeCircleCenterY;
    }

    public float getFishEyeRadius() {
        return mFishEyeRadius;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public boolean isSupportClientConnectionInfo() {
        return mIsSupportClientConnectionInfo;
    }

    public boolean isSupportConnectWifi() {
        return mIsSupportConnectWifi;
    }

    public boolean isSupportCondenseVideo() {
        return mIsSupportCondenseVideo;
    }

    public int getVoiceCallMode() {
        return mVoiceCallMode;
    }

    public int getDeviceAlarmVoiceType() {
        return mDeviceAlarmVoiceType;
    }

    public int getDeviceAlarmMode() {
        return mDeviceAlarmMode;
    }

    public boolean isWideDynamicOn() {
        return mIsWideDynamicOn;
    }

    /**
     * UI控件1-4，ipc控件0-75
     */
    public static int getWDGain(int wdLevel) {
        // Works in steps of 25: level 1 gives 0, level 3 gives (3-1)*25 = 50, and level 4 gives
        // 75. The input is not clamped, so level 0 yields -25 and level 5 yields 100.
        return (wdLevel - 1) * 25;
    }

    /**
     * Inverse of getWDGain using integer division: 50 gives 50/25+1 = 3, and 75 gives 4. An
     * off-step gain such as 60 rounds down to 3, so a round trip through the UI can change the
     * stored gain.
     */
    public int getWDGainForUI() {
        return (mWDGain / 25 + 1);
    }

    public boolean isSupportWirelessHotspot() {
        return mIsSupportWirelessHotspot;
    }

    public boolean hasConfigWifiPassword() {
        return mHasConfigWifiPassword;
    }

    /**
     * Stores the login details, HTTP port, MAC and the firmware fields that needUpgrade compares.
     * It is private; outside this class only setPassword and setFwNewNotify can change any of
     * these fields.
     */
    private void setSettingInfo(String userName, String pwd, int httpPort, String mac,
                                int fwNewNotify, String newVersion, String firmwareVersion,
                                String releaseLog) {
        mUserName = userName;
        mPassword = pwd;
        mHttpPort = httpPort;
        mMac = mac;
        mFWNewNotify = fwNewNotify;
        mNewVersion = newVersion;
        mFirmwareVersion = firmwareVersion;
        mReleaseLog = releaseLog;
    }

    /**
     * Copies the camera's capability flags, switch states, record-plan values, fish-eye geometry,
     * volumes and project and region IDs in one call. The assignments below do not follow the
     * parameter order, so check callers against the signature rather than the body.
     */
    private void setIPCSettingInfo(boolean messagePushStatus, boolean supportLED,
                                   boolean supportLocalStorage,
                                   boolean LEDStatus, boolean targetTrackStatus,
                                   boolean imageSwitchStatus, boolean deivceAlarmStatus,
                                   boolean supportRecordPlan, boolean supportRecordTiming,
                                   boolean supportRecordMotion,
                                   int recordPlan, boolean isRecordPlanEnable, int recordPlanMaxSection,
                                   boolean supportMessagePush, boolean supportVoiceCallMode,
                                   int sensitivity, int voiceCallMode,
                                   int deviceAlarmVoiceType, boolean supportTimingReboot,
                                   boolean isWideDynamicOn, int wdGain,
                                   boolean supportWirelessHotspot, boolean enableWirelessHotspot,
                                   boolean supportTargetTrack,
                                   boolean supportDeviceAlarm, boolean supportMotionDetSensibility,
                                   String serialNumber, boolean supportFishEye,
                                   boolean fishEyeSupportTopMode, boolean fishEyeSupportWallMode, boolean isFishEyeCircle,
                                   boolean isFishEyeCenterCalibration,
                                   float fisheyeInvalidPixelRatio, float fisheyeCirlceCenterX, float fisheyeCircleCenterY,
                                   float fisheyeRadius, boolean supportMicrophoneVolume,
                                   boolean supportSpeakerVolume, int microphoneVolume,
                                   int speakerVolume, boolean isHeatMapOpenEnabled,
                                   boolean supportSoundAlarm, boolean supportLightAlarm,
                                   int deviceAlarmMode, boolean supportClientConnectionInfo,
                                   boolean supportConnectWifi,
                                   boolean supportSmartMsgPushCapability, boolean supportCondenseVideo,
                                   boolean supportVideoMsg, boolean videoMsgEnable,
                                   boolean supportGreeter, boolean greeterEnable, boolean mediaEncryptStatus,
                                   boolean supportMediaEncrypt, boolean supportLensMask,
                                   boolean supportSeparateSoundAlarm, boolean supportSeparateLightAlarm,
                                   boolean isSoundAlarmOn, boolean isLightAlarmOn,
                                   String projectID, String regionID,
                                   boolean supportDeviceAlarmIn, boolean supportDeviceAlarmOut,
                                   boolean deviceAlarmOutEnable, boolean isSupporVerificationChangePwd,
                                   boolean isSupportActivate, boolean isSupportNewPwdRule, boolean isSupportPlaybackScale
    ) {
        mMessagePushStatus = messagePushStatus;
        mSupportLED = supportLED;
        mSupportLocalStorage = supportLocalStorage;
        mLEDStatus = LEDStatus;
        mTargetTrackStatus = targetTrackStatus;
        mDeviceAlarmStatus = deivceAlarmStatus;
        mImageSwitchStatus = imageSwitchStatus;
        mSupportMessagePush = supportMessagePush;
        mRecordPlan = recordPlan;
        mIsRecordPlanEnable = isRecordPlanEnable;
        mRecordPlanMaxSection = recordPlanMaxSection;
        mIsSupportRecordPlan = supportRecordPlan;
        mIsSupportRecordTiming = supportRecordTiming;
        mIsSupportRecordMotion = supportRecordMotion;
        mIsSupportVoiceCallMode = supportVoiceCallMode;
        mSensitivity = sensitivity;
        mVoiceCallMode = voiceCallMode;
        mDeviceAlarmVoiceType = deviceAlarmVoiceType;
        mIsSupportTimingReboot = supportTimingReboot;
        mIsWideDynamicOn = isWideDynamicOn;
        // Stored on the device scale without conversion; see getWDGainForUI for the UI level.
        mWDGain = wdGain;
        mIsSupportWirelessHotspot = supportWirelessHotspot;
        mIsEnableWirelessHotspot = enableWirelessHotspot;
        mSerialNumber = serialNumber;
        mSupportTargetTrack = supportTargetTrack;
        mIsSupportDeviceAlarm = supportDeviceAlarm;
        mIsSupportMotionDetSensibility = supportMotionDetSensibility;
        mIsSupportFishEye = supportFishEye;
        mIsFishEyeSupportTopMode = fishEyeSupportTopMode;
        mIsFishEyeSupportWallMode = fishEyeSupportWallMode;
        mIsFishEyeCircle = isFishEyeCircle;
        mIsFishEyeCenterCalibration = isFishEyeCenterCalibration;
        mFishEyeInvalidPixelRatio = fisheyeInvalidPixelRatio;
        mFishEyeCirlceCenterX = fisheyeCirlceCenterX;
        mFishEyeCircleCenterY = fisheyeCircleCenterY;
        mFishEyeRadius = fisheyeRadius;
        mIsSupportMicrophoneVolume = supportMicrophoneVolume;
        mIsSupportSpeakerVolume = supportSpeakerVolume;
        mMicrophoneVolume = microphoneVolume;
        mSpeakerVolume = speakerVolume;
        mIsHeatMapOpenEnabled = isHeatMapOpenEnabled;
        mIsSupportSoundAlarm = supportSoundAlarm;
        mIsSupportLightAlarm = supportLightAlarm;
        mDeviceAlarmMode = deviceAlarmMode;
        mIsSupportClientConnectionInfo = supportClientConnectionInfo;
        mIsSupportConnectWifi = supportConnectWifi;
        mIsSupportSmartMsgPushCapability = supportSmartMsgPushCapability;
        mIsSupportCondenseVideo = supportCondenseVideo;
        mIsSupportVideoMsg = supportVideoMsg;
        mVideoMsgEnable = videoMsgEnable;
        mIsSupportGreeter = supportGreeter;
        mGreeterEnable = greeterEnable;
        mMediaEncryptStatus = mediaEncryptStatus;
        mIsSupportMediaEncrypt = supportMediaEncrypt;
        mIsSupportLensMask = supportLensMask;
        mIsSupportSeparateSoundAlarm = supportSeparateSoundAlarm;
        mIsSupportSeparateLightAlarm = supportSeparateLightAlarm;
        mIsSoundAlarmOn = isSoundAlarmOn;
        mIsLightAlarmOn = isLightAlarmOn;
        mProjectID = projectID;
        mRegionID = regionID;
        mIsSupportDeviceAlarmIn = supportDeviceAlarmIn;
        mIsSupportDeviceAlarmOut = supportDeviceAlarmOut;
        mDeviceAlarmOutEnable = deviceAlarmOutEnable;
        mIsSupportVerificationChangePwd = isSupporVerificationChangePwd;
        mIsSupportActivate = isSupportActivate;
        mIsSupportNewPwdRule = isSupportNewPwdRule;
        mIsSupportPlaybackScale = isSupportPlaybackScale;
    }

    /**
     * Requires an exact class match, so a subclass instance never equals a DeviceBean. Two beans
     * match when their device IDs and types are equal. A channel view made by
     * setBaseInfo(ChannelBean) has type 0, so it differs from its whole-device bean unless that
     * bean's type is also 0. It throws NullPointerException if this bean's ID is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != DeviceBean.class) {
            return false;
        }

        DeviceBean other = (DeviceBean) obj;
        if (!this.getDeviceID().equals(other.getDeviceID())) {
            return false;
        }

        if (this.getType() != other.getType()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal beans hash alike. An ID hash h with
        // type 1 gives h*31+1, and overflow simply wraps, as int arithmetic does.
        return this.mDeviceID.hashCode() * 31 + this.getType();
    }

    /**
     * Position 1 returns the at-home value and any other position the outdoor one. getAlarmConfig
     * and getLenMaskConfig use the same rule.
     */
    public boolean getAlarmPushConfig(int position) {
        if (position == 1) {
            return mIsAlarmPushOnAtHome;
        }
        return mIsAlarmPushOnOutDoor;
    }

    public boolean getAlarmConfig(int position) {
        if (position == 1) {
            return mIsAlarmOnAtHome;
        }
        return mIsAlarmOnOutDoor;
    }

    public boolean getLenMaskConfig(int position) {
        if (position == 1) {
            return mIsLenMaskAtHome;
        }
        return mIsLenMaskOutDoor;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getParentID() {
        return mParentID;
    }

    public void setDeviceID(String deviceID) {
        this.mDeviceID = deviceID;
    }

    /**
     * needUpgrade returns true only while this value is exactly 1.
     */
    public void setFwNewNotify(int newNotify) {
        this.mFWNewNotify = newNotify;
    }

    public void setShareEnable(boolean shareEnable) {
        this.mIsShareEnable = shareEnable;
    }

    /**
     * Changes only the stored status. isMessagePushOn still also depends on push support, and
     * getMessagePushStatus also on the online state.
     */
    public void setMessagePushOn(boolean messagePushOn) {
        this.mMessagePushStatus = messagePushOn;
    }

    public boolean isHeatMapEnabled() {
        return mIsHeatMapOpenEnabled;
    }

    public boolean isSupportHeatMap() {
        return mIsSupportHeatMap;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Returning 0 declares that the written values contain no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields positionally in a fixed order that the Parcel constructor reads back one
     * for one. Inserting, removing or reordering a write without the matching read shifts every
     * later field. Each boolean goes out as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDeviceID);
        dest.writeString(this.mParentID);
        dest.writeInt(this.mType);
        dest.writeString(this.mIP);
        dest.writeString(this.mAlias);
        dest.writeString(this.mSSID);
        dest.writeString(this.mQRCode);
        dest.writeString(this.mCloudDeviceID);
        dest.writeByte(this.mIsOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsNeedInputPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportModuleSpecProtocol ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportPlayback ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportEvent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportMicrophoneVolume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportSpeakerVolume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportMotor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportPassengerStatistics ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportHeatMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsHideInactiveChannels ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAlarmPushOnAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAlarmPushOnOutDoor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAlarmOnAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAlarmOnOutDoor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLenMaskAtHome ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLenMaskOutDoor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mDeviceShare);
        dest.writeInt(this.mMicrophoneVolume);
        dest.writeInt(this.mSpeakerVolume);
        dest.writeByte(this.mIsHeatMapOpenEnabled ? (byte) 1 : (byte) 0);
        // A null channel list is written as the typed-list null marker, which createTypedArrayList
        // reads back as null.
        dest.writeTypedList(this.mChannelList);
        dest.writeByte(this.mIsShareEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsUnFormatSD ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mDeviceStatus);
        dest.writeByte(this.mIsBind ? (byte) 1 : (byte) 0);
        dest.writeString(this.mUserName);
        dest.writeString(this.mPassword);
        dest.writeInt(this.mHttpPort);
        dest.writeString(this.mMac);
        dest.writeInt(this.mFWNewNotify);
        dest.writeString(this.mFirmwareVersion);
        dest.writeString(this.mReleaseLog);
        dest.writeString(this.mNewVersion);
        dest.writeString(this.mModelWithHWVersion);
        dest.writeByte(this.mMessagePushStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportLED ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportTargetTrack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportLocalStorage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportDeviceAlarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportSoundAlarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportLightAlarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportMotionDetSensibility ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mLEDStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mTargetTrackStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDeviceAlarmStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mImageSwitchStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSupportMessagePush ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mRecordPlan);
        dest.writeInt(this.mRecordPlanMaxSection);
        dest.writeByte(this.mIsRecordPlanEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportRecordPlan ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportRecordTiming ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportRecordMotion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportTimingReboot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportVoiceCallMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportFishEye ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportSmartMsgPushCapability ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFishEyeSupportTopMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFishEyeSupportWallMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFishEyeCircle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFishEyeCenterCalibration ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mFishEyeInvalidPixelRatio);
        dest.writeFloat(this.mFishEyeCirlceCenterX);
        dest.writeFloat(this.mFishEyeCircleCenterY);
        dest.writeFloat(this.mFishEyeRadius);
        dest.writeByte(this.mIsSupportClientConnectionInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportConnectWifi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportCondenseVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mSensitivity);
        dest.writeInt(this.mVoiceCallMode);
        dest.writeInt(this.mDeviceAlarmVoiceType);
        dest.writeInt(this.mDeviceAlarmMode);
        dest.writeInt(this.mWDGain);
        dest.writeByte(this.mIsWideDynamicOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportWirelessHotspot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsEnableWirelessHotspot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasConfigWifiPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mInSharePeriod ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mMediaEncryptStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportMediaEncrypt ? (byte) 1 : (byte) 0);
        dest.writeString(this.mSerialNumber);
        // The channel ID is written too, so a channel view made by setBaseInfo(ChannelBean) keeps
        // its channel ID after unparcelling.
        dest.writeInt(this.mChannelID);
        dest.writeByte(this.mIsSupportVideoMsg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mVideoMsgEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportGreeter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mGreeterEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportLensMask ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mSelectedMask);
        dest.writeByte(this.mIsRemoved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportSeparateSoundAlarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportSeparateLightAlarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSoundAlarmOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLightAlarmOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.mProjectID);
        dest.writeString(this.mRegionID);
        dest.writeByte(this.mIsSupportDeviceAlarmIn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportDeviceAlarmOut ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDeviceAlarmOutEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportVerificationChangePwd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportActivate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSupportNewPwdRule ? (byte) 1 : (byte) 0);
        dest.writeString(this.mDeviceType);
        // This is the last field written. A new field belongs after it here and after the matching
        // read at the end of the Parcel constructor.
        dest.writeByte(this.mIsSupportPlaybackScale ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Booleans are read as byte !=
     * 0, so any nonzero byte becomes true.
     */
    protected DeviceBean(Parcel in) {
        this.mInSharePeriod = true;
        this.mChannelID = -1;
        this.mDeviceID = in.readString();
        this.mParentID = in.readString();
        this.mType = in.readInt();
        this.mIP = in.readString();
        this.mAlias = in.readString();
        this.mSSID = in.readString();
        this.mQRCode = in.readString();
        this.mCloudDeviceID = in.readString();
        this.mIsOnline = in.readByte() != 0;
        this.mIsSupportOnline = in.readByte() != 0;
        this.mIsNeedInputPassword = in.readByte() != 0;
        this.mIsSupportModuleSpecProtocol = in.readByte() != 0;
        this.mIsSupportShare = in.readByte() != 0;
        this.mIsSupportPlayback = in.readByte() != 0;
        this.mIsSupportEvent = in.readByte() != 0;
        this.mIsSupportAudio = in.readByte() != 0;
        this.mIsSupportMicrophoneVolume = in.readByte() != 0;
        this.mIsSupportSpeakerVolume = in.readByte() != 0;
        this.mIsSupportMotor = in.readByte() != 0;
        this.mIsSupportPassengerStatistics = in.readByte() != 0;
        this.mIsSupportHeatMap = in.readByte() != 0;
        this.mIsHideInactiveChannels = in.readByte() != 0;
        this.mIsAlarmPushOnAtHome = in.readByte() != 0;
        this.mIsAlarmPushOnOutDoor = in.readByte() != 0;
        this.mIsAlarmOnAtHome = in.readByte() != 0;
        this.mIsAlarmOnOutDoor = in.readByte() != 0;
        this.mIsLenMaskAtHome = in.readByte() != 0;
        this.mIsLenMaskOutDoor = in.readByte() != 0;
        this.mDeviceShare = in.readInt();
        this.mMicrophoneVolume = in.readInt();
        this.mSpeakerVolume = in.readInt();
        this.mIsHeatMapOpenEnabled = in.readByte() != 0;
        // Unparcelled channels are new objects, so setChannelList is needed to point each one back
        // at this new bean. The null check skips that step when a null list was written;
        // mChannelList stays null instead of the loop in setChannelList throwing.
        ArrayList<ChannelBean> channelList = in.createTypedArrayList(ChannelBean.CREATOR);
        if (channelList != null) {
            setChannelList(channelList);
        }
        this.mIsShareEnable = in.readByte() != 0;
        this.mIsUnFormatSD = in.readByte() != 0;
        this.mDeviceStatus = in.readInt();
        this.mIsBind = in.readByte() != 0;
        this.mUserName = in.readString();
        this.mPassword = in.readString();
        this.mHttpPort = in.readInt();
        this.mMac = in.readString();
        this.mFWNewNotify = in.readInt();
        this.mFirmwareVersion = in.readString();
        this.mReleaseLog = in.readString();
        this.mNewVersion = in.readString();
        this.mModelWithHWVersion = in.readString();
        this.mMessagePushStatus = in.readByte() != 0;
        this.mSupportLED = in.readByte() != 0;
        this.mSupportTargetTrack = in.readByte() != 0;
        this.mSupportLocalStorage = in.readByte() != 0;
        this.mIsSupportDeviceAlarm = in.readByte() != 0;
        this.mIsSupportSoundAlarm = in.readByte() != 0;
        this.mIsSupportLightAlarm = in.readByte() != 0;
        this.mIsSupportMotionDetSensibility = in.readByte() != 0;
        this.mLEDStatus = in.readByte() != 0;
        this.mTargetTrackStatus = in.readByte() != 0;
        this.mDeviceAlarmStatus = in.readByte() != 0;
        this.mImageSwitchStatus = in.readByte() != 0;
        this.mSupportMessagePush = in.readByte() != 0;
        this.mRecordPlan = in.readInt();
        this.mRecordPlanMaxSection = in.readInt();
        this.mIsRecordPlanEnable = in.readByte() != 0;
        this.mIsSupportRecordPlan = in.readByte() != 0;
        this.mIsSupportRecordTiming = in.readByte() != 0;
        this.mIsSupportRecordMotion = in.readByte() != 0;
        this.mIsSupportTimingReboot = in.readByte() != 0;
        this.mIsSupportVoiceCallMode = in.readByte() != 0;
        this.mIsSupportFishEye = in.readByte() != 0;
        this.mIsSupportSmartMsgPushCapability = in.readByte() != 0;
        this.mIsFishEyeSupportTopMode = in.readByte() != 0;
        this.mIsFishEyeSupportWallMode = in.readByte() != 0;
        this.mIsFishEyeCircle = in.readByte() != 0;
        this.mIsFishEyeCenterCalibration = in.readByte() != 0;
        this.mFishEyeInvalidPixelRatio = in.readFloat();
        this.mFishEyeCirlceCenterX = in.readFloat();
        this.mFishEyeCircleCenterY = in.readFloat();
        this.mFishEyeRadius = in.readFloat();
        this.mIsSupportClientConnectionInfo = in.readByte() != 0;
        this.mIsSupportConnectWifi = in.readByte() != 0;
        this.mIsSupportCondenseVideo = in.readByte() != 0;
        this.mSensitivity = in.readInt();
        this.mVoiceCallMode = in.readInt();
        this.mDeviceAlarmVoiceType = in.readInt();
        this.mDeviceAlarmMode = in.readInt();
        this.mWDGain = in.readInt();
        this.mIsWideDynamicOn = in.readByte() != 0;
        this.mIsSupportWirelessHotspot = in.readByte() != 0;
        this.mIsEnableWirelessHotspot = in.readByte() != 0;
        this.mHasConfigWifiPassword = in.readByte() != 0;
        this.mInSharePeriod = in.readByte() != 0;
        this.mMediaEncryptStatus = in.readByte() != 0;
        this.mIsSupportMediaEncrypt = in.readByte() != 0;
        this.mSerialNumber = in.readString();
        this.mChannelID = in.readInt();
        this.mIsSupportVideoMsg = in.readByte() != 0;
        this.mVideoMsgEnable = in.readByte() != 0;
        this.mIsSupportGreeter = in.readByte() != 0;
        this.mGreeterEnable = in.readByte() != 0;
        this.mIsSupportLensMask = in.readByte() != 0;
        this.mSelectedMask = in.readInt();
        this.mIsRemoved = in.readByte() != 0;
        this.mIsSupportSeparateSoundAlarm = in.readByte() != 0;
        this.mIsSupportSeparateLightAlarm = in.readByte() != 0;
        this.mIsSoundAlarmOn = in.readByte() != 0;
        this.mIsLightAlarmOn = in.readByte() != 0;
        this.mProjectID = in.readString();
        this.mRegionID = in.readString();
        this.mIsSupportDeviceAlarmIn = in.readByte() != 0;
        this.mIsSupportDeviceAlarmOut = in.readByte() != 0;
        this.mDeviceAlarmOutEnable = in.readByte() != 0;
        this.mIsSupportVerificationChangePwd = in.readByte() != 0;
        this.mIsSupportActivate = in.readByte() != 0;
        this.mIsSupportNewPwdRule = in.readByte() != 0;
        this.mDeviceType = in.readString();
        this.mIsSupportPlaybackScale = in.readByte() != 0;
    }

    /**
     * Parcel and Bundle reads use this to rebuild beans through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel source) {
            return new DeviceBean(source);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    /**
     * Turns this bean into a view of one channel. It calls the full setBaseInfo with this bean's
     * own device-level values plus the channel's alias, online state, share period, share-enable
     * flag and alarm and lens-mask settings. Java evaluates every getter argument before the call,
     * so the old values are read before they are overwritten.
     */
    public void setBaseInfo(ChannelBean bean) {
        // Fixed arguments: type 0, no password prompt, no share support, SD card not unformatted,
        // isOthers true and isSharing false, inactive channels not hidden, not removed, and device
        // type "IPC". isOthers true makes the status STATUS_SHARED_FROM_OTHERS, so isInSharePeriod
        // and isIsShareEnable then return the channel's values.
        setBaseInfo(getDeviceID(), getParentID(), 0, bean.getAlias(), getIP(), getQRCode(),
                getCloudDeviceID(), bean.isOnline(), isSupportOnline(), false,
                isSupportPlayback(), isSupportModuleSpecProtocol(), false,
                isSupportEvent(), isSupportAudio(), isSupportMotor(), isSupportPassengerStatistics(),
                isSupportHeatMap(), getSSID(), hasConfigWifiPassword(), false,
                true,
                false,
                bean.isInSharePeriod(),
                bean.isShareEnable(),
                isBind(),
                false,
                bean.getAlarmPushConfig(1), bean.getAlarmPushConfig(2),
                bean.getAlarmConfig(1), bean.getAlarmConfig(2),
                bean.getLenMaksConfig(1), bean.getLenMaksConfig(2), getDeviceShare(),
                getModelWithHWVersion(), false, "IPC");

        // This must follow the call above, because the full setBaseInfo resets mChannelID to -1.
        mChannelID = bean.getChannelID();
    }

    /**
     * True exactly when the status is 2. setBaseInfo sets that whenever its isOthers argument is
     * true, and setBaseInfo(ChannelBean) always passes true.
     */
    public boolean isOthers() {
        return this.mDeviceStatus == STATUS_SHARED_FROM_OTHERS;
    }

    /**
     * True only when setBaseInfo received isSharing true together with isOthers false.
     */
    public boolean isSharing() {
        return this.mDeviceStatus == STATUS_SHARING;
    }

    public boolean isUnFormatSD() {
        return mIsUnFormatSD;
    }

    /**
     * Only a device shared from others can be outside its share period. Status 0 or 1 returns true
     * whatever mInSharePeriod holds; status 2 with mInSharePeriod false gives false.
     */
    public boolean isInSharePeriod() {
        return DeviceBean.STATUS_SHARED_FROM_OTHERS != mDeviceStatus || mInSharePeriod;
    }

    /**
     * Follows the same pattern for the share-enable flag: statuses 0 and 1 always return true, and
     * status 2 returns mIsShareEnable.
     */
    public boolean isIsShareEnable() {
        return DeviceBean.STATUS_SHARED_FROM_OTHERS != mDeviceStatus || mIsShareEnable;
    }

    public String getModelWithHWVersion() {
        return mModelWithHWVersion;
    }

    /**
     * These are the values stored in mDeviceStatus. writeToParcel sends the raw int, so the writer
     * and the reader of a parcel must agree on these numbers.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_SHARING = 1;
    public static final int STATUS_SHARED_FROM_OTHERS = 2;

    /**
     * Calls setRelatedDevice(this) on each channel before storing the list, so the back references
     * are in place before any getter sees the list. The caller's list object itself is stored. A
     * null argument throws NullPointerException in the loop, which is why the Parcel constructor
     * checks for null first.
     */
    public void setChannelList(ArrayList<ChannelBean> channelList) {
        for (ChannelBean bean : channelList) {
            bean.setRelatedDevice(this);
        }

        this.mChannelList = channelList;
    }

    /**
     * Returns the entry at index 0 in list order, or null when the list is null or empty.
     * getChannelNum handles the null list before get(0) is reached.
     */
    public ChannelBean getFirstActiveChannel() {
        return this.getChannelNum() == 0 ? null : this.mChannelList.get(0);
    }

    /**
     * Returns -1 for a whole-device bean, otherwise the channel ID assigned by
     * setBaseInfo(ChannelBean) or read from a parcel.
     */
    public int getChannelID() {
        return mChannelID;
    }

    public int getSelectedMask() {
        return mSelectedMask;
    }

    public boolean isSupportLensMask() {
        return mIsSupportLensMask;
    }

    public boolean isGreeterEnable() {
        return mGreeterEnable;
    }

    public boolean isSupportVideoMsg() {
        return mIsSupportVideoMsg;
    }

    public boolean isVideoMsgEnable() {
        return mVideoMsgEnable;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public boolean isSupportGreeter() {
        return mIsSupportGreeter;
    }

    public boolean isSupportMediaEncrypt() {
        return mIsSupportMediaEncrypt;
    }

    public boolean getMediaEncryptStatus() {
        return mMediaEncryptStatus;
    }

    /**
     * Besides the Parcel constructor, this is the only writer of mSelectedMask; no bulk setter
     * changes it.
     */
    public void setSelectedMask(int selectedMask) {
        this.mSelectedMask = selectedMask;
    }
}
