// Stand-in for the playback searches of the maker's native SDK: the recordings on a device's SD
// card (or an NVR's disks) and the events in its cloud storage, as stubs/native/sdk-state.json
// describes them (clips that repeat each day from recordSince up to now, on days counted in GMT+8
// as the playback screens count them), the event types the screens select for a day, and the
// answers to the searches by year, month and day; and each device's cloud storage plan. No video
// is kept: a search finds the clips, the player stand-in (WindowState) plays nothing.
package stubs.nativesdk;

import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageServiceInfo;
import com.jaltatia.vms.bean.PlaybackSearchVideoItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Recordings {

    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    private static final long DAY_MS = 24L * 3600 * 1000;
    /** Bytes a second of video takes (4 Mbit/s). */
    private static final long BYTES_PER_SECOND = 4L * 1024 * 1024 / 8;

    static final class Clip {
        /** Milliseconds since 1970. */
        long start;
        long end;
        int type;
    }

    private final NativeSdk sdk;
    /** Event type bits the screens selected, by device, storage and day. */
    private final Map<String, Integer> selected = new HashMap<>();
    /** The cloud storage service each device's last info request found, as the SDK keeps it. */
    private final Map<String, CloudStorageServiceInfo> services = new HashMap<>();

    Recordings(NativeSdk sdk) {
        this.sdk = sdk;
    }

    static long dayStart(long timeMs) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(timeMs);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(ZONE);
        return f;
    }

    /** The start of a day named "yyyyMMdd" (or "yyyy-MM-dd"); -1 when it is no date. */
    static long parseDay(String day) {
        if (day == null) return -1;
        try {
            return format(day.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd").parse(day.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The clips of the day holding timeMs: none before recordSince, none after now. */
    static List<Clip> clipsOfDay(List<SdkData.Clip> pattern, String since, long timeMs) {
        List<Clip> list = new ArrayList<>();
        long day = dayStart(timeMs);
        long first = parseDay(since);
        long now = System.currentTimeMillis();
        if (first < 0 || day < first || day > now) return list;
        SimpleDateFormat hms = format("HH:mm:ss");
        for (SdkData.Clip p : pattern) {
            long offset;
            try {
                offset = hms.parse(p.start).getTime() - hms.parse("00:00:00").getTime();
            } catch (ParseException e) {
                continue;
            }
            Clip c = new Clip();
            c.start = day + offset;
            c.end = Math.min(c.start + p.duration * 1000L, now);
            c.type = p.type;
            if (c.start < now && c.end > c.start) list.add(c);
        }
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    /** Clips that overlap [fromMs, toMs), day by day. */
    static List<Clip> clipsBetween(List<SdkData.Clip> pattern, String since, long fromMs, long toMs) {
        List<Clip> list = new ArrayList<>();
        for (long day = dayStart(fromMs); day < toMs; day += DAY_MS) {
            for (Clip c : clipsOfDay(pattern, since, day)) {
                if (c.end > fromMs && c.start < toMs) list.add(c);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ SD card and disks

    /**
     * 0, or why the device's storage cannot be searched: signed out, no such device, the storage
     * is not the device's (nor its NVR's), the device is offline, or it has no disk in order.
     */
    int storageError(String deviceId, String storageId) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        SdkData.Device d = sdk.deviceOrParent(deviceId);
        if (d == null || !sdk.isVisible(d)) return NativeSdk.ERR_NO_DEVICE;
        if (storageId != null && !storageId.isEmpty() && !storageId.equals(d.id)) return NativeSdk.ERR_NO_DEVICE;
        if (!d.online) return NativeSdk.ERR_DEVICE_OFFLINE;
        for (SdkData.Storage s : d.storages) {
            if (s.status == com.jaltatia.vms.bean.DeviceStorageInfo.STATUS_NORMAL) return 0;
        }
        return NativeSdk.ERR_NO_STORAGE;
    }

    List<Clip> sdClips(String deviceId, long timeSec) {
        SdkData.Device d = sdk.deviceOrParent(deviceId);
        if (d == null || d.storages.isEmpty()) return new ArrayList<>();
        return clipsOfDay(d.recordings, d.recordSince, timeSec * 1000L);
    }

    /** The event type bits of the day's clips, together. */
    int typesOfDay(String deviceId, long timeSec) {
        int bits = 0;
        for (Clip c : sdClips(deviceId, timeSec)) bits |= c.type;
        return bits;
    }

    private String key(String deviceId, String storageId, long timeSec) {
        return deviceId + "|" + storageId + "|" + dayStart(timeSec * 1000L);
    }

    /** The types selected for the day: all of the day's types until the screens choose. */
    int selectedTypes(String deviceId, String storageId, long timeSec) {
        Integer bits = selected.get(key(deviceId, storageId, timeSec));
        return bits != null ? bits : typesOfDay(deviceId, timeSec);
    }

    /** Sets the day's selection; true when it changed. */
    boolean select(String deviceId, String storageId, long timeSec, int bits) {
        int before = selectedTypes(deviceId, storageId, timeSec);
        selected.put(key(deviceId, storageId, timeSec), bits);
        return before != bits;
    }

    /** The screens pass event types as flag arrays whose first element holds the bits. */
    static int bits(int[] types) {
        return types == null || types.length == 0 ? 0 : types[0];
    }

    /** The day's clips whose type has a bit of mask (all of them for -1), as search items. */
    ArrayList<PlaybackSearchVideoItemInfo> items(String deviceId, String storageId, long timeSec, int mask) {
        ArrayList<PlaybackSearchVideoItemInfo> list = new ArrayList<>();
        SdkData.Device d = sdk.deviceOrParent(deviceId);
        for (Clip c : sdClips(deviceId, timeSec)) {
            if ((c.type & mask) == 0) continue;
            long seconds = (c.end - c.start) / 1000;
            list.add(new PlaybackSearchVideoItemInfo(new int[]{c.type}, c.start / 1000, c.end / 1000,
                    seconds * BYTES_PER_SECOND, d.name, storageId == null || storageId.isEmpty() ? d.id : storageId));
        }
        return list;
    }

    // ------------------------------------------------------------------ cloud storage

    /** 0, or why the device's cloud storage cannot be searched. */
    int cloudError(String deviceId) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        SdkData.Device d = sdk.findDevice(deviceId);
        if (d == null || !sdk.isVisible(d)) return NativeSdk.ERR_NO_DEVICE;
        return d.cloudStorage ? 0 : NativeSdk.ERR_NO_STORAGE;
    }

    ArrayList<CloudStorageEvent> cloudEvents(String deviceId, long fromMs, long toMs, boolean descending) {
        ArrayList<CloudStorageEvent> list = new ArrayList<>();
        SdkData.Device d = sdk.findDevice(deviceId);
        if (d == null || !d.cloudStorage) return list;
        for (Clip c : clipsBetween(d.cloudRecordings, d.recordSince, fromMs, toMs)) {
            long duration = c.end - c.start;
            list.add(new CloudStorageEvent(c.start, duration, c.type, duration / 1000 * BYTES_PER_SECOND));
        }
        if (descending) list.sort((a, b) -> Long.compare(b.getStartTimeStamp(), a.getStartTimeStamp()));
        return list;
    }

    /**
     * Looks up the device's cloud storage plan and keeps it for cloudService: in use (1) up to the
     * end of its last day, expired (3) after it, never tried (0) without a plan. 0, or why not.
     */
    int fetchCloudService(String deviceId) {
        int err = cloudError(deviceId);
        if (err != 0) return err;
        SdkData.Device d = sdk.findDevice(deviceId);
        long end = d.cloudPlanUntil.isEmpty() ? 0 : parseDay(d.cloudPlanUntil) + DAY_MS - 1;
        long now = System.currentTimeMillis();
        int state = end <= 0 ? CloudStorageServiceInfo.SERVICE_STATE_UNPROBATION
                : end >= now ? CloudStorageServiceInfo.SERVICE_STATE_USING : CloudStorageServiceInfo.SERVICE_STATE_EXPIRED;
        int remainSeconds = (int) Math.max(0, (end - now) / 1000);
        services.put(deviceId, new CloudStorageServiceInfo(d.id, d.id, d.name, "", "", d.cloudPlan, d.type,
                d.online ? 1 : 0, 0, state, d.cloudPlan.isEmpty() ? 0 : 1, remainSeconds, Math.max(0, end)));
        return 0;
    }

    /** The service the device's last info request found; null before one. */
    CloudStorageServiceInfo cloudService(String deviceId) {
        return services.get(deviceId);
    }

    /** The latest cloud events: those of the last 24 hours. */
    ArrayList<CloudStorageEvent> latestCloudEvents(String deviceId, boolean descending) {
        long now = System.currentTimeMillis();
        return cloudEvents(deviceId, now - DAY_MS, now, descending);
    }

    /** Cloud events of a day named "yyyyMMdd". */
    int cloudCountOfDay(String deviceId, String day) {
        long start = parseDay(day);
        return start < 0 ? 0 : cloudEvents(deviceId, start, start + DAY_MS, false).size();
    }
}
