package com.jaltatia.vms.app;

import com.jaltatia.applibs.util.TPByteArrayJNI;

/**
 * App-wide folders, the player status types the native window controller fills, and the fisheye
 * display mode rule.
 */
public class VMSAppConstants {

    /**
     * The app's files folder; reading any folder below needs VMSApplication.instance to be set.
     */
    public static final String ROOT_DIR = VMSApplication.instance.getFilesDir().getAbsolutePath();

    /**
     * Where snapshots and recordings are stored (the native album folder).
     */
    public static final String CAMERA_DIR = ROOT_DIR + "/DCIM/VMS";

    /**
     * Where the upgrade package is downloaded.
     */
    public static final String DOWNLOAD_DIR = ROOT_DIR + "/Download";

    /**
     * Scratch files; holds a .nomedia marker so media scanners skip it.
     */
    public static final String TEMP_DIR = ROOT_DIR + "/Temp";

    /**
     * Copies of album files handed to other apps for sharing.
     */
    public static final String SHARE_TEMP_DIR = TEMP_DIR + "/Share";

    /**
     * Install styles: 0 ceiling (top), 1 wall, 2 desktop. Ceiling mounts show modes 1, 2, 3, 6 and
     * 7 (7 the original image); wall and desktop mounts show modes 4, 5 and 8 (8 the original
     * image). A mode the install style does not offer becomes that style's original image; mode 1
     * is shown as 3 (both are the annular view). Any other install style counts as ceiling.
     */
    public static int normalizeMode(int installStyle, int displayMode) {
        if (installStyle == 1 || installStyle == 2) {
            switch (displayMode) {
                case 4:
                case 5:
                case 8:
                    return displayMode;
                default:
                    return 8;
            }
        }
        switch (displayMode) {
            case 1:
                return 3;
            case 2:
            case 3:
            case 6:
            case 7:
                return displayMode;
            default:
                return 7;
        }
    }

    /**
     * One window's player state as the native window controller reports it; the native side
     * fills the fields.
     */
    public static class PlayerAllStatus {
        public int playerStatus;
        public int playerFinishReason;
        public int recordStatus;
        public long recordDuration;
        public int recordFinishReason;
        public String recordUrl;
        public int recordVolume;
        public String snapshotUrl;
        public long snapshotExtraInfo;
        public int snapshotFinishReason;
        public long playTime;
        public int playVolume;
        public int quality;
        public float loadingProgress;
        public int fishEyeMode;
        public TPByteArrayJNI displayParams;
        public int zoomStatus;
        public boolean isCruising;
        public boolean lensMaskEnabled;
    }

    /**
     * Arguments of a player finish reason, as returned by the native side.
     */
    public static class FinishReason {
    }

    /**
     * State of the playback event search shown in the cells. quality: 1 pending, 2 result arrived,
     * 3 local event-type change; mode: 0 success, other values a kind of failure; url: the failure
     * message; channel: the failure code; enabled: whether the result can be played.
     */
    public static class PlayParams {
        public boolean enabled;
        public int quality;
        public int mode;
        public String url;
        public int channel;
    }
}
