// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSDeviceListContext,
// which the maker's SDK library implements: the enterprises, projects, regions and devices the
// server holds for the signed-in account (from stubs/native/sdk-state.json), loads of the project
// and region trees (answered with the progress events the screens wait for: 257 the project list,
// 264 a project's regions, 16 a list complete, -1 the end), device details and settings (alarm,
// volume, lens mask, SD card, presets, name, password), where a device's recordings are kept,
// and input checks. Motor (PTZ) commands are accepted and answered; no device moves.
package stubs.nativesdk;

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
import com.jaltatia.vms.core.VMSDeviceListContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

@Implements(VMSDeviceListContext.class)
public class ShadowVMSDeviceListContext {

    /** Progress codes the tree loads report in param1. */
    static final int LOAD_PROJECT_LIST = 257;
    static final int LOAD_PROJECT_NODE = 264;
    static final int LOAD_COMPLETE = 16;
    static final int LOAD_END = -1;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Events of a disk format (StorageCardInfoActivity): progress, then done. */
    private static final int FORMAT_PROGRESS = 161;
    private static final int FORMAT_DONE = 162;
    /** The find-password tool's refusal (param0) and its reason "no phone registered" (lparam). */
    private static final int FIND_PWD_REFUSED = -10;
    private static final long FIND_PWD_NO_PHONE = -7L;

    // ------------------------------------------------------------------ enterprises

