// Stand-in for the data the maker's native SDK (libVMSAppContextJNI) gets from the VMS server and
// keeps in its own config files: the layout of stubs/native/sdk-state.json (the server's data:
// accounts, enterprises, projects, regions, devices with channels, their recordings and PTZ tours,
// devices on the local network not added yet, alert types to subscribe, alarm messages, album files)
// and of the config file the stand-in keeps in the app's config directory (server address, login
// mode, login history, settings). Read and written with gson.
package stubs.nativesdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkData {

    /** Server address used until the app sets one (empty: the app asks for it). */
    public Server server = new Server();
    /** Login mode at the first start: -1 not chosen yet, 0 private cloud, 1 public cloud. */
    public int loginCloud = -1;
    public String serverVersion = "1.0.0";
    public String serverFunctionVersion = "1.0.0";
    public String appMinimumVersion = "1.0.0";
    /** Plug-in versions the server reports (getModuleVersion). */
    public Map<String, String> moduleVersions = new LinkedHashMap<>();
    /** Device points the server licence allows (getVmsRegionTotalPoint). */
    public int managePoints = 64;
    /** Device access server the server hands out for adding devices (0: the server's own port). */
    public int deviceAccessPort = 0;
    /** Alert types (icon ids) whose icon the server holds for download (reqDownloaderMessageTypeIcon). */
    public List<Integer> messageTypeIcons = new ArrayList<>();

    public List<Account> accounts = new ArrayList<>();
    public List<Enterprise> enterprises = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    /** Devices on the phone's local network that no project holds yet (what the add screens find). */
    public List<Device> newDevices = new ArrayList<>();
    /** Wi-Fi networks on the air where the phone and the devices are (what wireless devices join). */
    public List<WifiNetwork> wifiNetworks = new ArrayList<>();
    /** Alert type signs ("1@2") the server offers for subscription, by device class: ipc, nvr, network. */
    public Map<String, List<String>> subscriptionTypes = new LinkedHashMap<>();
    public List<Message> messages = new ArrayList<>();
    public List<ServiceMsg> serviceMessages = new ArrayList<>();
    public List<AlbumFile> albumFiles = new ArrayList<>();
    /** The app release the server offers as the newest; none: the running build is the newest. */
    public AppRelease newestApp;

    public static class Server {
        public String address = "";
        public int port = 0;
    }

    public static class Account {
        public String userId;
        public String username;
        public String password;
        public String realName = "";
        public String mail = "";
        public String phone = "";
        public String description = "";
        /** "超级管理员" or any other role name; roleType 1 is the super administrator. */
        public String roleName = "";
        public int roleType = 0;
        /** "vms" or "nbs": which sub-system the account signs in to. */
        public String subSystem = "vms";
        public String enterpriseCode = "";
        public int previewAllowTime = 0;
        public long sessionExpireTime = 0;
        public String birthday = "";
        public String gender = "";
        public String region = "";
        /** Menus (authorities) the account holds in its projects. */
        public List<String> menus = new ArrayList<>();
        /** Projects the account may see; empty for all. */
        public List<String> projectIds = new ArrayList<>();
        /** NBS regions the account may manage; empty for all. */
        public List<String> nbsRegionIds = new ArrayList<>();
        /** Enterprises of the account on the public cloud. */
        public List<String> enterpriseIds = new ArrayList<>();
        /** Logins left (-80136 when 0); -1 for no limit. */
        public int loginTimesLeft = -1;
        /** Waiting for the administrator's review (-80127). */
        public boolean pendingReview = false;
    }

    public static class Enterprise {
        public String id;
        public String code;
        public String name;
        public String rootProjectId;
        public String rootProjectName;
        public String pictureUrl = "";
        public boolean owner = true;
    }

    public static class Project {
        public String id;
        public String name;
        public String enterpriseId = "";
        public List<Region> regions = new ArrayList<>();
        /** Alert type signs subscribed for the whole project, by device class (ipc, nvr, network). */
        public Map<String, List<String>> subscriptions = new LinkedHashMap<>();
    }

    public static class Region {
        public String id;
        public String name;
        public List<Region> regions = new ArrayList<>();
    }

    public static class Device {
        public String id;
        public String name;
        /** "IPC" or "NVR". */
        public String type = "IPC";
        public String model = "";
        public String hardwareVersion = "1.0";
        public String firmwareVersion = "1.0.0";
        public String projectId;
        /** A region of the project, or the project's id for its root. */
        public String regionId;
        public boolean online = true;
        /** Joins a network over Wi-Fi (smart config, sound waves, its hotspot); offline until it has. */
        public boolean wireless = false;
        public String ip = "";
        public int httpPort = 80;
        public String mac = "";
        public String serialNumber = "";
        public String username = "admin";
        public String password = "";
        public boolean ptz = false;
        public boolean audio = true;
        public boolean microphone = true;
        public boolean fisheye = false;
        public boolean cloudStorage = false;
        public boolean mediaEncrypt = false;
        public boolean alarmOn = true;
        public boolean alarmOutOn = false;
        public boolean lensMask = false;
        public boolean loopRecord = true;
        public int microphoneVolume = 50;
        public int speakerVolume = 50;
        public int voiceCallMode = 0;
        /** Optical zoom of a PTZ camera (the preview's Focus/zoom control). */
        public boolean zoom = false;
        /** Tours a PTZ camera runs besides the preset path tour: a scan and a multi-point tour. */
        public boolean scanTour = false;
        public boolean multiPointTour = false;
        /** The motor can be calibrated by hand (the PTZ panel's reset). */
        public boolean manualCalibrate = false;
        /** Playback speeds ("numerator/denominator") the device's recordings play at; none: normal speed only. */
        public List<String> playbackScales = new ArrayList<>();
        /** A fisheye camera's display modes, top-mounted (0 original, 2, 3, 4) and wall-mounted (0 original, 1). */
        public List<Integer> fisheyeTopModes = new ArrayList<>();
        public List<Integer> fisheyeWallModes = new ArrayList<>();
        /** Bit rates of the main (clear) and minor (fluent) stream, kbit/s. */
        public int mainStreamKbps = 2048;
        public int minorStreamKbps = 512;
        /** Alert types the account has subscribed for this device, in the app's codes (1 motion, 2 tampering,
         *  3 video loss, 4 offline for an IPC; 4 offline, 5 disk full, 6 disk missing, 7 disk error for an
         *  NVR); empty: not subscribed. */
        public List<Integer> subscribedTypes = new ArrayList<>();
        public List<Channel> channels = new ArrayList<>();
        public List<Storage> storages = new ArrayList<>();
        public List<Preset> presets = new ArrayList<>();
        /** The PTZ tour (cruise) through presets, or null; the park action after it (seconds). */
        public Tour tour;
        public boolean parkEnable = false;
        public int parkTime = 60;
        /** First day (yyyy-MM-dd, GMT+8) of the recordings; they repeat each day up to today. */
        public String recordSince = "";
        /** Clips on the SD card (or disks) each day; type: 1 timed, 2 motion (event type bits). */
        public List<Clip> recordings = new ArrayList<>();
        /** Events in cloud storage each day (cloudStorage devices); type: the event type. */
        public List<Clip> cloudRecordings = new ArrayList<>();
        /** The cloud storage plan of a cloudStorage device and its last day (yyyy-MM-dd, GMT+8); none when empty. */
        public String cloudPlan = "";
        public String cloudPlanUntil = "";
    }

    public static class WifiNetwork {
        public String ssid;
        public String bssid = "";
        /** "" for an open network. */
        public String password = "";
        public int rssi = -50;
        /** Authentication and encryption as the app's scan results carry them (0 open). */
        public int auth = 0;
        public int encryption = 0;
    }

    public static class Tour {
        public boolean enable = true;
        public List<Integer> presetIds = new ArrayList<>();
        /** Milliseconds at each preset. */
        public List<Integer> stayTimes = new ArrayList<>();
    }

    public static class Clip {
        /** "HH:mm:ss", GMT+8. */
        public String start;
        /** Seconds. */
        public int duration;
        public int type = 1;
    }

    public static class Channel {
        public String id;
        public int channel;
        public String name;
        public boolean online = true;
        public boolean ptz = false;
    }

    public static class Storage {
        public String name = "SD1";
        public long totalSpace = 64L * 1024 * 1024 * 1024;
        public long freeSpace = 48L * 1024 * 1024 * 1024;
        /** DeviceStorageInfo status: 2 normal, 1 unformatted, 7 full. */
        public int status = 2;
    }

    public static class Preset {
        public int id;
        public String name;
    }

    public static class Message {
        public long id;
        /** Milliseconds since 1970 (UTC). */
        public long time;
        public String projectId;
        public String deviceId;
        /** Trigger source type: "IPC", "NVR", "SERVER", "networkSpeaker", "Pager". */
        public String sourceType = "IPC";
        /** The alert's title as the server sends it, e.g. "移动侦测报警". */
        public String alarmName;
        public String systemType = "vms";
        public boolean read = false;
        public boolean screenshot = false;
        public boolean video = false;
        public int iconId = 0;
        public String customContent = "";
    }

    public static class ServiceMsg {
        public long id;
        public long time;
        public String title;
        public String content;
        public String projectId = "";
        public String msgType = "service";
        public int subType = 0;
        public String costId = "";
        public boolean read = false;
    }

    public static class AlbumFile {
        /** File name under the album directory. */
        public String name;
        public String deviceId = "";
        public int channelId = 0;
        /** Milliseconds since 1970 (UTC). */
        public long time;
        public boolean photo = true;
        /** Seconds, for videos. */
        public int duration = 0;
    }

    /** An app release: where its package is downloaded from, and 1000 optional or 2000 forced upgrade. */
    public static class AppRelease {
        public int versionCode;
        public String versionName = "";
        public String log = "";
        /** Where the package is; a url without a host ("/appdown/...") is on the server the app is set to. */
        public String url = "";
        public int size;
        public int upgradeLevel = 1000;
    }

    /** What the SDK keeps between starts in its config directory. */
    public static class Config {
        public Server server = new Server();
        public int loginCloud = -1;
        public boolean certVerify = true;
        public String currentEnterpriseId = "";
        public String currentProjectId = "";
        public String currentProjectPath = "";
        public String currentRegionPath = "";
        public List<History> loginHistory = new ArrayList<>();
        public List<History> cloudLoginHistory = new ArrayList<>();
        public Map<String, Boolean> biometric = new LinkedHashMap<>();
        public int decodeMode = 0;
        public boolean cellularRemind = true;
        public int cellularRemindType = 0;
        public int versionRemind = 0;
        public boolean versionRemindAvailable = true;
        public boolean newFileInLocalAlbum = false;
        public String findPwdPhone = "";
        public Map<String, Integer> fishEyeInstallStyle = new LinkedHashMap<>();
        public Map<String, Long> manualAlarmEndTime = new LinkedHashMap<>();
        public Map<String, Boolean> authenticated = new LinkedHashMap<>();
        public List<NbsHistoryEntry> nbsHistories = new ArrayList<>();
        public long nextNbsHistoryId = 1;
        /** Device ids of the preview windows, window by window ("" for an empty one). */
        public List<String> previewWindows = new ArrayList<>();
    }

    public static class History {
        public String username;
        public String enterpriseCode = "";
        public String password;
        public boolean autoLogin;
        public String subSystem = "";
    }

    public static class NbsHistoryEntry {
        public long id;
        public String name;
        public List<String> selectedDevices = new ArrayList<>();
        public String projectId = "";
        public long createTime;
        public long updateTime;
    }
}
