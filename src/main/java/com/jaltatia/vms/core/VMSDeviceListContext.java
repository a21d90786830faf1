/*
 * Wraps a native device-list object behind a Java facade. The constructor stores a handle, and
 * each public method passes it, with its own arguments, to one private native method and returns
 * the native result unchanged. Many calls come in pairs: req* and load methods hand back an int
 * from native code, while the matching get* methods return beans or lists of regions, projects,
 * devices, presets or storage. Java booleans are mostly turned into 1 or 0 before crossing into
 * native code, and a few overloads fill in a default flag. The handle is the only state kept here,
 * so nothing in Java makes a caller issue a request before reading its matching get* result.
 */
package com.jaltatia.vms.core;

import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.DeviceStorageInfo;
import com.jaltatia.vms.bean.PlaybackScaleBean;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VMSStorage;

import java.util.ArrayList;

public class VMSDeviceListContext {
    /**
     * Handle to the native object that every native call below receives, assigned once by the
     * constructor and only read afterwards.
     */
    private long mNativePointer;
    /**
     * No method here checks the handle, so p must stay usable for as long as this wrapper is
     * called.
     */
    public VMSDeviceListContext(long p){
        mNativePointer = p;
    }
    /**
     * Any null or object built by native code reaches the caller directly; there is no Java-side
     * lookup or fallback.
     */
    public VMSDevice getDeviceFromRegionTree(String devID){
        return getDeviceFromRegionTreeNative(mNativePointer, devID);
    }
    /**
     * dev and recursive cross into native code as Java booleans, unlike most flags in this class,
     * which are converted to 1 or 0 first.
     */
    public int reqAllProjectRegion(String projectID, int source, int level, int type, boolean dev, boolean recursive){
        return reqAllProjectRegionNative(mNativePointer, projectID, source, level, type, dev, recursive);
    }

    public VMSRegion getUpdateRegion(String pa){
        return getUpdateRegionNative(mNativePointer, pa);
    }

    public VMSProjectRegion getProjectRegionByID(String regionID){
        return getProjectRegionByIDNative(mNativePointer, regionID);
    }

    public ArrayList<VMSProjectRegion> getRootProjectRegionList(){
        return getRootProjectRegionListNative(mNativePointer);
    }

    /**
     * The source argument fills the native parameter named aid of the database variant, while
     * getRootProjectRegionList reads a list without any source.
     */
    public ArrayList<VMSProjectRegion> getProjectRegionFormDB(int source){
        return getRootProjectRegionListFromDBNative(mNativePointer, source);
    }

    /**
     * The int result comes straight from native code; this class gives it no meaning, so callers
     * must read it against the native side's conventions.
     */
    public int reqLoadProjectRegionNode(String pid, int type, int source){
        return reqLoadProjectRegionNodeNative(mNativePointer, pid, type, source);
    }

    /**
     * Returns the list for pid as built natively; reqLoadDeviceListInProject below is the matching
     * int-returning request for the same pid.
     */
    public ArrayList<VMSDevice> getDeviceListInProject(String pid){
        return getDeviceListInProjectNative(mNativePointer, pid);
    }

    public int reqLoadDeviceListInProject(String pid){
        return reqLoadDeviceListInProjectNative(mNativePointer, pid);
    }

    public ArrayList<VMSRegion> getRootRegionList(){
        return getRootRegionListNative(mNativePointer);
    }

    /**
     * Shares loadRegionListNative with reqLoadRegionListForDeviceAdd; the only difference is the
     * third argument, false here and true there.
     */
    public int reqLoadRegionList(String projectID){
        return loadRegionListNative(mNativePointer, projectID, false);
    }

    public int reqLoadRegionListForDeviceAdd(String projectID){
        return loadRegionListNative(mNativePointer, projectID, true);
    }

    /**
     * Reads the device-add region list per project, whereas getRootRegionList takes no project ID.
     */
    public ArrayList<VMSRegion> getRootRegionListForDeviceAdd(String projectID){
        return getRootRegionListForDeviceAddNative(mNativePointer, projectID);
    }

