// Stand-in for the state behind the NBS/cloud server that the app's NBS side talks to
// (app.device.helper.NbsNetworkManage): the account's projects and regions, the network speakers
// and pagers in them (state, volume, audio switch, name, project and region), the broadcast
// tasks (real-time, scheduled, alarm) with their devices, priorities and play results, and the
// audio received for each task over the WebSocket. It starts from a data file
// (stubs/server/data.json) and changes with the calls; nothing is written back to the file.
// A speaker's state is worked out from whether it is online and which playing task of the
// highest priority holds it: 0 idle, 1 scheduled task, 2 real-time task, 3 call (pager play),
// 4 alarm task, 5 offline. A pager's state is its own (0 idle, 1 paging, 2 intercom) while it is
// online, 3 when offline. Priorities follow the NBS rule: a lower number wins.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class NbsState {

    static final String SPEAKER = "networkSpeaker";
    static final String PAGER = "pager";

    static final int TASK_REAL_TIME = 1;
    static final int TASK_ON_TIME = 2;
    static final int TASK_ALARM = 3;

    static final int SUB_TYPE_PAGER_PLAY = 4;
    static final int SUB_TYPE_MIC_PLAY = 2;
    static final int SUB_TYPE_APP_PLAY = 5;

    static final int STATUS_CLOSE = 0;
    static final int STATUS_RUNNING = 1;
    static final int STATUS_STOP = 2;

    static final int SPEAKER_OFFLINE = 5;
    static final int PAGER_OFFLINE = 3;

    static final int PLAY_ALL_SUCCESS = 0;
    static final int PLAY_NO_SUCCESS = 1;
    static final int PLAY_PART_SUCCESS = 2;

    /** The app's default name for its real-time broadcast task. */
    static final String DEFAULT_TASK_NAME = "APP\u558a\u8bdd";

    // ---- the data file's shape ----

    static final class Data {
        String nbsVersion;
        User user;
        Audio audio;
        List<TypePriority> typePriorityList = new ArrayList<>();
        List<Project> projects = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
    }

    static final class User {
        long userId;
        String userName = "";
    }

    static final class Audio {
        int inputSampleRate = 44100;
        int inputSampleSizeInBits = 16;
        int outputSampleRate = 44100;
        int outputSampleSizeInBits = 16;
    }

    static final class TypePriority {
        int type;
        int priority;
    }

    static final class Project {
        String projectId;
        String projectName = "";
        List<Region> regions = new ArrayList<>();
    }

    static final class Region {
        String regionId;
        String parentId = "0";
        String regionName = "";
    }

    static final class Device {
        long devId;
        String deviceCatagory = SPEAKER;
        String deviceType = SPEAKER;
        String deviceName = "";
        String deviceModel = "";
        String firmVersion = "";
        String hardVersion = "";
        String ip = "";
        String ethernet = "";
        String parentId = "0";
        String projectId = "";
        String regionId = "0";
        boolean online = true;
        boolean readOnly;
        int volume = 50;
        int deviceAudioSwitch;
        String monitorStatus = "";
        String password = "";
        /** Pagers only: 0 idle, 1 paging, 2 intercom while online. */
        int pagerStatus;
        /** Test tones played by auditionStart. */
        int auditionCount;
    }

    static final class Task {
        String taskId;
        String taskName = DEFAULT_TASK_NAME;
        int taskType = TASK_REAL_TIME;
        int taskSubType = SUB_TYPE_APP_PLAY;
        String projectId = "";
        long createUserId;
        String createUserName = "";
        int priority;
        List<String> deviceIdList = new ArrayList<>();
        /** The devices that play this task at the moment. */
        List<String> playingDeviceIdList = new ArrayList<>();
        int volume = 50;
        int taskDuration = -1;
        int taskStatus = STATUS_CLOSE;
        boolean isPlaying;
        long createTime;
        /** Token of the audio socket while the task plays. */
        transient String token;
        long receivedFrames;
        long receivedBytes;
        int audioConnections;
    }

    /** One device's error, as the failList entries the app reads (FailOperateDevice). */
    static final class Failure {
        final String devInfoId;
        final String error_code;

        Failure(String devInfoId, String errorCode) {
            this.devInfoId = devInfoId;
            this.error_code = errorCode;
        }
    }

    /** Outcome of an operation: the top error code, an optional result and per-device failures. */
    static final class Outcome {
        final String code;
        final Object result;
        final List<Failure> failList;

        Outcome(String code, Object result, List<Failure> failList) {
            this.code = code;
            this.result = result;
            this.failList = failList;
        }

        static Outcome ok(Object result) {
            return new Outcome(Codes.OK, result, null);
        }

        static Outcome error(String code) {
            return new Outcome(code, null, null);
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final Data data;
    private long nextTaskId;
    private long auditionTotal;

    private NbsState(Data data) {
        this.data = data;
        if (data.user == null) data.user = new User();
        if (data.audio == null) data.audio = new Audio();
        long maxId = 9000;
        for (Task t : data.tasks) {
            try {
                maxId = Math.max(maxId, Long.parseLong(t.taskId));
            } catch (NumberFormatException ignored) {
                // a task id that is not a number keeps the counter as it is
            }
            if (t.isPlaying && t.playingDeviceIdList.isEmpty()) {
                t.playingDeviceIdList.addAll(t.deviceIdList);
            }
        }
        nextTaskId = maxId + 1;
    }

    static NbsState load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data == null) throw new IOException("empty data file: " + file);
            return new NbsState(data);
        }
    }

    // ---- look-ups ----

    Project project(String projectId) {
        if (projectId == null) return null;
        for (Project p : data.projects) {
            if (p.projectId.equals(projectId)) return p;
        }
        return null;
    }

    Device device(String devId) {
        if (devId == null) return null;
        for (Device d : data.devices) {
            if (String.valueOf(d.devId).equals(devId.trim())) return d;
        }
        return null;
    }

    Task task(String taskId) {
        if (taskId == null) return null;
        for (Task t : data.tasks) {
            if (t.taskId.equals(taskId.trim())) return t;
        }
        return null;
    }

    Task taskByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Task t : data.tasks) {
            if (token.equals(t.token) && t.isPlaying) return t;
        }
        return null;
    }

    /** True when regionId is "0" (the whole project) or one of the project's regions. */
    boolean hasRegion(Project p, String regionId) {
        if ("0".equals(regionId) || regionId.isEmpty()) return true;
        for (Region r : p.regions) {
            if (r.regionId.equals(regionId)) return true;
        }
        return false;
    }

    /** The region and every region under it. */
    Set<String> regionAndDescendants(Project p, String regionId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(regionId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Region r : p.regions) {
                if (ids.contains(r.parentId) && ids.add(r.regionId)) grew = true;
            }
        }
        return ids;
    }

    int priorityOfType(int taskType) {
        for (TypePriority tp : data.typePriorityList) {
            if (tp.type == taskType) return tp.priority;
        }
        // the app's own defaults (NBSTaskPriority)
        return taskType == TASK_ALARM ? 1 : taskType == TASK_ON_TIME ? 3 : 2;
    }

    private int priorityOf(Task t) {
        return t.priority > 0 ? t.priority : priorityOfType(t.taskType);
    }

    /** The playing task of the highest priority that holds the device, or null. */
    Task currentTask(Device d) {
        Task best = null;
        String id = String.valueOf(d.devId);
        for (Task t : data.tasks) {
            if (t.isPlaying && t.playingDeviceIdList.contains(id)) {
                if (best == null || priorityOf(t) < priorityOf(best)) best = t;
            }
        }
        return best;
    }

    int deviceStatus(Device d) {
        if (PAGER.equals(d.deviceCatagory)) {
            return d.online ? d.pagerStatus : PAGER_OFFLINE;
        }
        if (!d.online) return SPEAKER_OFFLINE;
        Task t = currentTask(d);
        if (t == null) return 0;
        switch (t.taskType) {
            case TASK_ON_TIME:
                return 1;
            case TASK_ALARM:
                return 4;
            default:
                return t.taskSubType == SUB_TYPE_PAGER_PLAY ? 3 : 2;
        }
    }

    // ---- JSON views the app parses ----

    /** A device as NetworkSpeakerDevice (speakers) or PagerDevice/NBSDevice (pagers) reads it. */
    JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", d.devId);
        o.addProperty("ip", d.ip);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("ethernet", d.ethernet);
        o.addProperty("deviceType", d.deviceType);
        o.addProperty("deviceModel", d.deviceModel);
        o.addProperty("firmVersion", d.firmVersion);
        o.addProperty("deviceStatus", deviceStatus(d));
        o.addProperty("regionId", d.regionId);
        o.addProperty("projectId", d.projectId);
        o.addProperty("deviceCatagory", d.deviceCatagory);
        o.addProperty("readOnly", d.readOnly);
        if (SPEAKER.equals(d.deviceCatagory)) {
            Task t = d.online ? currentTask(d) : null;
            o.addProperty("curTaskType", t == null ? 0 : t.taskType);
            o.addProperty("volume", d.volume);
            o.addProperty("monitorStatus", d.monitorStatus);
            o.addProperty("curUserId", t == null ? 0 : t.createUserId);
            o.addProperty("curUserName", t == null ? "" : t.createUserName);
            o.addProperty("curTaskName", t == null ? "" : t.taskName);
            o.addProperty("password", d.password);
            o.addProperty("deviceAudioSwitch", d.deviceAudioSwitch);
        }
        return o;
    }

    /** A task as TaskBean reads it, with the rest of its settings. */
    JsonObject taskJson(Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.taskId);
        o.addProperty("taskId", t.taskId);
        o.addProperty("taskName", t.taskName);
        o.addProperty("taskType", t.taskType);
        o.addProperty("taskSubType", t.taskSubType);
        o.addProperty("projectId", t.projectId);
        o.addProperty("createUserId", t.createUserId);
        o.addProperty("createUserName", t.createUserName);
        o.addProperty("priority", priorityOf(t));
        o.add("deviceIdList", GSON.toJsonTree(t.deviceIdList));
        o.add("playingDeviceIdList", GSON.toJsonTree(t.playingDeviceIdList));
        o.addProperty("volume", t.volume);
        o.addProperty("taskDuration", t.taskDuration);
        o.addProperty("taskStatus", t.taskStatus);
        o.addProperty("isPlaying", t.isPlaying);
        o.addProperty("createTime", t.createTime);
        o.addProperty("receivedFrames", t.receivedFrames);
        o.addProperty("receivedBytes", t.receivedBytes);
        o.addProperty("receivedSeconds", receivedSeconds(t));
        return o;
    }

    double receivedSeconds(Task t) {
        double bytesPerSecond = data.audio.inputSampleRate * (data.audio.inputSampleSizeInBits / 8.0);
        return bytesPerSecond <= 0 ? 0 : Math.round(t.receivedBytes / bytesPerSecond * 100) / 100.0;
    }

    /** Everything, for the stand-in's own inspection endpoint. */
    JsonObject snapshot() {
        JsonObject o = new JsonObject();
        o.addProperty("nbsVersion", data.nbsVersion);
        o.add("user", GSON.toJsonTree(data.user));
        JsonArray devices = new JsonArray();
        for (Device d : data.devices) {
            JsonObject dj = deviceJson(d);
            dj.addProperty("online", d.online);
            dj.addProperty("auditionCount", d.auditionCount);
            devices.add(dj);
        }
        o.add("devices", devices);
        JsonArray tasks = new JsonArray();
        for (Task t : data.tasks) tasks.add(taskJson(t));
        o.add("tasks", tasks);
        o.addProperty("auditionTotal", auditionTotal);
        return o;
    }

    // ---- filters and pages ----

    private static boolean matches(JsonObject item, JsonObject filter, boolean all) {
        if (filter == null || filter.size() == 0) return true;
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            boolean hit = sameValue(item.get(e.getKey()), e.getValue());
            if (all && !hit) return false;
            if (!all && hit) return true;
        }
        return all;
    }

    /** Compares a field with a filter value; "12" equals 12, a list filter matches any member. */
    private static boolean sameValue(JsonElement field, JsonElement wanted) {
        if (field == null || field.isJsonNull() || wanted == null || wanted.isJsonNull()) return false;
        if (wanted.isJsonArray()) {
            for (JsonElement w : wanted.getAsJsonArray()) {
                if (sameValue(field, w)) return true;
            }
            return false;
        }
        if (!field.isJsonPrimitive() || !wanted.isJsonPrimitive()) return field.equals(wanted);
        String a = field.getAsString();
        String b = wanted.getAsString();
        if (a.equals(b)) return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject page(List<JsonObject> items, int start, int limit, String listKey) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, start);
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        for (int i = from; i < to; i++) list.add(items.get(i));
        JsonObject result = new JsonObject();
        result.add(listKey, list);
        result.addProperty("total", items.size());
        return result;
    }

    // ---- session ----

    Outcome nbsVersion() {
        if (data.nbsVersion == null || data.nbsVersion.isEmpty()) {
            return Outcome.error(Codes.NBS_NOT_SUPPORTED);
        }
        return Outcome.ok(data.nbsVersion);
    }

    // ---- device management ----

    Outcome deviceList(String projectId, String category, String regionId, JsonObject filterAnd,
                       JsonObject filterOr, int start, int limit) {
        Project p = project(projectId);
        if (p == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        if (!hasRegion(p, regionId)) return Outcome.error(Codes.REGION_NOT_EXIST);
        Set<String> regions = "0".equals(regionId) || regionId.isEmpty()
                ? null : regionAndDescendants(p, regionId);
        JsonObject rest = filterAnd.deepCopy();
        rest.remove("projectId");
        rest.remove("deviceCatagory");
        rest.remove("regionId");
        List<JsonObject> items = new ArrayList<>();
        for (Device d : data.devices) {
            if (!d.projectId.equals(projectId) || !d.deviceCatagory.equals(category)) continue;
            if (regions != null && !regions.contains(d.regionId)) continue;
            JsonObject dj = deviceJson(d);
            if (matches(dj, rest, true) && matches(dj, filterOr, false)) items.add(dj);
        }
        return Outcome.ok(page(items, start, limit, "list"));
    }

    /** Device counts by state; speakers give the total as text, pagers as a number. */
    Outcome countByStatus(String projectId, String category, List<Integer> statuses) {
        if (project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        int total = 0;
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Integer s : statuses) counts.put(s, 0);
        for (Device d : data.devices) {
            if (!d.projectId.equals(projectId) || !d.deviceCatagory.equals(category)) continue;
            total++;
            int status = deviceStatus(d);
            if (counts.containsKey(status)) counts.put(status, counts.get(status) + 1);
        }
        JsonObject map = new JsonObject();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            map.addProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        JsonObject result = new JsonObject();
        if (SPEAKER.equals(category)) {
            result.addProperty("total", String.valueOf(total));
        } else {
            result.addProperty("total", total);
        }
        result.add("statusCountMap", map);
        return Outcome.ok(result);
    }

    Outcome deviceInfoByMac(String mac) {
        String wanted = normalizeMac(mac);
        if (wanted.isEmpty()) return Outcome.error(Codes.ILLEGAL_PARAMETER);
        for (Device d : data.devices) {
            if (normalizeMac(d.ethernet).equals(wanted)) {
                JsonObject o = new JsonObject();
                o.addProperty("devId", String.valueOf(d.devId));
                o.addProperty("devStringId", String.valueOf(d.devId));
                o.addProperty("deviceCatagory", d.deviceCatagory);
                o.addProperty("deviceModel", d.deviceModel);
                // the app URL-decodes this name
                o.addProperty("deviceName", urlEncode(d.deviceName));
                o.addProperty("deviceType", d.deviceType);
                o.addProperty("ethernet", d.ethernet);
                o.addProperty("firmVersion", d.firmVersion);
                o.addProperty("hardVersion", d.hardVersion);
                o.addProperty("ip", d.ip);
                o.addProperty("parentId", d.parentId);
                o.addProperty("projectId", d.projectId);
                o.addProperty("regionId", d.regionId);
                return Outcome.ok(o);
            }
        }
        return Outcome.error(Codes.DEVICE_NOT_EXIST);
    }

    private static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    private static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Per-device command: returns null when the device takes it, else its error code. */
    private interface DeviceCommand {
        String apply(Device d);
    }

    /**
     * Runs a command on each device. All taken: "0"; any refused: -82422 with failList.
     */
    private Outcome onEachDevice(Collection<String> devIds, boolean needsManage, boolean needsOnline,
                                 DeviceCommand command) {
        if (devIds.isEmpty()) return Outcome.error(Codes.ILLEGAL_PARAMETER);
        List<Failure> failures = new ArrayList<>();
        for (String id : devIds) {
            Device d = device(id);
            String code;
            if (d == null) {
                code = Codes.DEVICE_NOT_EXIST;
            } else if (needsManage && d.readOnly) {
                code = Codes.NO_PERMISSION;
            } else if (needsOnline && !d.online) {
                code = Codes.DEVICE_OFFLINE;
            } else {
                code = command.apply(d);
            }
            if (code != null) failures.add(new Failure(id, code));
        }
        if (failures.isEmpty()) return Outcome.ok(null);
        // every device failed for one reason (e.g. the one speaker asked for is busy): that reason
        boolean oneReason = failures.size() == devIds.size();
        for (Failure f : failures) oneReason &= f.error_code.equals(failures.get(0).error_code);
        return new Outcome(oneReason ? failures.get(0).error_code : Codes.PART_FAILED, null, failures);
    }

    Outcome audition(List<String> devIds) {
        return onEachDevice(devIds, false, true, d -> {
            if (deviceStatus(d) != 0) return Codes.DEVICE_OCCUPIED;
            d.auditionCount++;
            auditionTotal++;
            return null;
        });
    }

    Outcome setVolume(int volume, List<String> devIds) {
        if (volume < 0 || volume > 100) return Outcome.error(Codes.OUT_OF_RANGE);
        return onEachDevice(devIds, true, true, d -> {
            if (!SPEAKER.equals(d.deviceCatagory)) return Codes.ILLEGAL_PARAMETER;
            d.volume = volume;
            return null;
        });
    }

    /** With devices: those; without: every speaker of the project. */
    Outcome setAudioSwitch(int value, String projectId, List<String> devIds) {
        if (value != 0 && value != 1) return Outcome.error(Codes.OUT_OF_RANGE);
        List<String> targets = devIds;
        if (targets == null) {
            if (project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
            targets = new ArrayList<>();
            for (Device d : data.devices) {
                if (d.projectId.equals(projectId) && SPEAKER.equals(d.deviceCatagory)) {
                    targets.add(String.valueOf(d.devId));
                }
            }
            if (targets.isEmpty()) return Outcome.ok(null);
        }
        return onEachDevice(targets, true, true, d -> {
            if (!SPEAKER.equals(d.deviceCatagory)) return Codes.ILLEGAL_PARAMETER;
            d.deviceAudioSwitch = value;
            return null;
        });
    }

    /** Project "0" is none: the app deletes devices from their project by moving them there. */
    Outcome moveToProject(String projectId, List<String> devIds) {
        boolean none = "0".equals(projectId);
        if (!none && project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        return onEachDevice(devIds, true, false, d -> {
            if (!d.projectId.equals(none ? "" : projectId)) {
                d.projectId = none ? "" : projectId;
                d.regionId = "0";
            }
            return null;
        });
    }

    Outcome moveToRegion(String regionId, List<String> devIds) {
        boolean known = "0".equals(regionId);
        for (Project p : data.projects) known |= hasRegion(p, regionId);
        if (!known) return Outcome.error(Codes.REGION_NOT_EXIST);
        return onEachDevice(devIds, true, false, d -> {
            Project p = project(d.projectId);
            if (p == null || !hasRegion(p, regionId)) return Codes.REGION_NOT_EXIST;
            d.regionId = regionId;
            return null;
        });
    }

    Outcome rename(String devId, String name) {
        if (name == null || name.trim().isEmpty()) return Outcome.error(Codes.ILLEGAL_PARAMETER);
        Device d = device(devId);
        if (d == null) return Outcome.error(Codes.DEVICE_NOT_EXIST);
        if (d.readOnly) return Outcome.error(Codes.NO_PERMISSION);
        d.deviceName = name;
        return Outcome.ok(null);
    }

    // ---- tasks ----

    Outcome typePriorities(String projectId) {
        if (project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        JsonObject result = new JsonObject();
        result.add("typePriorityList", GSON.toJsonTree(data.typePriorityList));
        return Outcome.ok(result);
    }

    Outcome taskList(int start, int limit, JsonObject filterAnd, JsonObject filterOr, boolean currentUserOnly,
                     String listKey) {
        String projectId = filterAnd.has("projectId") ? filterAnd.get("projectId").getAsString() : null;
        if (projectId != null && project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        List<JsonObject> items = new ArrayList<>();
        // newest first
        for (int i = data.tasks.size() - 1; i >= 0; i--) {
            Task t = data.tasks.get(i);
            if (currentUserOnly && (t.taskType != TASK_REAL_TIME || t.createUserId != data.user.userId)) continue;
            JsonObject tj = taskJson(t);
            if (matches(tj, filterAnd, true) && matches(tj, filterOr, false)) items.add(tj);
        }
        return Outcome.ok(page(items, start, limit, listKey));
    }

    /**
     * Creates the user's real-time task, or answers -83301 when the user already has one of that
     * name in the project.
     */
    Outcome createRealtimeTask(String projectId, long userId, int priority, String taskName, int taskSubType,
                               List<String> devIds, int taskDuration, int volume) {
        if (project(projectId) == null) return Outcome.error(Codes.PROJECT_NOT_EXIST);
        if (volume < 0 || volume > 100) return Outcome.error(Codes.OUT_OF_RANGE);
        for (Task t : data.tasks) {
            if (t.taskType == TASK_REAL_TIME && t.projectId.equals(projectId) && t.createUserId == userId
                    && t.taskName.equals(taskName)) {
                return Outcome.error(Codes.TASK_EXISTS);
            }
        }
        Task t = new Task();
        t.taskId = String.valueOf(nextTaskId++);
        t.taskName = taskName;
        t.taskType = TASK_REAL_TIME;
        t.taskSubType = taskSubType;
        t.projectId = projectId;
        t.createUserId = userId;
        t.createUserName = userId == data.user.userId ? data.user.userName : "";
        t.priority = priority > 0 ? priority : priorityOfType(TASK_REAL_TIME);
        t.taskDuration = taskDuration;
        t.volume = volume;
        t.createTime = System.currentTimeMillis();
        t.deviceIdList.addAll(acceptDevices(t, devIds, new ArrayList<>()));
        data.tasks.add(t);
        JsonObject result = new JsonObject();
        result.addProperty("taskId", t.taskId);
        return Outcome.ok(result);
    }

    /** The devices a task may hold: those of its project that exist and are online. */
    private List<String> acceptDevices(Task t, List<String> devIds, List<Failure> failures) {
        List<String> accepted = new ArrayList<>();
        for (String id : devIds) {
            Device d = device(id);
            if (d == null || !d.projectId.equals(t.projectId) || !SPEAKER.equals(d.deviceCatagory)) {
                failures.add(new Failure(id, Codes.DEVICE_NOT_EXIST));
            } else if (!d.online) {
                failures.add(new Failure(id, Codes.DEVICE_OFFLINE));
            } else if (!accepted.contains(id)) {
                accepted.add(id);
            }
        }
        return accepted;
    }

    private Outcome checkOwnTask(Task t) {
        if (t == null) return Outcome.error(Codes.TASK_NOT_EXIST);
        if (t.createUserId != data.user.userId) return Outcome.error(Codes.NO_PERMISSION);
        return null;
    }

    /** v1: the task's devices; result.failList lists those refused. */
    Outcome updateDeviceToTask(String taskId, List<String> devIds) {
        Task t = task(taskId);
        Outcome refused = checkOwnTask(t);
        if (refused != null) return refused;
        List<Failure> failures = new ArrayList<>();
        List<String> accepted = acceptDevices(t, devIds, failures);
        t.deviceIdList.clear();
        t.deviceIdList.addAll(accepted);
        JsonObject result = new JsonObject();
        result.add("failList", GSON.toJsonTree(failures));
        result.addProperty("successNum", accepted.size());
        return Outcome.ok(result);
    }

    /** v2: the task's settings; result.addDevToTaskResult counts the devices taken and refused. */
    Outcome updateRealtimeTask(String taskId, JsonObject params, List<String> devIds) {
        Task t = task(taskId);
        Outcome refused = checkOwnTask(t);
        if (refused != null) return refused;
        if (params.has("volume")) {
            int volume = params.get("volume").getAsInt();
            if (volume < 0 || volume > 100) return Outcome.error(Codes.OUT_OF_RANGE);
            t.volume = volume;
        }
        if (params.has("taskName")) t.taskName = params.get("taskName").getAsString();
        if (params.has("taskSubType")) t.taskSubType = params.get("taskSubType").getAsInt();
        if (params.has("taskDuration")) t.taskDuration = params.get("taskDuration").getAsInt();
        if (params.has("priority")) t.priority = params.get("priority").getAsInt();
        List<Failure> failures = new ArrayList<>();
        if (devIds != null) {
            List<String> accepted = acceptDevices(t, devIds, failures);
            t.deviceIdList.clear();
            t.deviceIdList.addAll(accepted);
        }
        JsonObject add = new JsonObject();
        add.addProperty("failNum", failures.size());
        add.addProperty("successNum", t.deviceIdList.size());
        add.add("failList", GSON.toJsonTree(failures));
        JsonObject result = new JsonObject();
        result.add("addDevToTaskResult", add);
        result.addProperty("taskId", t.taskId);
        return Outcome.ok(result);
    }

    Outcome updateTaskSubType(String taskId, int subType) {
        Task t = task(taskId);
        Outcome refused = checkOwnTask(t);
        if (refused != null) return refused;
        if (subType < 1 || subType > 5) return Outcome.error(Codes.OUT_OF_RANGE);
        t.taskSubType = subType;
        JsonObject result = new JsonObject();
        result.addProperty("taskId", t.taskId);
        result.addProperty("taskSubType", t.taskSubType);
        return Outcome.ok(result);
    }

    Outcome taskStatus(String taskId) {
        Task t = task(taskId);
        if (t == null) return Outcome.error(Codes.TASK_NOT_EXIST);
        return Outcome.ok(taskJson(t));
    }

    Outcome taskVolume(String taskId, int volume) {
        Task t = task(taskId);
        Outcome refused = checkOwnTask(t);
        if (refused != null) return refused;
        if (volume < 0 || volume > 100) return Outcome.error(Codes.OUT_OF_RANGE);
        t.volume = volume;
        JsonObject result = new JsonObject();
        result.addProperty("taskId", t.taskId);
        result.addProperty("volume", t.volume);
        return Outcome.ok(result);
    }

    /**
     * Starts a task on the devices it can take: offline devices and devices held by a playing
     * task of the same or a higher priority are refused (grouped as conflicts), devices held by a
     * lower priority task are taken over. Gives the PlayRealtimeTaskResult fields.
     */
    JsonObject play(Task t, String audioHost, int audioPort) {
        int myPriority = priorityOf(t);
        List<String> canPlay = new ArrayList<>();
        List<String> offline = new ArrayList<>();
        Map<Task, List<String>> conflicts = new LinkedHashMap<>();
        for (String id : t.deviceIdList) {
            Device d = device(id);
            if (d == null || !d.online) {
                offline.add(id);
                continue;
            }
            Task holder = null;
            for (Task other : data.tasks) {
                if (other != t && other.isPlaying && other.playingDeviceIdList.contains(id)
                        && priorityOf(other) <= myPriority
                        && (holder == null || priorityOf(other) < priorityOf(holder))) {
                    holder = other;
                }
            }
            if (holder != null) {
                conflicts.computeIfAbsent(holder, k -> new ArrayList<>()).add(id);
            } else {
                canPlay.add(id);
            }
        }
        JsonArray conflictList = new JsonArray();
        JsonArray captureConflicts = new JsonArray();
        boolean byAlarm = !conflicts.isEmpty();
        boolean byRealtime = !conflicts.isEmpty();
        boolean byScheduled = !conflicts.isEmpty();
        for (Map.Entry<Task, List<String>> e : conflicts.entrySet()) {
            Task other = e.getKey();
            JsonObject c = new JsonObject();
            c.addProperty("taskConflictType", other.taskType);
            c.add("failedDeviceList", GSON.toJsonTree(e.getValue()));
            c.addProperty("conflictTaskId", other.taskId);
            c.addProperty("conflictTaskName", other.taskName);
            conflictList.add(c);
            byAlarm &= other.taskType == TASK_ALARM;
            byRealtime &= other.taskType == TASK_REAL_TIME;
            byScheduled &= other.taskType == TASK_ON_TIME;
            if (other.taskType == TASK_REAL_TIME
                    && (other.taskSubType == SUB_TYPE_MIC_PLAY || other.taskSubType == SUB_TYPE_APP_PLAY)) {
                captureConflicts.add(other.taskId);
            }
        }
        if (!offline.isEmpty()) {
            // offline devices count among the failed devices too: type 0, no task
            JsonObject c = new JsonObject();
            c.addProperty("taskConflictType", 0);
            c.add("failedDeviceList", GSON.toJsonTree(offline));
            c.addProperty("conflictTaskId", "");
            c.addProperty("conflictTaskName", "");
            conflictList.add(c);
        }
        int total = t.deviceIdList.size();
        int playResultType;
        String errorCode;
        if (canPlay.isEmpty()) {
            playResultType = PLAY_NO_SUCCESS;
            errorCode = total == 0 ? Codes.NO_DEVICE_AVAILABLE
                    : conflicts.isEmpty() ? Codes.DEVICE_OFFLINE : Codes.DEVICE_OCCUPIED;
        } else {
            playResultType = canPlay.size() == total ? PLAY_ALL_SUCCESS : PLAY_PART_SUCCESS;
            errorCode = Codes.OK;
        }
        JsonObject r = new JsonObject();
        boolean allOccupied = total > 0 && canPlay.isEmpty() && offline.isEmpty();
        r.addProperty("allDeviceOccupied", allOccupied);
        r.addProperty("allDeviceOccupiedByAlarmTask", allOccupied && byAlarm);
        r.addProperty("allDeviceOccupiedByRealtimeTask", allOccupied && byRealtime);
        r.addProperty("allDeviceOccupiedByScheduledTask", allOccupied && byScheduled);
        r.addProperty("allDeviceOffline", total > 0 && offline.size() == total);
        r.add("canPlayDeviceList", GSON.toJsonTree(canPlay));
        r.add("conflictAudioCaptureTaskList", captureConflicts);
        r.add("conflictTaskList", conflictList);
        r.addProperty("deviceNum", total);
        r.addProperty("errorCode", Integer.parseInt(errorCode));
        r.addProperty("noDevicesAvailable", total == 0);
        r.addProperty("noMaterialAvailable", false);
        r.addProperty("playSuccessDeviceNum", canPlay.size());
        r.addProperty("playResultType", playResultType);
        r.addProperty("taskId", t.taskId);
        r.addProperty("taskName", t.taskName);
        if (!canPlay.isEmpty()) {
            t.isPlaying = true;
            t.taskStatus = STATUS_RUNNING;
            t.playingDeviceIdList.clear();
            t.playingDeviceIdList.addAll(canPlay);
            t.token = UUID.randomUUID().toString().replace("-", "");
            r.add("audioServerInfo", audioServerInfo(t, audioHost, audioPort));
        }
        return r;
    }

    /** The RealTimeMicSampleBean fields: where to send the audio and in which format. */
    JsonObject audioServerInfo(Task t, String host, int port) {
        JsonObject a = new JsonObject();
        a.addProperty("audioServerIp", host);
        a.addProperty("audioServerPort", String.valueOf(port));
        a.addProperty("token", t.token);
        a.addProperty("inputSampleRate", data.audio.inputSampleRate);
        a.addProperty("inputSampleSizeInBits", data.audio.inputSampleSizeInBits);
        a.addProperty("outputSampleRate", data.audio.outputSampleRate);
        a.addProperty("outputSampleSizeInBits", data.audio.outputSampleSizeInBits);
        return a;
    }

    /** v2: plays each task; result.dataList holds one PlayRealtimeTaskResult per task. */
    Outcome playRealtimeTasks(List<String> taskIds, String audioHost, int audioPort) {
        if (taskIds.isEmpty()) return Outcome.error(Codes.ILLEGAL_PARAMETER);
        JsonArray dataList = new JsonArray();
        for (String id : taskIds) {
            Task t = task(id);
            Outcome refused = checkOwnTask(t);
            if (refused != null) {
                JsonObject r = new JsonObject();
                r.addProperty("taskId", id);
                r.addProperty("errorCode", Integer.parseInt(refused.code));
                r.addProperty("playResultType", PLAY_NO_SUCCESS);
                dataList.add(r);
                continue;
            }
            dataList.add(play(t, audioHost, audioPort));
        }
        JsonObject result = new JsonObject();
        result.add("dataList", dataList);
        return Outcome.ok(result);
    }

    /** v1: plays the task; the result is the audio server info, or the reason none can play. */
    Outcome playMicSampleTask(String taskId, String audioHost, int audioPort) {
        Task t = task(taskId);
        Outcome refused = checkOwnTask(t);
        if (refused != null) return refused;
        JsonObject r = play(t, audioHost, audioPort);
        int errorCode = r.get("errorCode").getAsInt();
        if (errorCode != 0) return Outcome.error(String.valueOf(errorCode));
        return Outcome.ok(r.get("audioServerInfo"));
    }

    /** Stops tasks; result.failedList holds a TaskExecuteFailMsg for each task not stopped. */
    Outcome stopRealtimeTasks(List<String> taskIds) {
        JsonArray failed = new JsonArray();
        for (String id : taskIds) {
            Task t = task(id);
            Outcome refused = checkOwnTask(t);
            if (refused != null) {
                JsonObject f = new JsonObject();
                f.addProperty("error_code", Integer.parseInt(refused.code));
                f.addProperty("taskId", id);
                failed.add(f);
                continue;
            }
            stop(t);
        }
        JsonObject result = new JsonObject();
        result.add("failedList", failed);
        return Outcome.ok(result);
    }

    void stop(Task t) {
        t.isPlaying = false;
        if (t.taskStatus == STATUS_RUNNING) t.taskStatus = STATUS_STOP;
        t.playingDeviceIdList.clear();
        t.token = null;
    }

    // ---- audio ----

    void audioOpened(Task t) {
        t.audioConnections++;
    }

    void audioFrame(Task t, int bytes) {
        t.receivedFrames++;
        t.receivedBytes += bytes;
    }

    /**
     * The sender closes the socket when it has sent everything: the devices stop playing, unless
     * the task has been played again since (a new token).
     */
    void audioClosed(Task t, String token) {
        if (t.isPlaying && token != null && token.equals(t.token)) stop(t);
    }

    JsonObject audioReport(Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("taskId", t.taskId);
        o.addProperty("frames", t.receivedFrames);
        o.addProperty("bytes", t.receivedBytes);
        o.addProperty("seconds", receivedSeconds(t));
        return o;
    }
}
