// Stand-in for the NBS/cloud server's HTTP API that app.device.helper.NbsNetworkManage calls
// through com.jaltatia.vms.util.network.sendPost: every request is a POST with a JSON body to
// <server>/api/<sub-function>/<version>/<method> (device-manager/getDevNumByStatus has no version),
// and every answer is {"error_code": "...", "msg": "...", "result": ..., "failList": [...]}
// (ResponseForObj / ResponseForMap). Each answer is computed by NbsState from its state and the
// request. The WebSocket /ws/audioSample?token=... (NBSAudioSender) is upgraded here for the
// token of a playing task. GET /stand-in/state shows the whole state (for tests and curl; the app
// does not call it). GET /appdown/<file> serves an app package of the folder appdown beside the
// data file (the newest release's url in the SDK's data names it; DownloadService fetches it).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class NbsApi extends Dispatcher {

    private static final Logger LOG = Logger.getLogger("stubs.server");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final NbsState state;
    private final String audioHost;
    private final Path packages;
    private int audioPort;

    NbsApi(NbsState state, String audioHost, Path packages) {
        this.state = state;
        this.audioHost = audioHost;
        this.packages = packages;
    }

    void setAudioPort(int port) {
        this.audioPort = port;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = request.getMethod();
        if ("GET".equals(method) && "/ws/audioSample".equals(path)) {
            return audioSocket(url.queryParameter("token"));
        }
        if ("GET".equals(method) && "/stand-in/state".equals(path)) {
            synchronized (state) {
                return json(state.snapshot());
            }
        }
        if ("GET".equals(method) && path.startsWith("/appdown/")) {
            return appPackage(path.substring("/appdown/".length()));
        }
        if (!path.startsWith("/api/")) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject body = parseBody(request.getBody().readUtf8());
        NbsState.Outcome outcome;
        synchronized (state) {
            if (!"POST".equals(method) || body == null) {
                outcome = NbsState.Outcome.error(body == null ? Codes.ILLEGAL_PARAMETER : Codes.METHOD_UNDEFINED);
            } else {
                try {
                    outcome = call(path, body);
                } catch (RuntimeException e) {
                    // a missing key or a value of the wrong kind
                    outcome = NbsState.Outcome.error(Codes.ILLEGAL_PARAMETER);
                }
            }
        }
        LOG.info(method + " " + path + " -> " + outcome.code);
        return json(envelope(outcome));
    }

    private NbsState.Outcome call(String path, JsonObject b) {
        switch (path) {
            // ---- session ----
            case "/api/nbs/v1/getNbsVersion":
                return state.nbsVersion();

            // ---- devices: audition, volume, audio switch ----
            case "/api/nbs/v1/auditionStart":
                return state.audition(ids(b, "deviceIdList"));
            case "/api/nbs/v1/volumeConfig":
                return state.setVolume(integer(b, "volume"), ids(b, "devIdList"));
            case "/api/nbs/v1/audioSwitchConfig": {
                String projectId = text(b, "projectId");
                // the app sends the list only with projectId 0; without it the whole project
                List<String> devIds = b.has("devIdList") ? ids(b, "devIdList") : null;
                return state.setAudioSwitch(integer(b, "deviceAudioSwitch"), projectId, devIds);
            }

            // ---- device manager ----
            case "/api/device-manager/v1/getDeviceList": {
                JsonObject filterAnd = object(b, "filterAnd");
                JsonObject filterOr = object(b, "filterOr");
                String regionId = filterAnd.has("regionId") ? text(filterAnd, "regionId") : "0";
                return state.deviceList(text(filterAnd, "projectId"), text(filterAnd, "deviceCatagory"), regionId,
                        filterAnd, filterOr, integer(b, "start"), integer(b, "limit"));
            }
            case "/api/device-manager/getDevNumByStatus":
                return state.countByStatus(text(b, "projectId"), NbsState.SPEAKER, integers(b, "speakerStatusList"));
            case "/api/nbs/v1/getPagerNumByStatus":
                return state.countByStatus(text(b, "projectId"), NbsState.PAGER, integers(b, "pagerStatusList"));
            case "/api/device-manager/v1/moveDeviceListToProject":
                return state.moveToProject(text(b, "projectId"), ids(b, "devIdList"));
            case "/api/device-manager/v1/moveDeviceListToRegion":
                return state.moveToRegion(text(b, "regionId"), ids(b, "devIdList"));
            case "/api/device-manager/v1/getDeviceInfoByMac":
                return state.deviceInfoByMac(text(b, "macAddress"));
            case "/api/remote-config/v1/modifyDeviceName":
                return state.rename(text(b, "devId"), text(b, "deviceName"));

            // ---- tasks ----
            case "/api/nbs/v1/getTaskPriority":
                return state.typePriorities(text(b, "projectId"));
            case "/api/nbs/v1/getTask":
                return state.taskList(integer(b, "start"), integer(b, "limit"), object(b, "filterAnd"),
                        object(b, "filterOr"), false, "list");
            case "/api/nbs/v1/getRealtimeTaskByCurrentUser":
                return state.taskList(integer(b, "start"), integer(b, "limit"), object(b, "filterAnd"),
                        object(b, "filterOr"), true, "dataList");
            case "/api/nbs/v1/createRealTimeTask":
                // v1: projectId, priority, userId
                return state.createRealtimeTask(text(b, "projectId"), longOr(b, "userId", state.data.user.userId),
                        intOr(b, "priority", 0), NbsState.DEFAULT_TASK_NAME, NbsState.SUB_TYPE_APP_PLAY,
                        new ArrayList<>(), -1, 50);
            case "/api/nbs/v2/createRealtimeTask":
                return state.createRealtimeTask(text(b, "projectId"), state.data.user.userId,
                        intOr(b, "priority", 0),
                        b.has("taskName") ? text(b, "taskName") : NbsState.DEFAULT_TASK_NAME,
                        intOr(b, "taskSubType", NbsState.SUB_TYPE_APP_PLAY),
                        b.has("deviceIdList") ? ids(b, "deviceIdList") : new ArrayList<>(),
                        intOr(b, "taskDuration", -1), intOr(b, "volume", 50));
            case "/api/nbs/v1/updateDeviceToTask":
                return state.updateDeviceToTask(text(b, "taskId"), ids(b, "deviceIdList"));
            case "/api/nbs/v1/updateRealtimeTask":
                return state.updateRealtimeTask(text(b, "taskId"), b,
                        b.has("deviceIdList") ? ids(b, "deviceIdList") : null);
            case "/api/nbs/v1/updateTaskSubType":
                return state.updateTaskSubType(text(b, "taskId"), integer(b, "taskSubType"));
            case "/api/nbs/v1/getTaskStatus":
                return state.taskStatus(text(b, "taskId"));
            case "/api/nbs/v1/updateVolume":
                return state.taskVolume(text(b, "taskId"), integer(b, "volume"));
            case "/api/nbs/v1/playRealTimeMicSampleTask":
                return state.playMicSampleTask(text(b, "taskId"), audioHost, audioPort);
            case "/api/nbs/v1/playRealtimeTasks":
                return state.playRealtimeTasks(ids(b, "taskIdList"), audioHost, audioPort);
            case "/api/nbs/v1/stopRealtimeTasks":
                return state.stopRealtimeTasks(ids(b, "taskIdList"));
            default:
                return NbsState.Outcome.error(Codes.METHOD_UNDEFINED);
        }
    }

    private MockResponse audioSocket(String token) {
        NbsState.Task task;
        synchronized (state) {
            task = state.taskByToken(token);
        }
        if (task == null) {
            LOG.info("GET /ws/audioSample -> 403 (no playing task for this token)");
            return new MockResponse().setResponseCode(403);
        }
        LOG.info("GET /ws/audioSample -> upgrade for task " + task.taskId);
        return new MockResponse().withWebSocketUpgrade(new AudioSampleSocket(state, task));
    }

    /** The package file of that name, or 404 when the folder holds none. */
    private MockResponse appPackage(String name) {
        Path file = packages.resolve(name).normalize();
        if (name.isEmpty() || !packages.equals(file.getParent()) || !Files.isRegularFile(file)) {
            LOG.info("GET /appdown/" + name + " -> 404");
            return new MockResponse().setResponseCode(404);
        }
        try {
            LOG.info("GET /appdown/" + name + " -> 200");
            return new MockResponse()
                    .setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(Files.readAllBytes(file)));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    // ---- request and answer helpers ----

    /** The body as an object; the app sends getNbsVersion's "{}" as a JSON string. */
    private static JsonObject parseBody(String text) {
        try {
            JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) throw new IllegalArgumentException(key);
        return e.getAsString();
    }

    private static int integer(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) throw new IllegalArgumentException(key);
        return Integer.parseInt(e.getAsString());
    }

    private static int intOr(JsonObject b, String key, int fallback) {
        return b.has(key) && !b.get(key).isJsonNull() ? integer(b, key) : fallback;
    }

    private static long longOr(JsonObject b, String key, long fallback) {
        return b.has(key) && !b.get(key).isJsonNull() ? Long.parseLong(b.get(key).getAsString()) : fallback;
    }

    private static JsonObject object(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A list of ids, whether sent as numbers (List<Long>) or as strings. */
    private static List<String> ids(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || !e.isJsonArray()) throw new IllegalArgumentException(key);
        List<String> ids = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) ids.add(item.getAsString());
        return ids;
    }

    private static List<Integer> integers(JsonObject b, String key) {
        List<Integer> values = new ArrayList<>();
        for (String s : ids(b, key)) values.add(Integer.parseInt(s));
        return values;
    }

    private static JsonObject envelope(NbsState.Outcome outcome) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", outcome.code);
        o.addProperty("msg", Codes.message(outcome.code));
        o.add("result", outcome.result == null ? null : GSON.toJsonTree(outcome.result));
        if (outcome.failList != null) {
            JsonArray fails = new JsonArray();
            for (NbsState.Failure f : outcome.failList) fails.add(GSON.toJsonTree(f));
            o.add("failList", fails);
        }
        return o;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }
}