    public int reqLoadSingleRegion(String regionID, int source){
        return loadSingleRegionNative(mNativePointer, regionID, source);
    }

    public ArrayList<VMSProject> getRootProjectList(){
        return getRootProjectListNative(mNativePointer);
    }

    /**
     * The int result is passed through as is, with no retry or check here.
     */
    public int reqLoadProjectList(){
        return loadProjectListNative(mNativePointer);
    }

    /**
     * reqGetEnterpriseList and getEnterpriseList share no Java state, so the order of calls
     * between them is up to the caller.
     */
    public int reqGetEnterpriseList(){
        return reqGetEnterpriseListNative(mNativePointer);
    }

    public ArrayList<VMSEnterprise> getEnterpriseList(){
        return getEnterpriseListNative(mNativePointer);
    }

    public boolean devIsFindInDeviceList(String devID){
        return devIsFindInDeviceListNative(mNativePointer, devID);
    }

    /**
     * Arguments go to native code in the order devID, pwd, username, which differs from the more
     * common username-then-password order, so callers must match this signature exactly.
     */
    public int devReqAuthenticate(String devID, String pwd, String username){
        return devReqAuthenticateNative(mNativePointer, devID, pwd, username);
    }

    public DeviceBean devGetDeviceBeanById(String devID){
        return devGetDeviceBeanByIdNative(mNativePointer, devID);
    }

    public int reqSyncDevInfo(String devID){
        return reqSyncDevInfoNative(mNativePointer, devID);
    }

    public int devReqGetDeviceDetails(String devID){
        return devReqGetDeviceDetailsNative(mNativePointer, devID);
    }

    public boolean devHasGetDeviceInfo(String devID){
        return devHasGetDeviceInfoNative(mNativePointer, devID);
    }

    public int reqUpdateRegionDevice(String devID){
        return reqUpdateRegionDeviceNative(mNativePointer, devID);
    }

    public ArrayList<DeviceStorageInfo> devGetStorageInfos(String devID){
        return devGetStorageInfosNative(mNativePointer, devID);
    }

    public ArrayList<VMSStorage> getStorageList(String projectID){
        return getStorageListNative(mNativePointer, projectID);
    }

    /**
     * The token and secret strings are forwarded without any checking or copying in Java.
     */
    public int devReqLoadSettings(String devID, String persistToken, String secret){
        return devReqLoadSettingsNative(mNativePointer, devID, persistToken, secret);
    }

    public String devGetCoverUri(String devID){
        return devGetCoverUriNative(mNativePointer, devID);
    }

    public int devReqGetSDInfos(String devID){
        return devReqGetSDInfosNative(mNativePointer, devID);
    }

    /**
     * iodID is forwarded beside devID as a second string; nothing here checks either one.
     */
    public int devReqFormatSD(String devID, String iodID){
        return devReqFormatSDNative(mNativePointer, devID, iodID);
    }

    /**
     * The flag becomes an int, so true sends 1 and false sends 0.
     */
    public int devReqSetDeviceAlarmEnabled(String devID, boolean enable){
        return devReqSetDeviceAlarmEnabledNative(mNativePointer, devID, enable ? 1 : 0);
    }

    public int devReqGetHardDiskInfo(String devID){
        return devReqGetHardDiskInfoNative(mNativePointer, devID);
    }

    /**
     * Calls devReqSetVoiceCallModeNative, a different native method from the one
     * devSetVoiceCallMode uses, even though both take a device ID and an int.
     */
    public int devReqSetVoiceCallMode(String devID, int type){
        return devReqSetVoiceCallModeNative(mNativePointer, devID, type);
    }

    /**
     * The sanity-check natives take the handle as their last argument, not their first as
     * elsewhere, so the argument order here is reversed on purpose.
     */
    public TPEditTextValidator.SanityCheckResult sanityCheckPhoneNum(String phone){
        return sanityCheckPhoneNumNative(phone, mNativePointer);
    }

