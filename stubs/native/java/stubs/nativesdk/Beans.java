// Stand-in for the JNI code of the maker's SDK that builds the app's beans from its own data: the
// region tree, projects, devices and channels, accounts and enterprises, as the getters of the
// core classes return them. Fields the beans have no constructor for are set the way JNI sets
// them, by name.
package stubs.nativesdk;

import android.util.Log;

import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.DeviceStorageInfo;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.bean.VMSProject;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.bean.VMSStorage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class Beans {

    /** VMSDevice permission bits: 1 preview, 2 playback, 4 download, 8 settings. */
    static final int PERMISSION_ALL = 0xff;
    static final int STORAGE_SD = 0;
    static final int STORAGE_NVR = 1;
    static final int STORAGE_CLOUD = 4;

    private Beans() {
    }

    static void setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        Log.w(NativeSdk.TAG, target.getClass().getSimpleName() + " has no field " + name);
    }

    // ------------------------------------------------------------------ accounts

    static UserBean user(SdkData.Account a) {
        UserBean u = new UserBean(a.username, a.realName, a.mail, a.phone, a.description,
                a.previewAllowTime, a.sessionExpireTime, a.roleName, a.roleType, false, a.userId);
        setField(u, "mEnterpriseCode", a.enterpriseCode);
        return u;
    }

    static VMSEnterprise enterprise(SdkData.Enterprise e) {
        return new VMSEnterprise(e.id, e.code, e.name, e.rootProjectId, e.rootProjectName, e.pictureUrl, e.owner);
    }

    // ------------------------------------------------------------------ projects and regions

    static VMSProject project(SdkData.Project p) {
        return new VMSProject(0, 0, true, false, p.id, p.name);
    }

    /**
     * A project as the project-region tree shows it: its one child is the project's root region
     * (the devices placed in the project itself, its regions below), as the tree's screens read it.
     */
    static VMSProjectRegion projectRegion(NativeSdk sdk, SdkData.Project p, int order) {
        ArrayList<VMSRegion> regions = new ArrayList<>();
        regions.add(rootRegion(sdk, p));
        int devNum = devicesIn(sdk, p, p.id, true).size();
        VMSProjectRegion pr = new VMSProjectRegion(order, 0, devNum, true, true, p.id, p.name, regions);
        pr.setChildren(new ArrayList<>());
        return pr;
    }

    /** The project's root as a region: the devices placed in the project itself and its regions. */
    static VMSRegion rootRegion(NativeSdk sdk, SdkData.Project p) {
        ArrayList<VMSRegion> children = new ArrayList<>();
        int i = 0;
        for (SdkData.Region r : p.regions) {
            children.add(region(sdk, p, r, i++, 1));
        }
        VMSRegion root = new VMSRegion(0, 0, 0, true, !children.isEmpty(), p.id, p.name, p.id,
                devicesIn(sdk, p, p.id, false));
        root.setChildren(children);
        root.updateNodeDeviceNum();
        return root;
    }

    static VMSRegion region(NativeSdk sdk, SdkData.Project p, SdkData.Region r, int order, int level) {
        ArrayList<VMSRegion> children = new ArrayList<>();
        int i = 0;
        for (SdkData.Region c : r.regions) {
            children.add(region(sdk, p, c, i++, level + 1));
        }
        VMSRegion region = new VMSRegion(order, level, 0, true, !children.isEmpty(), r.id, r.name, p.id,
                devicesIn(sdk, p, r.id, false));
        region.setChildren(children);
        region.updateNodeDeviceNum();
        return region;
    }

    /** A region (or the project root) by id, with its parents above it, so its path is whole. */
    static VMSRegion regionWithParents(NativeSdk sdk, SdkData.Project p, String regionId) {
        VMSRegion root = rootRegion(sdk, p);
        if (regionId.equals(p.id)) return root;
        return findIn(root, regionId);
    }

    private static VMSRegion findIn(VMSRegion node, String id) {
        if (node.getChildRegions() == null) return null;
        for (VMSRegion c : node.getChildRegions()) {
            if (c.getID().equals(id)) return c;
            VMSRegion inner = findIn(c, id);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Devices placed in regionId: each IPC, each NVR and its channels. With deep, the devices of
     * the regions below it too.
     */
    static ArrayList<VMSDevice> devicesIn(NativeSdk sdk, SdkData.Project p, String regionId, boolean deep) {
        List<String> regionIds = new ArrayList<>();
        regionIds.add(regionId);
        if (deep) {
            List<SdkData.Region> below;
            if (regionId.equals(p.id)) {
                below = NativeSdk.allRegions(p.regions, new ArrayList<>());
            } else {
                SdkData.Region r = NativeSdk.findRegion(p.regions, regionId);
                below = r == null ? new ArrayList<>() : NativeSdk.allRegions(r.regions, new ArrayList<>());
            }
            for (SdkData.Region r : below) regionIds.add(r.id);
        }
        ArrayList<VMSDevice> list = new ArrayList<>();
        for (SdkData.Device d : sdk.data.devices) {
            if (!p.id.equals(d.projectId) || !regionIds.contains(d.regionId)) continue;
            list.add(device(sdk, d));
            for (SdkData.Channel c : d.channels) list.add(channel(sdk, d, c));
        }
        return list;
    }

    // ------------------------------------------------------------------ devices

    static VMSDevice device(NativeSdk sdk, SdkData.Device d) {
        ArrayList<VMSStorage> storages = new ArrayList<>();
        if (!d.storages.isEmpty()) {
            storages.add(new VMSStorage("NVR".equals(d.type) ? STORAGE_NVR : STORAGE_SD, d.id, d.name));
        }
        int channel = "NVR".equals(d.type) ? -1 : 0;
        VMSDevice v = new VMSDevice(d.id, "0", d.name, d.username, d.password, d.projectId, d.regionId, d.type,
                channel, PERMISSION_ALL, d.online ? 1 : 0, 1, 1, 1, true, d.mediaEncrypt, false, d.mediaEncrypt,
                d.cloudStorage, storages);
        v.setPathName(pathName(sdk, d));
        return v;
    }

    static VMSDevice channel(NativeSdk sdk, SdkData.Device nvr, SdkData.Channel c) {
        ArrayList<VMSStorage> storages = new ArrayList<>();
        storages.add(new VMSStorage(STORAGE_NVR, nvr.id, nvr.name));
        VMSDevice v = new VMSDevice(c.id, nvr.id, c.name, nvr.username, nvr.password, nvr.projectId, nvr.regionId,
                "IPC", c.channel, PERMISSION_ALL, nvr.online && c.online ? 1 : 0, 1, 1, 1, true, nvr.mediaEncrypt,
                false, nvr.mediaEncrypt, false, storages);
        v.setPathName(pathName(sdk, nvr) + "/" + c.name);
        return v;
    }

    /** "Project/Region/.../Device". */
    static String pathName(NativeSdk sdk, SdkData.Device d) {
        SdkData.Project p = sdk.findProject(d.projectId);
        if (p == null) return d.name;
        StringBuilder sb = new StringBuilder(p.name);
        String path = NativeSdk.regionPath(p, d.regionId);
        if (path != null) {
            String[] ids = path.split(",");
            for (int i = 1; i < ids.length; i++) {
                SdkData.Region r = NativeSdk.findRegion(p.regions, ids[i]);
                if (r != null) sb.append('/').append(r.name);
            }
        }
        return sb.append('/').append(d.name).toString();
    }

    /** A device's details and settings; for a channel id, the NVR's seen through that channel. */
    static DeviceBean deviceBean(NativeSdk sdk, String id) {
        SdkData.Device d = sdk.findDevice(id);
        SdkData.Channel ch = null;
        if (d == null) {
            d = sdk.parentOfChannel(id);
            ch = sdk.findChannel(id);
        }
        if (d == null) return null;
        DeviceBean b = new DeviceBean();
        boolean nvr = "NVR".equals(d.type) && ch == null;
        boolean online = d.online && (ch == null || ch.online);
        setField(b, "mDeviceID", id);
        setField(b, "mParentID", ch == null ? "0" : d.id);
        setField(b, "mChannelID", ch == null ? -1 : ch.channel);
        setField(b, "mCloudDeviceID", id);
        setField(b, "mQRCode", ch == null ? OnboardState.qrCodeOf(d) : "");
        setField(b, "mIsOnline", online);
        setField(b, "mIsSupportOnline", true);
        setField(b, "mDeviceStatus", online ? 1 : 0);
        setField(b, "mType", nvr ? 1 : 0);
        setField(b, "mDeviceType", ch == null ? d.type : "IPC");
        setField(b, "mIP", d.ip);
        setField(b, "mAlias", ch == null ? d.name : ch.name);
        setField(b, "mUserName", d.username);
        setField(b, "mPassword", d.password);
        setField(b, "mHttpPort", d.httpPort);
        setField(b, "mMac", d.mac);
        setField(b, "mSerialNumber", d.serialNumber);
        setField(b, "mFirmwareVersion", d.firmwareVersion);
        setField(b, "mNewVersion", d.firmwareVersion);
        setField(b, "mModelWithHWVersion", d.model + " " + d.hardwareVersion);
        setField(b, "mProjectID", d.projectId);
        setField(b, "mRegionID", d.regionId);
        setField(b, "mIsBind", true);
        setField(b, "mIsSupportPlayback", true);
        setField(b, "mIsSupportEvent", true);
        setField(b, "mIsSupportAudio", d.audio);
        setField(b, "mIsSupportMicrophoneVolume", d.microphone);
        setField(b, "mIsSupportSpeakerVolume", d.audio);
        setField(b, "mMicrophoneVolume", d.microphoneVolume);
        setField(b, "mSpeakerVolume", d.speakerVolume);
        setField(b, "mIsSupportMotor", d.ptz || (ch != null && ch.ptz));
        setField(b, "mIsSupportFishEye", d.fisheye);
        setField(b, "mIsSupportPlaybackScale", !d.playbackScales.isEmpty());
        setField(b, "mIsSupportMediaEncrypt", d.mediaEncrypt);
        setField(b, "mMediaEncryptStatus", d.mediaEncrypt);
        setField(b, "mIsSupportDeviceAlarm", true);
        setField(b, "mDeviceAlarmStatus", d.alarmOn);
        setField(b, "mIsSupportDeviceAlarmOut", nvr);
        setField(b, "mDeviceAlarmOutEnable", d.alarmOutOn);
        setField(b, "mIsSupportLensMask", !nvr);
        setField(b, "mIsLenMaskAtHome", d.lensMask);
        setField(b, "mIsLenMaskOutDoor", d.lensMask);
        setField(b, "mIsSupportVoiceCallMode", d.audio && d.microphone);
        setField(b, "mVoiceCallMode", d.voiceCallMode);
        setField(b, "mSupportLocalStorage", !d.storages.isEmpty());
        setField(b, "mIsUnFormatSD", !d.storages.isEmpty() && d.storages.get(0).status == DeviceStorageInfo.STATUS_UNFORMATTED);
        setField(b, "mSupportMessagePush", true);
        setField(b, "mMessagePushStatus", !d.subscribedTypes.isEmpty());
        setField(b, "mIsSupportNewPwdRule", true);
        return b;
    }

    static ArrayList<DeviceStorageInfo> storageInfos(SdkData.Device d) {
        ArrayList<DeviceStorageInfo> list = new ArrayList<>();
        for (SdkData.Storage s : d.storages) {
            boolean full = s.freeSpace <= 0;
            list.add(new DeviceStorageInfo(s.name, DeviceStorageInfo.TYPE_RW_ATTR_RW, s.status, s.freeSpace, s.totalSpace,
                    DeviceStorageInfo.DISK_DETECT_STATUS_NORMAL, 0, 0, 0, d.loopRecord, true, "NVR".equals(d.type),
                    d.loopRecord, full, false));
        }
        return list;
    }
}