    @Implementation
    protected int reqGetEnterpriseListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.isLoggedIn() ? 0 : NativeSdk.ERR_NOT_LOGGED_IN);
    }

    /** The account's enterprises (all of them when the account names none). */
    @Implementation
    protected ArrayList<VMSEnterprise> getEnterpriseListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<VMSEnterprise> list = new ArrayList<>();
        if (sdk.account == null) return list;
        for (SdkData.Enterprise e : sdk.data.enterprises) {
            if (sdk.account.enterpriseIds.isEmpty() || sdk.account.enterpriseIds.contains(e.id)) {
                list.add(Beans.enterprise(e));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ projects and regions

    /**
     * Loads the project-region tree: answers 257 (project list ready), 264 for each project (its
     * id in the buffer), then -1. An earlier load (lastReqId) is cancelled.
     */
    @Implementation
    protected int reqAllProjectRegionNative(long p, String projectID, int source, int lastReqId, int type,
                                            boolean dev, boolean recursive) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.cancel(lastReqId);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        int id = sdk.newRequestId();
        sdk.answer(id, 0, LOAD_PROJECT_LIST, 0L, null);
        for (SdkData.Project pr : sdk.visibleProjects()) {
            if (projectID != null && !projectID.isEmpty() && !projectID.equals(pr.id)) continue;
            sdk.answer(id, 0, LOAD_PROJECT_NODE, 0L, pr.id.getBytes(StandardCharsets.UTF_8));
        }
        sdk.answer(id, 0, LOAD_END, 0L, null);
        return id;
    }

    @Implementation
    protected ArrayList<VMSProjectRegion> getRootProjectRegionListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<VMSProjectRegion> list = new ArrayList<>();
        int order = 0;
        for (SdkData.Project pr : sdk.visibleProjects()) {
            list.add(Beans.projectRegion(sdk, pr, order++));
        }
        return list;
    }

    @Implementation
    protected ArrayList<VMSProjectRegion> getRootProjectRegionListFromDBNative(long p, int source) {
        return getRootProjectRegionListNative(p);
    }

    @Implementation
    protected VMSProjectRegion getProjectRegionByIDNative(long p, String id) {
        NativeSdk sdk = NativeSdk.of(p);
        int order = 0;
        for (SdkData.Project pr : sdk.visibleProjects()) {
            if (pr.id.equals(id)) return Beans.projectRegion(sdk, pr, order);
            order++;
        }
        return null;
    }

    /** Loads one node of the tree (a project or a region); an earlier node load is cancelled. */
    @Implementation
    protected int reqLoadProjectRegionNodeNative(long p, String id, int type, int lastReqNodeId) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.cancel(lastReqNodeId);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Project pr = sdk.projectOfRegion(id);
        return sdk.requestResult(pr != null && visible(sdk, pr) ? 0 : NativeSdk.ERR_NO_REGION);
    }

    /** A region (or a project's root) with its devices and regions below it; null if unknown. */
    @Implementation
    protected VMSRegion getUpdateRegionNative(long p, String regionId) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Project pr = sdk.projectOfRegion(regionId);
        if (pr == null || !visible(sdk, pr)) return null;
        return Beans.regionWithParents(sdk, pr, regionId);
    }

    /** Reloads the devices of a region from the server. */
    @Implementation
    protected int reqUpdateRegionDeviceNative(long p, String regionId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Project pr = sdk.projectOfRegion(regionId);
        return sdk.requestResult(pr != null && visible(sdk, pr) ? 0 : NativeSdk.ERR_NO_REGION);
    }

    @Implementation
    protected int loadSingleRegionNative(long p, String regionId, int source) {
        return reqUpdateRegionDeviceNative(p, regionId);
    }

    @Implementation
    protected ArrayList<VMSProject> getRootProjectListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<VMSProject> list = new ArrayList<>();
        for (SdkData.Project pr : sdk.visibleProjects()) list.add(Beans.project(pr));
        return list;
    }

    /** Loads the project list; answers 16 when it is complete. */
    @Implementation
    protected int loadProjectListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        return sdk.requestOk(LOAD_COMPLETE);
    }

    /** The regions of the current project, top level first. */
    @Implementation
    protected ArrayList<VMSRegion> getRootRegionListNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return topRegions(sdk, sdk.config.currentProjectId);
    }

    /** Loads a project's regions (for adding a device or not); answers 16 when complete. */
    @Implementation
    protected int loadRegionListNative(long p, String projectId, boolean forDeviceAdd) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Project pr = sdk.findProject(projectId);
        if (pr == null) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT);
        if (!visible(sdk, pr)) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT_PERMISSION);
        return sdk.requestOk(LOAD_COMPLETE);
    }

    @Implementation
    protected ArrayList<VMSRegion> getRootRegionListForDeviceAddNative(long p, String projectId) {
        return topRegions(NativeSdk.of(p), projectId);
    }

    private static ArrayList<VMSRegion> topRegions(NativeSdk sdk, String projectId) {
        SdkData.Project pr = sdk.findProject(projectId);
        ArrayList<VMSRegion> list = new ArrayList<>();
        if (pr == null || !visible(sdk, pr)) return list;
        VMSRegion root = Beans.rootRegion(sdk, pr);
        if (root.getChildRegions() != null) {
            for (VMSRegion r : root.getChildRegions()) list.add(r);
        }
        return list;
    }

    private static boolean visible(NativeSdk sdk, SdkData.Project pr) {
        for (SdkData.Project v : sdk.visibleProjects()) {
            if (v.id.equals(pr.id)) return true;
        }
        return false;
    }

    /** The devices of a project: each IPC and NVR (channels are reached through their NVR). */
    @Implementation
    protected ArrayList<VMSDevice> getDeviceListInProjectNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<VMSDevice> list = new ArrayList<>();
        SdkData.Project pr = sdk.findProject(projectId);
        if (pr == null || !visible(sdk, pr)) return list;
        for (SdkData.Device d : sdk.data.devices) {
            if (pr.id.equals(d.projectId)) list.add(Beans.device(sdk, d));
        }
        return list;
    }

    @Implementation
    protected int reqLoadDeviceListInProjectNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Project pr = sdk.findProject(projectId);
        return sdk.requestResult(pr != null && visible(sdk, pr) ? 0 : NativeSdk.ERR_NO_PROJECT);
    }

    /**
     * Where a device's recordings are kept (the screens pass a device or channel ID): its SD card
     * (0) and cloud storage (4), or its NVR (1) for a channel or an NVR. For a project's ID, the
     * NVRs (and storage servers) of the project.
     */
    @Implementation
    protected ArrayList<VMSStorage> getStorageListNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        ArrayList<VMSStorage> list = new ArrayList<>();
        SdkData.Device device = sdk.deviceOrParent(projectId);
        if (device != null) {
            if ("NVR".equals(device.type)) {
                list.add(new VMSStorage(Beans.STORAGE_NVR, device.id, device.name));
            } else {
                if (!device.storages.isEmpty()) list.add(new VMSStorage(Beans.STORAGE_SD, device.id, device.name));
                if (device.cloudStorage) list.add(new VMSStorage(Beans.STORAGE_CLOUD, device.id, device.name));
            }
            return list;
        }
        for (SdkData.Device d : sdk.data.devices) {
            if (d.projectId != null && d.projectId.equals(projectId) && "NVR".equals(d.type)) {
                list.add(new VMSStorage(Beans.STORAGE_NVR, d.id, d.name));
            }
        }
        return list;
    }

    /**
     * Synchronises the information of one project's devices with the devices themselves (the app
     * passes the project shown, which its view model keeps as userName): each online device's (and
     * channel's) details are read afresh, while an offline one's count as not read.
     */
    @Implementation
    protected int reqSyncDevInfoNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        for (SdkData.Device d : sdk.data.devices) {
            if (!sdk.isVisible(d) || !projectId.equals(d.projectId)) continue;
            if (d.online) sdk.deviceInfoLoaded.put(d.id, true);
            else sdk.deviceInfoLoaded.remove(d.id);
            for (SdkData.Channel c : d.channels) {
                if (d.online && c.online) sdk.deviceInfoLoaded.put(c.id, true);
                else sdk.deviceInfoLoaded.remove(c.id);
            }
        }
        return sdk.requestOk();
    }

    // ------------------------------------------------------------------ devices

    @Implementation
    protected VMSDevice getDeviceFromRegionTreeNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.findDevice(devID);
        if (d != null) return sdk.isVisible(d) ? Beans.device(sdk, d) : null;
        SdkData.Device nvr = sdk.parentOfChannel(devID);
        if (nvr == null || !sdk.isVisible(nvr)) return null;
        return Beans.channel(sdk, nvr, sdk.findChannel(devID));
    }

    @Implementation
    protected boolean devIsFindInDeviceListNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.isVisible(sdk.deviceOrParent(devID));
    }

    @Implementation
    protected DeviceBean devGetDeviceBeanByIdNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.isVisible(sdk.deviceOrParent(devID)) ? Beans.deviceBean(sdk, devID) : null;
    }

    /** Reads the device's details (an offline device does not answer: -203016). */
    @Implementation
    protected int devReqGetDeviceDetailsNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err == 0) sdk.deviceInfoLoaded.put(devID, true);
        return sdk.requestResult(err);
    }

    @Implementation
    protected boolean devHasGetDeviceInfoNative(long p, String devID) {
        Boolean b = NativeSdk.of(p).deviceInfoLoaded.get(devID);
        return b != null && b;
    }

    /**
     * Loads a device's settings. The app passes the project, the region and then the device
     * (DeviceSettingViewModel). Answered with one flag a setting, '1' where the device has it:
     * storage, alarm, (none the app reads), alarm out (an NVR's).
     */
    @Implementation
    protected int devReqLoadSettingsNative(long p, String projectId, String regionId, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err != 0) return sdk.requestResult(err);
        SdkData.Device d = sdk.deviceOrParent(devID);
        boolean channel = sdk.findChannel(devID) != null;
        String flags = (d.storages.isEmpty() ? "0" : "1") + "1" + "0" + ("NVR".equals(d.type) && !channel ? "1" : "0");
        int id = sdk.newRequestId();
        sdk.answer(id, 0, 0, 0L, flags.getBytes(StandardCharsets.US_ASCII));
        return id;
    }

    /** Checks the account and password of a device (the device's own login). */
    @Implementation
    protected int devReqAuthenticateNative(long p, String devID, String pwd, String username) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err != 0) return sdk.requestResult(err);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d.username.equals(username) && d.password.equals(pwd)) return sdk.requestOk();
        // A wrong device password: param0 -10 and -40401, with the attempts left as a digit.
        int id = sdk.newRequestId();
        sdk.answer(id, -10, -40401, -40401L, "3".getBytes(StandardCharsets.US_ASCII));
        return id;
    }

    /** Where the device's cover snapshot is cached. */
    @Implementation
    protected String devGetCoverUriNative(long p, String devID) {
        return new File(NativeSdk.of(p).cacheDir, "cover/" + devID + ".jpg").getAbsolutePath();
    }

    @Implementation
    protected int devDeleteSnapshotIfNeedNative(long p, String devID) {
        File f = new File(NativeSdk.of(p).cacheDir, "cover/" + devID + ".jpg");
        return f.exists() && !f.delete() ? -1 : 0;
    }

    /** Renames a device or channel; the device lists are told by broadcast 10002. */
    @Implementation
    protected int devReqModifyDeviceDetailsNative(long p, String deviceId, String nickname) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, deviceId, false);
        if (err != 0) return sdk.requestResult(err);
        if (SanityChecks.check(nickname, "deviceName", "modifyDeviceDetails").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        }
        SdkData.Device d = sdk.findDevice(deviceId);
        if (d != null) d.name = nickname;
        else sdk.findChannel(deviceId).name = nickname;
        int id = sdk.requestOk();
        sdk.broadcast(10002, 0, 0L, deviceId.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /** Removes a device from its region, which deletes it from the server. */
    @Implementation
    protected int reqMoveDeviceOutOfRegionNative(long p, String devID, String regionID) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        SdkData.Device d = sdk.findDevice(devID);
        if (d == null || !sdk.isVisible(d)) return sdk.requestResult(NativeSdk.ERR_NO_DEVICE);
        if (regionID != null && !regionID.isEmpty() && !regionID.equals(d.regionId)) {
            return sdk.requestResult(NativeSdk.ERR_DEVICE_NOT_IN_REGION);
        }
        sdk.data.devices.remove(d);
        return sdk.requestOk();
    }

    // ------------------------------------------------------------------ device settings

    @Implementation
    protected int devReqSetDeviceAlarmEnabledNative(long p, String devID, int enable) {
        return setting(p, devID, d -> d.alarmOn = enable != 0);
    }

    @Implementation
    protected int devReqSetDeviceAlarmSwitchNative(long p, String devID, int enable) {
        return setting(p, devID, d -> d.alarmOn = enable != 0);
    }

    @Implementation
    protected int devReqSetDeviceAlarmOutSwitchNative(long p, String devID, int enable) {
        return setting(p, devID, d -> d.alarmOutOn = enable != 0);
    }

    @Implementation
    protected int devReqSetMsgAlarmSeparateModeNative(long p, String devID, int separate, int wifiAlarmSwitch) {
        return setting(p, devID, d -> { });
    }

    /** Starts (0) or stops (1) the device's manual alarm. */
    @Implementation
    protected int devReqDoManualAlarmNative(long p, String devID, int stop) {
        return setting(p, devID, d -> { });
    }

    @Implementation
    protected int devReqSetLensMaskNative(long p, String devID, int channel, int enable) {
        return setting(p, devID, d -> d.lensMask = enable != 0);
    }

    @Implementation
    protected int devReqGetAudioConfigVolumeNative(long p, String devID) {
        return setting(p, devID, d -> { });
    }

    /** Microphone (true) or speaker volume. */
    @Implementation
    protected int devReqSetAudioConfigVolumeNative(long p, String devID, boolean microphone, int volume) {
        return setting(p, devID, d -> {
            if (microphone) d.microphoneVolume = volume;
            else d.speakerVolume = volume;
        });
    }

    @Implementation
    protected int devReqSetVoiceCallModeNative(long p, String devID, int mode) {
        return setting(p, devID, d -> d.voiceCallMode = mode);
    }

    @Implementation
    protected int devSetVoiceCallModeNative(long p, String devID, int mode) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d == null) return NativeSdk.ERR_NO_DEVICE;
        d.voiceCallMode = mode;
        return 0;
    }

    @Implementation
    protected int devReqSetStorageLoopStatusNative(long p, String devID, boolean loop) {
        return setting(p, devID, d -> d.loopRecord = loop);
    }

    @Implementation
    protected int devReqGetSDInfosNative(long p, String devID) {
        return setting(p, devID, d -> { });
    }

    @Implementation
    protected int devReqGetHardDiskInfoNative(long p, String devID) {
        return setting(p, devID, d -> { });
    }

    @Implementation
    protected ArrayList<DeviceStorageInfo> devGetStorageInfosNative(long p, String devID) {
        SdkData.Device d = NativeSdk.of(p).deviceOrParent(devID);
        return d == null ? new ArrayList<>() : Beans.storageInfos(d);
    }

    /**
     * Formats a disk: it is empty and normal afterwards. Answered as the device reports it:
     * progress (161, param1 the percentage) and then done (162), or the error.
     */
    @Implementation
    protected int devReqFormatSDNative(long p, String devID, String diskName) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err != 0) return sdk.requestResult(err);
        for (SdkData.Storage s : sdk.deviceOrParent(devID).storages) {
            if (diskName == null || diskName.isEmpty() || diskName.equals(s.name)) {
                s.freeSpace = s.totalSpace;
                s.status = DeviceStorageInfo.STATUS_NORMAL;
            }
        }
        int id = sdk.newRequestId();
        sdk.answer(id, FORMAT_PROGRESS, 50, 0L, null);
        sdk.answer(id, FORMAT_DONE, 100, 0L, null);
        return id;
    }

    /** Days of recording the free space holds at the device's bit rate (4 Mbit/s per channel). */
    @Implementation
    protected String devGetRecordableLengthNative(long p, String devID, int channel) {
        SdkData.Device d = NativeSdk.of(p).deviceOrParent(devID);
        if (d == null || d.storages.isEmpty()) return "0";
        long free = 0;
        for (SdkData.Storage s : d.storages) free += s.freeSpace;
        int channels = Math.max(1, d.channels.size());
        long bytesPerDay = 4L * 1024 * 1024 / 8 * 86400 * channels;
        return String.valueOf(free / bytesPerDay);
    }

    /** The playback speeds of the device's data ("numerator/denominator"), slowest first as listed. */
    @Implementation
    protected ArrayList<PlaybackScaleBean> devGetPlaybackScaleCapabilityNative(long p, String devID) {
        ArrayList<PlaybackScaleBean> list = new ArrayList<>();
        SdkData.Device d = NativeSdk.of(p).deviceOrParent(devID);
        if (d == null) return list;
        for (String scale : d.playbackScales) {
            String[] parts = scale.split("/");
            list.add(new PlaybackScaleBean(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
        }
        return list;
    }

    /**
     * Sets a device's password. The app passes the device, the device's account, its old password
     * ("" when a verification code stands in for it), the new password and the code
     * (SettingModifyDevPwdByVerifyCodeActivity). A wrong old password answers as the device's
     * login does; a code other than the one sent for the device answers -202006.
     */
    @Implementation
    protected int devReqResetDevicePasswordNative(long p, String devID, String username, String oldPwd,
                                                  String newPwd, String verifyCode, int isCloudUser) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err != 0) return sdk.requestResult(err);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (oldPwd != null && !oldPwd.isEmpty() && !oldPwd.equals(d.password)) {
            int id = sdk.newRequestId();
            sdk.answer(id, -10, -40401, -40401L, "3".getBytes(StandardCharsets.US_ASCII));
            return id;
        }
        if ((oldPwd == null || oldPwd.isEmpty()) && !String.valueOf(verifyCode).equals(sdk.verifyCodes.get("device:" + devID))) {
            return sdk.requestResult(NativeSdk.ERR_VERIFY_CODE);
        }
        if (SanityChecks.check(newPwd, "newPassword", "sanityCheckNewPassword").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_PASSWORD_FORMAT);
        }
        d.password = newPwd;
        if (username != null && !username.isEmpty()) d.username = username;
        sdk.verifyCodes.remove("device:" + devID);
        return sdk.requestOk();
    }

    /** Sends a code for setting a device's password (the stand-in logs it: there is no SMS service). */
    @Implementation
    protected int cloudReqSendModifyDevPwdVerifyCodeNative(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = sdk.isLoggedIn() ? deviceError(sdk, devID, false) : NativeSdk.ERR_NOT_LOGGED_IN;
        if (err != 0) return sdk.requestResult(err);
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        sdk.verifyCodes.put("device:" + devID, code);
        android.util.Log.i(NativeSdk.TAG, "device password code for " + devID + ": " + code);
        return sdk.requestOk();
    }

    // ------------------------------------------------------------------ presets and motor

    @Implementation
    protected int devReqLoadTourInfosNative(long p, String devID, int channel) {
        return setting(p, devID, d -> { });
    }

    @Implementation
    protected int devReqGetAllPresetNative(long p, String devID, int channel, int useNewCapability) {
        return setting(p, devID, d -> { });
    }

    @Implementation
    protected ArrayList<PresetBean> devOnGetAllPresetNative(long p, String devID, int channel, int useNewCapability) {
        ArrayList<PresetBean> list = new ArrayList<>();
        SdkData.Device d = NativeSdk.of(p).deviceOrParent(devID);
        if (d == null) return list;
        for (SdkData.Preset pr : d.presets) list.add(new PresetBean(pr.name, pr.id));
        return list;
    }

    /** Where a preset's snapshot is cached. */
    @Implementation
    protected String devGetPresetFileUrlNative(long p, String devID, int channel, int presetId) {
        return new File(NativeSdk.of(p).cacheDir, "preset/" + devID + "_" + channel + "_" + presetId + ".jpg").getAbsolutePath();
    }

    @Implementation
    protected int devReqGotoPresetNative(long p, String devID, int presetId, int channel) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d != null && findPreset(d, presetId) == null) return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        return setting(p, devID, x -> { });
    }

    @Implementation
    protected int devReqModifyPresetNative(long p, String devID, int presetId, String name, int channel, int useNewCapability) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d != null && findPreset(d, presetId) == null) return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        return setting(p, devID, x -> findPreset(x, presetId).name = name);
    }

    @Implementation
    protected int devReqRemovePresetNative(long p, String devID, int[] presetIds, int count, int channel, int useNewCapability) {
        return setting(p, devID, d -> {
            for (int k = 0; k < count; k++) {
                int presetId = presetIds[k];
                d.presets.removeIf(pr -> pr.id == presetId);
                // The tour (cruise) no longer stops there.
                if (d.tour != null) {
                    int i = d.tour.presetIds.indexOf(presetId);
                    if (i >= 0) {
                        d.tour.presetIds.remove(i);
                        d.tour.stayTimes.remove(i);
                    }
                    if (d.tour.presetIds.isEmpty()) d.tour = null;
                }
            }
        });
    }

    /**
     * Adds a preset at the camera's current position, under the lowest free id; its snapshot becomes
     * the preset's picture (where devGetPresetFileUrl points).
     */
    @Implementation
    protected int devReqAddPresetNative(long p, String devID, String name, String snapshotPath, int channel,
                                        int displayMode, long displayParams, int displayParamsSize, int useNewCapability) {
        return setting(p, devID, d -> {
            SdkData.Preset pr = new SdkData.Preset();
            pr.id = 1;
            while (findPreset(d, pr.id) != null) pr.id++;
            d.presets.add(pr);
            pr.name = name == null || name.isEmpty() ? "Preset " + pr.id : name;
            File picture = new File(devGetPresetFileUrlNative(p, devID, channel, pr.id));
            try {
                if (snapshotPath != null && new File(snapshotPath).isFile() && (picture.getParentFile().isDirectory() || picture.getParentFile().mkdirs())) {
                    Files.copy(new File(snapshotPath).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                android.util.Log.w(NativeSdk.TAG, "preset picture: " + e);
            }
        });
    }

    private static SdkData.Preset findPreset(SdkData.Device d, int id) {
        for (SdkData.Preset pr : d.presets) {
            if (pr.id == id) return pr;
        }
        return null;
    }

    @Implementation
    protected int devReqMotorStopNative(long p, String devID) {
        return motor(p, devID);
    }

    @Implementation
    protected int devReqMotorMoveStepNative(long p, String devID, int x) {
        return motor(p, devID);
    }

    @Implementation
    protected int devReqMotorMoveByNative(long p, String devID, int x, int y) {
        return motor(p, devID);
    }

    @Implementation
    protected int devReqMotorZoomInNative(long p, String devID) {
        return motor(p, devID);
    }

    @Implementation
    protected int devReqMotorZoomOutNative(long p, String devID) {
        return motor(p, devID);
    }

    @Implementation
    protected int devReqManualCalibrateNative(long p, String devID) {
        return setting(p, devID, d -> { });
    }

    // ------------------------------------------------------------------ device password recovery

    @Implementation
    protected String appConfigGetFindPwdPhoneNumNative(long p) {
        return NativeSdk.of(p).config.findPwdPhone;
    }

    @Implementation
    protected int appConfigUpdateFindPwdPhoneNumNative(long p, String phoneNum) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.findPwdPhone = phoneNum == null ? "" : phoneNum;
        sdk.saveConfig();
        return 0;
    }

    /** Registers a phone number for device password recovery. */
    @Implementation
    protected int devReqFindPasswordRegisterNative(long p, String phone, String name, String address,
                                                   String type, String company) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(SanityChecks.checkPhone(phone).errorCode < 0 ? NativeSdk.ERR_ILLEGAL_PARAMETER : 0);
    }

    /**
     * Asks to reset with the phone registered for the tool. With none registered the answer is
     * param0 -10 and lparam -7, on which the app opens the tool's registration.
     */
    @Implementation
    protected int devReqFindPasswordRequestResetNative(long p, String phone) {
        NativeSdk sdk = NativeSdk.of(p);
        if (phone == null || phone.isEmpty()) {
            int id = sdk.newRequestId();
            sdk.answer(id, FIND_PWD_REFUSED, FIND_PWD_REFUSED, FIND_PWD_NO_PHONE, null);
            return id;
        }
        return sdk.requestOk();
    }

    /** Sends a verify code to the phone (the stand-in logs it: there is no SMS service). */
    @Implementation
    protected int devReqFindPasswordSendVerifyCodeNative(long p, String phone) {
        NativeSdk sdk = NativeSdk.of(p);
        if (SanityChecks.checkPhone(phone).errorCode < 0) return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        sdk.verifyCodes.put("phone:" + phone, code);
        android.util.Log.i(NativeSdk.TAG, "verify code for " + phone + ": " + code);
        return sdk.requestOk();
    }

    @Implementation
    protected int devReqFindPasswordCheckVerifyCodeNative(long p, String phone, String code) {
        NativeSdk sdk = NativeSdk.of(p);
        String sent = sdk.verifyCodes.get("phone:" + phone);
        return sdk.requestResult(sent != null && sent.equals(code) ? 0 : NativeSdk.ERR_VERIFY_CODE);
    }

    /** Asks for a temporary device password; param1 is the index serviceOnGetTempDevicePassword reads. */
    @Implementation
    protected int devReqFindPasswordResetPasswordNative(long p, String phone, String securityCode) {
        NativeSdk sdk = NativeSdk.of(p);
        if (securityCode == null || securityCode.isEmpty()) return sdk.requestResult(NativeSdk.ERR_VERIFY_CODE);
        String temp = String.format(Locale.ROOT, "%08d", RANDOM.nextInt(100000000));
        int index = sdk.verifyCodes.size();
        sdk.verifyCodes.put("temp:" + index, temp);
        return sdk.requestOk(index);
    }

    @Implementation
    protected String serviceOnGetTempDevicePasswordNative(long p, int index) {
        String temp = NativeSdk.of(p).verifyCodes.get("temp:" + index);
        return temp == null ? "" : temp;
    }

    // ------------------------------------------------------------------ input checks

    @Implementation
    protected TPEditTextValidator.SanityCheckResult sanityCheckPhoneNumNative(String s, long p) {
        return SanityChecks.checkPhone(s);
    }

    @Implementation
    protected TPEditTextValidator.SanityCheckResult devSanityCheckNative(String text, String field,
                                                                        String action, String module, long p) {
        return SanityChecks.checkDevice(text, field, action, module);
    }

    @Implementation
    protected TPEditTextValidator.SanityCheckResult sanityCheckFindPwdNative(String text, String field,
                                                                            String scene, long p) {
        return SanityChecks.check(text, field, scene);
    }

    // ------------------------------------------------------------------ helpers

    private interface Change {
        void apply(SdkData.Device d);
    }

    /** 0, or why a request to the device cannot be served. */
    private static int deviceError(NativeSdk sdk, String devID, boolean needOnline) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        SdkData.Device d = sdk.deviceOrParent(devID);
        if (d == null || !sdk.isVisible(d)) return NativeSdk.ERR_NO_DEVICE;
        if (needOnline && !d.online) return NativeSdk.ERR_DEVICE_OFFLINE;
        SdkData.Channel c = sdk.findChannel(devID);
        if (needOnline && c != null && !c.online) return NativeSdk.ERR_DEVICE_OFFLINE;
        return 0;
    }

    /** A motor command to an online device; answered with the outcome and, as the device replies, its id. */
    private static int motor(long p, String devID) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        int id = sdk.newRequestId();
        sdk.answer(id, err, err, err, devID.getBytes(StandardCharsets.UTF_8));
        return id;
    }

    /** A request to an online device that changes its settings; answered with the outcome. */
    private static int setting(long p, String devID, Change change) {
        NativeSdk sdk = NativeSdk.of(p);
        int err = deviceError(sdk, devID, true);
        if (err == 0) change.apply(sdk.deviceOrParent(devID));
        return sdk.requestResult(err);
    }
}