    /**
     * All four strings go to native code in the order shown, followed by the handle; the result
     * object is built natively.
     */
    public TPEditTextValidator.SanityCheckResult devSanityCheck(String deviceId, String username, String password,
                                                                String confirmPassword){
        return devSanityCheckNative(deviceId, username, password, confirmPassword, mNativePointer);
    }

    /**
     * Both IDs are passed as given; no Java check ties devID to regionID.
     */
    public int reqMoveDeviceOutOfRegion(String devID, String
            regionID){
        return reqMoveDeviceOutOfRegionNative(mNativePointer, devID, regionID);
    }

    /**
     * The find-password calls below each forward independently; this class does not enforce any
     * order among request reset, send code, check code, register and reset password.
     */
    public int devReqFindPasswordRequestReset(String devID){
        return devReqFindPasswordRequestResetNative(mNativePointer, devID);
    }

    public int devReqFindPasswordCheckVerifyCode(String devID, String code){
        return devReqFindPasswordCheckVerifyCodeNative(mNativePointer, devID, code);
    }

    public int devReqFindPasswordResetPassword(String devID, String phone){
        return devReqFindPasswordResetPasswordNative(mNativePointer, devID, phone);
    }

    public int devReqFindPasswordSendVerifyCode(String devID){
        return devReqFindPasswordSendVerifyCodeNative(mNativePointer, devID);
    }

    /**
     * Five strings go to native code in the order devID, region, verifyCode, phone, pwd, matching
     * the native signature.
     */
    public int devReqFindPasswordRegister(String devID, String region, String verifyCode, String phone, String pwd){
        return devReqFindPasswordRegisterNative(mNativePointer, devID, region, verifyCode, phone, pwd);
    }

    /**
     * Converts a null native result into an empty string, so callers never receive null from this
     * method; for example, a missing phone number returns "".
     */
    public String appConfigGetFindPwdPhoneNum(){
        String phone = appConfigGetFindPwdPhoneNumNative(mNativePointer);
        return phone != null ? phone : "";
    }

    public int appConfigUpdateFindPwdPhoneNum(String phoneNum){
        return appConfigUpdateFindPwdPhoneNumNative(mNativePointer, phoneNum);
    }

    /**
     * Unlike appConfigGetFindPwdPhoneNum, this returns the native string without replacing null.
     */
    public String getActiveCloudUserName(){
        return getActiveCloudUserNameNative(mNativePointer);
    }

    public int cloudReqGetActiveCloudUserName(String username){
        return cloudReqGetActiveCloudUserNameNative(mNativePointer, username);
    }

    /**
     * The handle is the fourth and last native argument, after the three strings, as in the other
     * sanity checks.
     */
    public TPEditTextValidator.SanityCheckResult sanityCheckFindPwd(String password, String predicate, String
            verifyCode){
        return sanityCheckFindPwdNative(password, predicate, verifyCode, mNativePointer);
    }

    /**
     * Uses its own native method, separate from devReqSetDeviceAlarmEnabled and
     * devReqSetDeviceAlarmOutSwitch, and turns enable into 1 or 0 in the same way.
     */
    public int devReqSetDeviceAlarmSwitch(String devID, boolean enable){
        return devReqSetDeviceAlarmSwitchNative(mNativePointer, devID, enable ? 1 : 0);
    }

    public int devReqSetDeviceAlarmOutSwitch(String devID, boolean enable){
        return devReqSetDeviceAlarmOutSwitchNative(mNativePointer, devID, enable ? 1 : 0);
    }

    public int devReqGetAudioConfigVolume(String devID){
        return devReqGetAudioConfigVolumeNative(mNativePointer, devID);
    }

    /**
     * The volume argument fills the int slot of devSetVoiceCallModeNative unchanged.
     */
    public int devSetVoiceCallMode(String devID, int volume){
        return devSetVoiceCallModeNative(mNativePointer, devID, volume);
    }

    /**
     * Microphone and speaker share devReqSetAudioConfigVolumeNative; the boolean picks the target,
     * true here and false in devReqSetSpeakerVolume.
     */
    public int devReqSetMicrophoneVolume(String devID, int volume){
        return devReqSetAudioConfigVolumeNative(mNativePointer, devID, true, volume);
    }

    public int devReqSetSpeakerVolume(String devID, int volume){
        return devReqSetAudioConfigVolumeNative(mNativePointer, devID, false, volume);
    }

    public ArrayList<PlaybackScaleBean> devGetPlaybackScaleCapability(String devID){
        return devGetPlaybackScaleCapabilityNative(mNativePointer, devID);
    }

    /**
     * isLoopOn crosses as a Java boolean, not converted to 1 or 0.
     */
    public int devReqSetStorageLoopStatus(String deviceId, boolean isLoopOn){
        return devReqSetStorageLoopStatusNative(mNativePointer, deviceId, isLoopOn);
    }

    /**
     * Returns a string from native code for one channel; no parsing happens here.
     */
    public String devGetRecordableLength(String deviceId, int channelId){
        return devGetRecordableLengthNative(mNativePointer, deviceId, channelId);
    }

    public int devReqModifyDeviceDetails(String deviceId, String nickname){
        return devReqModifyDeviceDetailsNative(mNativePointer, deviceId, nickname);
    }

    public int devReqLoadTourInfos(String deviceId, int channel){
        return devReqLoadTourInfosNative(mNativePointer, deviceId, channel);
    }

    /**
     * The channel is forwarded as given and enable becomes 1 or 0.
     */
    public int devReqSetLensMask(String devID, int channel, boolean enable){
        return devReqSetLensMaskNative(mNativePointer, devID, channel, enable ? 1 : 0);
    }

    /**
     * The int p is forwarded unchanged next to the handle.
     */
    public String serviceOnGetTempDevicePassword(int p){
        return serviceOnGetTempDevicePasswordNative(mNativePointer, p);
    }

    public int cloudReqSendModifyDevPwdVerifyCode(String predicate){
        return cloudReqSendModifyDevPwdVerifyCodeNative(mNativePointer, predicate);
    }

    /**
     * isCloudUser becomes the final int argument, 1 for true and 0 for false; the four strings
     * keep their order.
     */
    public int devReqResetDevicePassword(String devID, String oldPwd, String newPwd, String verifyCode, String username,
                                         boolean isCloudUser){
        return devReqResetDevicePasswordNative(mNativePointer, devID, oldPwd, newPwd, verifyCode, username, isCloudUser
                ? 1 : 0);
    }

    /**
     * Delegates to the three-argument overload with useNewCapability false, which reaches native
     * code as 0.
     */
    public ArrayList<PresetBean> devOnGetAllPreset(String deviceId, int channelId){
        return devOnGetAllPreset(deviceId, channelId, false);
    }

    public ArrayList<PresetBean> devOnGetAllPreset(String deviceId, int channelId, boolean useNewCapability){
        return devOnGetAllPresetNative(mNativePointer, deviceId, channelId, useNewCapability ? 1 : 0);
    }

    /**
     * Passes a literal 0, the same value the boolean overload sends for false.
     */
    public int devReqGetAllPreset(String deviceId, int channelId){
        return devReqGetAllPresetNative(mNativePointer, deviceId, channelId, 0);
    }

    public int devReqGetAllPreset(String deviceId, int channelId, boolean useNewCapability){
        return devReqGetAllPresetNative(mNativePointer, deviceId, channelId, useNewCapability ? 1 : 0);
    }

    /**
     * Passes channel before presetId, the reverse of devReqGotoPreset below.
     */
    public String devGetPresetFileUrl(String deviceId, int channel, int presetId){
        return devGetPresetFileUrlNative(mNativePointer, deviceId, channel, presetId);
    }

    /**
     * The motor and zoom calls each forward only the device ID and any step or offset values; no
     * Java state tracks whether a move is running.
     */
    public int devReqMotorStop(String deviceId){
        return devReqMotorStopNative(mNativePointer, deviceId);
    }

    public int devReqMotorMoveStep(String deviceId, int x){
        return devReqMotorMoveStepNative(mNativePointer, deviceId, x);
    }

    /**
     * x and y are forwarded as given, with no range check here.
     */
    public int devReqMotorMoveBy(String deviceId, int x, int y){
        return devReqMotorMoveByNative(mNativePointer, deviceId, x, y);
    }

    public int devReqMotorZoomOut(String deviceId){
        return devReqMotorZoomOutNative(mNativePointer, deviceId);
    }

    public int devReqMotorZoomIn(String deviceId){
        return devReqMotorZoomInNative(mNativePointer, deviceId);
    }

    public int devReqManualCalibrate(String deviceId){
        return devReqManualCalibrateNative(mNativePointer, deviceId);
    }

    /**
     * presetId comes before channel here, the opposite order from devGetPresetFileUrl, so
     * arguments must follow each signature.
     */
    public int devReqGotoPreset(String deviceId, int presetId, int channel){
        return devReqGotoPresetNative(mNativePointer, deviceId, presetId, channel);
    }

    /**
     * useNewCapability becomes 1 or 0; the preset string goes between presetId and channel.
     */
    public int devReqModifyPreset(String deviceId, int presetId, String preset, int channel, boolean
            useNewCapability){
        return devReqModifyPresetNative(mNativePointer, deviceId, presetId, preset, channel, useNewCapability ? 1 : 0);
    }

    /**
     * Delegates to the five-argument overload with useNewCapability false.
     */
    public int devReqRemovePreset(String deviceId, int[] presetIds, int count, int channel){
        return devReqRemovePreset(deviceId, presetIds, count, channel, false);
    }

    /**
     * count travels separately from presetIds and is not compared with presetIds.length here.
     */
    public int devReqRemovePreset(String deviceId, int[] presetIds, int count, int channel, boolean
            useNewCapability){
        return devReqRemovePresetNative(mNativePointer, deviceId, presetIds, count, channel, useNewCapability ? 1
                : 0);
    }

    /**
     * The preset takes the name and snapshot given; a fisheye preset also keeps its display mode and
     * display params (buffer pointer and size). Each is passed unchanged to the native call.
     */
    public int devReqAddPreset(String deviceId, String preset, String snapshotPath, int channel, int displayMode,
                               long displayParams, int displayParamsSize, boolean useNewCapability){
        // Only useNewCapability is turned into 1 or 0; every other argument keeps its Java type,
        // including displayParams as a long.
        return devReqAddPresetNative(mNativePointer, deviceId, preset, snapshotPath, channel, displayMode, displayParams, displayParamsSize, useNewCapability ? 1 : 0);
    }

    public int devDeleteSnapshotIfNeed(String deviceId){
        return devDeleteSnapshotIfNeedNative(mNativePointer, deviceId);
    }

    /**
     * Two independent flags each become 1 or 0, with separate first and wifiAlarmSwitch second.
     */
    public int devReqSetMsgAlarmSeparateMode(String deviceId, boolean separate, boolean wifiAlarmSwitch){
        return devReqSetMsgAlarmSeparateModeNative(mNativePointer, deviceId, separate ? 1 : 0, wifiAlarmSwitch ? 1 : 0);
    }

    /**
     * Start and stop share devReqDoManualAlarmNative; start sends 0 and stop sends 1.
     */
    public int devReqStartDoManualAlarm(String deviceId){
        return devReqDoManualAlarmNative(mNativePointer, deviceId, 0);
    }

    public int devReqStopDoManualAlarm(String deviceId){
        return devReqDoManualAlarmNative(mNativePointer, deviceId, 1);
    }


    /**
     * Each native method below takes the handle as its first parameter except the three sanity
     * checks, which take it last.
     */
    private native String appConfigGetFindPwdPhoneNumNative(long p);

    private native int appConfigUpdateFindPwdPhoneNumNative(long p, String phoneNum);

    private native int cloudReqGetActiveCloudUserNameNative(long p, String username);

    private native int cloudReqSendModifyDevPwdVerifyCodeNative(long p, String predicate);

    private native int devDeleteSnapshotIfNeedNative(long p, java.lang.String s);

    private native java.lang.String devGetCoverUriNative(long p, java.lang.String s);

    private native com.jaltatia.vms.bean.DeviceBean devGetDeviceBeanByIdNative(long p, java.lang.String s);

    private native ArrayList<PlaybackScaleBean> devGetPlaybackScaleCapabilityNative(long p, String s);

    private native String devGetPresetFileUrlNative(long p, String s, int i, int j);

    private native java.lang.String devGetRecordableLengthNative(long p, java.lang.String s, int i);

    private native java.util.ArrayList<com.jaltatia.vms.bean.DeviceStorageInfo> devGetStorageInfosNative(long p,
                                                                                                       java.lang.String s);

    private native boolean devHasGetDeviceInfoNative(long p, java.lang.String s);

    private native boolean devIsFindInDeviceListNative(long p, java.lang.String s);

    private native ArrayList<PresetBean> devOnGetAllPresetNative(long p, String s, int i, int j);

    /**
     * The final int receives 1 or 0 from devReqAddPreset's useNewCapability flag.
     */
    private native int devReqAddPresetNative(long p, String deviceId, String preset, String snapshotPath, int channel,
                                             int displayMode, long displayParams, int displayParamsSize, int useNewCapability);

    private native int devReqAuthenticateNative(long p, java.lang.String devID, java.lang.String pwd,
                                                java.lang.String username);

    /**
     * i is 0 from devReqStartDoManualAlarm or 1 from devReqStopDoManualAlarm.
     */
    private native int devReqDoManualAlarmNative(long p, String s, int i);

    private native int devReqFindPasswordCheckVerifyCodeNative(long p, java.lang.String devID, java.lang.String code);

    private native int devReqFindPasswordRegisterNative(long p, java.lang.String devID, java.lang.String region,
                                                        java.lang.String verifyCode, java.lang.String phone,
                                                        java.lang.String pwd);

    private native int devReqFindPasswordRequestResetNative(long p, java.lang.String s);

    private native int devReqFindPasswordResetPasswordNative(long p, java.lang.String devID, java.lang.String phone);

    private native int devReqFindPasswordSendVerifyCodeNative(long p, java.lang.String s);

    private native int devReqFormatSDNative(long p, java.lang.String devID, java.lang.String iodID);

    /**
     * j is 0 from the two-argument devReqGetAllPreset or 1 or 0 from the boolean overload.
     */
    private native int devReqGetAllPresetNative(long p, String s, int i, int j);

    private native int devReqGetAudioConfigVolumeNative(long p, java.lang.String s);

    private native int devReqGetDeviceDetailsNative(long p, java.lang.String s);

    private native int devReqGetHardDiskInfoNative(long p, java.lang.String s);

    private native int devReqGetSDInfosNative(long p, java.lang.String s);

    private native int devReqGotoPresetNative(long p, String s, int i, int j);

    private native int devReqLoadSettingsNative(long p, java.lang.String devID, java.lang.String persistToken,
                                                java.lang.String secret);

    private native int devReqLoadTourInfosNative(long p, java.lang.String s, int i);

    private native int devReqManualCalibrateNative(long p, String s);

    private native int devReqModifyDeviceDetailsNative(long p, java.lang.String deviceId, java.lang.String nickname);

    private native int devReqModifyPresetNative(long p, String s, int i, String preset, int j, int k);

    private native int devReqMotorMoveByNative(long p, String s, int i, int j);

    private native int devReqMotorMoveStepNative(long p, String s, int i);

    private native int devReqMotorStopNative(long p, String s);

    private native int devReqMotorZoomInNative(long p, String s);

    private native int devReqMotorZoomOutNative(long p, String s);

    /**
     * The last int is 1 or 0 from the boolean overload, or 0 when the four-argument form is used.
     */
    private native int devReqRemovePresetNative(long p, String s, int[] ints, int i, int j, int useNewCapability);

    private native int devReqResetDevicePasswordNative(long p, java.lang.String devID, java.lang.String oldPwd,
                                                       java.lang.String newPwd, java.lang.String verifyCode,
                                                       java.lang.String username, int i);

    /**
     * b is true for microphone volume and false for speaker volume.
     */
    private native int devReqSetAudioConfigVolumeNative(long p, java.lang.String s, boolean b, int i);

    private native int devReqSetDeviceAlarmEnabledNative(long p, java.lang.String s, int i);

    private native int devReqSetDeviceAlarmOutSwitchNative(long p, java.lang.String s, int i);

    private native int devReqSetDeviceAlarmSwitchNative(long p, java.lang.String s, int i);

    private native int devReqSetLensMaskNative(long p, String s, int i, int j);

    private native int devReqSetMsgAlarmSeparateModeNative(long p, String s, int i, int j);

    /**
     * Takes the loop flag as a boolean, so it receives isLoopOn without conversion.
     */
    private native int devReqSetStorageLoopStatusNative(long p, java.lang.String s, boolean b);

    private native int devReqSetVoiceCallModeNative(long p, java.lang.String s, int i);

    /**
     * The handle comes last here, after the four strings.
     */
    private native com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult devSanityCheckNative(
            java.lang.String deviceId, java.lang.String username, java.lang.String password,
            java.lang.String confirmPassword, long p);

    private native int devSetVoiceCallModeNative(long p, java.lang.String s, int i);

    private native java.lang.String getActiveCloudUserNameNative(long p);

    private native VMSDevice getDeviceFromRegionTreeNative(long p, String pa);

    private native ArrayList<VMSDevice> getDeviceListInProjectNative(long p, String pa);

    private native ArrayList<VMSEnterprise> getEnterpriseListNative(long p);

    private native VMSProjectRegion getProjectRegionByIDNative(long p, String s);

    private native ArrayList<VMSProject> getRootProjectListNative(long p);

    /**
     * aid receives the source value from getProjectRegionFormDB.
     */
    private native ArrayList<VMSProjectRegion> getRootProjectRegionListFromDBNative(long p, int aid);

    private native ArrayList<VMSProjectRegion> getRootProjectRegionListNative(long p);

    private native java.util.ArrayList<com.jaltatia.vms.bean.VMSRegion> getRootRegionListForDeviceAddNative(long p,
                                                                                                          java.lang.String s);

    private native java.util.ArrayList<com.jaltatia.vms.bean.VMSRegion> getRootRegionListNative(long p);

    private native java.util.ArrayList<com.jaltatia.vms.bean.VMSStorage> getStorageListNative(long p, java.lang.String s);

    private native VMSRegion getUpdateRegionNative(long p, java.lang.String s);

    private native int loadProjectListNative(long p);

    /**
     * b is false from reqLoadRegionList and true from reqLoadRegionListForDeviceAdd.
     */
    private native int loadRegionListNative(long p, String s, boolean b);

    private native int loadSingleRegionNative(long p, String s, int i);

    private native int reqAllProjectRegionNative(long p, String projectID, int source, int level, int type,
                                                 boolean dev, boolean recursive);

    private native int reqGetEnterpriseListNative(long p);

    private native int reqLoadDeviceListInProjectNative(long p, java.lang.String s);

    private native int reqLoadProjectRegionNodeNative(long p, String s, int i, int j);

    private native int reqMoveDeviceOutOfRegionNative(long p, java.lang.String devID, java.lang.String regionID);

    private native int reqSyncDevInfoNative(long p, java.lang.String s);

    private native int reqUpdateRegionDeviceNative(long p, java.lang.String s);

    private native com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult sanityCheckFindPwdNative(
            java.lang.String password, java.lang.String predicate, java.lang.String verifyCode, long p);

    private native com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult sanityCheckPhoneNumNative(
            java.lang.String s, long p);

    /**
     * i receives the int passed to serviceOnGetTempDevicePassword.
     */
    private native java.lang.String serviceOnGetTempDevicePasswordNative(long p, int i);
}
