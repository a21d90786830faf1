// Stand-in for the alarm message store of the maker's native SDK: the alarm messages the server
// holds for the signed-in account (from stubs/native/sdk-state.json), read and unread marks,
// deletion, the account's alert subscriptions per device and per project (by device class, from
// the alert types the server offers), and the service messages. Pulling
// starts with VMSAlertMessageContext.start and reports through broadcast events 2 (messages read
// from the store) and 4 (a pull finished), which the screens turn into onMessagesLoaded. The names
// of NBS devices (speakers, pagers) that raised messages come from the server's device list.
package stubs.nativesdk;

import android.util.Log;

import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.bean.DeviceAlertMessageBean;
import com.jaltatia.vms.bean.DeviceMessageInfoBean;
import com.jaltatia.vms.bean.DeviceMessagePBInfoBean;
import com.jaltatia.vms.bean.DeviceSubsInfoBean;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.ProjectSubscriptionInfo;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.ServiceMessage;
import com.jaltatia.vms.bean.SubscriptionType;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AlertState {

    /** Broadcast codes BaseActivity handles: 2 messages read from the store, 4 a pull done. */
    static final int BROADCAST_MESSAGES_LOADED = 2;
    static final int BROADCAST_MESSAGES_PULLED = 4;

    /**
     * The public cloud's codes of an alarm title, {alert type, alarm type}: type 1 detections
     * (2 motion, 3 tampering, 4 line crossing, 5 intrusion, 17 face, 19 video loss, 21 person),
     * type 2 device states (3 disk missing, 4 disk full, 5 offline, 7 disk error). Other titles
     * come as {-1, -1}, an event of no known type.
     */
    private static final Map<String, int[]> PB_TYPES = new LinkedHashMap<>();

    static {
        PB_TYPES.put("移动侦测报警", new int[]{1, 2});
        PB_TYPES.put("视频遮挡报警", new int[]{1, 3});
        PB_TYPES.put("越界侦测报警", new int[]{1, 4});
        PB_TYPES.put("区域入侵报警", new int[]{1, 5});
        PB_TYPES.put("人脸侦测报警", new int[]{1, 17});
        PB_TYPES.put("视频丢失报警", new int[]{1, 19});
        PB_TYPES.put("人形检测报警", new int[]{1, 21});
        PB_TYPES.put("NVR硬盘缺失报警", new int[]{2, 3});
        PB_TYPES.put("NVR硬盘满报警", new int[]{2, 4});
        PB_TYPES.put("设备掉线报警", new int[]{2, 5});
        PB_TYPES.put("NVR硬盘异常报警", new int[]{2, 7});
    }

    private final NativeSdk sdk;
    boolean started;
    /** Names of NBS devices, fetched from the server. */
    private final Map<String, String> nbsNames = new ConcurrentHashMap<>();
    /** Alert type signs subscribed for a whole project, by device class ("ipc", "nvr", "network"). */
    final Map<String, Map<String, List<String>>> projectSubscriptions = new LinkedHashMap<>();

    /** The project whose subscription info the last reqToGetProjectSubscriptionInfo asked for. */
    String subscriptionProject;

    AlertState(NativeSdk sdk) {
        this.sdk = sdk;
        for (SdkData.Project p : sdk.data.projects) {
            if (!p.subscriptions.isEmpty()) projectSubscriptions.put(p.id, p.subscriptions);
        }
    }

    // ------------------------------------------------------------------ pulling

    int start() {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        started = true;
        sdk.broadcast(BROADCAST_MESSAGES_LOADED, (int) unreadCount(null), 0L, null);
        refreshNbsNames(BROADCAST_MESSAGES_LOADED);
        return 0;
    }

    void stop() {
        started = false;
    }

    /** A pull of the messages: answered, then reported by broadcast 4. */
    int pull(String projectId) {
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        int id = sdk.requestOk();
        sdk.broadcast(BROADCAST_MESSAGES_PULLED, (int) unreadCount(projectId), 0L, null);
        refreshNbsNames(BROADCAST_MESSAGES_PULLED);
        return id;
    }

    /** Asks the server for the names of the NBS devices that raised messages, off the main thread. */
    private void refreshNbsNames(int reportWith) {
        final List<String> projects = new ArrayList<>();
        for (SdkData.Message m : sdk.data.messages) {
            if (isNbs(m) && !projects.contains(m.projectId)) projects.add(m.projectId);
        }
        if (projects.isEmpty()) return;
        sdk.background("nbs-names", () -> {
            boolean changed = false;
            for (String project : projects) {
                for (String category : new String[]{"networkSpeaker", "pager"}) {
                    try {
                        Map<String, String> names = NbsServer.deviceNames(sdk, project, category);
                        for (Map.Entry<String, String> e : names.entrySet()) {
                            changed |= !e.getValue().equals(nbsNames.put(e.getKey(), e.getValue()));
                        }
                    } catch (IOException e) {
                        Log.w(NativeSdk.TAG, "NBS device names of project " + project + ": " + e.getMessage());
                    }
                }
            }
            if (changed) sdk.broadcast(reportWith, (int) unreadCount(null), 0L, null);
        });
    }

    static boolean isNbs(SdkData.Message m) {
        return "networkSpeaker".equals(m.sourceType) || "Pager".equals(m.sourceType);
    }

    // ------------------------------------------------------------------ queries

    /** Messages of the visible projects (of projectId only, unless it is null or empty). */
    List<SdkData.Message> messages(String projectId) {
        List<SdkData.Message> list = new ArrayList<>();
        if (!sdk.isLoggedIn()) return list;
        List<String> projects = new ArrayList<>();
        for (SdkData.Project p : sdk.visibleProjects()) projects.add(p.id);
        for (SdkData.Message m : sdk.data.messages) {
            if (!projects.contains(m.projectId)) continue;
            if (projectId != null && !projectId.isEmpty() && !projectId.equals(m.projectId)) continue;
            list.add(m);
        }
        list.sort(Comparator.comparingLong((SdkData.Message m) -> m.time).reversed());
        return list;
    }

    List<SdkData.Message> messagesOfDevice(String projectId, String deviceId) {
        List<SdkData.Message> list = new ArrayList<>();
        for (SdkData.Message m : messages(projectId)) {
            if (m.deviceId.equals(deviceId)) list.add(m);
        }
        return list;
    }

    long unreadCount(String projectId) {
        long n = 0;
        for (SdkData.Message m : messages(projectId)) {
            if (!m.read) n++;
        }
        return n;
    }

    SdkData.Message find(long id) {
        for (SdkData.Message m : sdk.data.messages) {
            if (m.id == id) return m;
        }
        return null;
    }

    String deviceName(SdkData.Message m) {
        String name = sdk.deviceName(m.deviceId);
        if (!name.isEmpty()) return name;
        String nbs = nbsNames.get(m.deviceId);
        return nbs != null ? nbs : m.deviceId;
    }

    AlertMessageBean bean(SdkData.Message m) {
        return new AlertMessageBean(m.id, m.time, m.screenshot, m.read, m.video, m.projectId, m.deviceId,
                deviceName(m), m.alarmName, m.sourceType, m.systemType, m.sourceType, m.iconId,
                m.customContent == null ? "" : m.customContent);
    }

    ArrayList<AlertMessageBean> beans(Collection<SdkData.Message> messages) {
        ArrayList<AlertMessageBean> list = new ArrayList<>();
        for (SdkData.Message m : messages) list.add(bean(m));
        return list;
    }

    /** A message as the public cloud sends it (PB): its type codes instead of its title. */
    AlertMessagePBBean pbBean(SdkData.Message m) {
        int[] type = PB_TYPES.getOrDefault(m.alarmName, new int[]{-1, -1});
        return new AlertMessagePBBean(m.id, m.time, m.time / 1000, m.screenshot, m.read, m.video, type[0], type[1],
                m.projectId, m.deviceId, deviceName(m), m.sourceType, "");
    }

    ArrayList<AlertMessagePBBean> pbBeans(Collection<SdkData.Message> messages) {
        ArrayList<AlertMessagePBBean> list = new ArrayList<>();
        for (SdkData.Message m : messages) list.add(pbBean(m));
        return list;
    }

    /** Messages grouped by device, the device with the newest message first. */
    Map<String, List<SdkData.Message>> byDevice(String projectId) {
        Map<String, List<SdkData.Message>> map = new LinkedHashMap<>();
        for (SdkData.Message m : messages(projectId)) {
            map.computeIfAbsent(m.deviceId, k -> new ArrayList<>()).add(m);
        }
        return map;
    }

    ArrayList<DeviceAlertMessageBean> deviceAlertMessages(String projectId) {
        ArrayList<DeviceAlertMessageBean> list = new ArrayList<>();
        for (Map.Entry<String, List<SdkData.Message>> e : byDevice(projectId).entrySet()) {
            list.add(new DeviceAlertMessageBean(e.getKey(), beans(e.getValue())));
        }
        return list;
    }

    ArrayList<DeviceMessageInfoBean> deviceMessageInfos(String projectId) {
        ArrayList<DeviceMessageInfoBean> list = new ArrayList<>();
        for (Map.Entry<String, List<SdkData.Message>> e : byDevice(projectId).entrySet()) {
            list.add(new DeviceMessageInfoBean(e.getKey(), unread(e.getValue()), bean(e.getValue().get(0))));
        }
        return list;
    }

    ArrayList<DeviceMessagePBInfoBean> deviceMessagePBInfos(String projectId) {
        ArrayList<DeviceMessagePBInfoBean> list = new ArrayList<>();
        for (Map.Entry<String, List<SdkData.Message>> e : byDevice(projectId).entrySet()) {
            list.add(new DeviceMessagePBInfoBean(e.getKey(), unread(e.getValue()), pbBean(e.getValue().get(0))));
        }
        return list;
    }

    private static long unread(List<SdkData.Message> messages) {
        long unread = 0;
        for (SdkData.Message m : messages) {
            if (!m.read) unread++;
        }
        return unread;
    }

    List<SdkData.Message> unreadFirst(String projectId, String deviceId) {
        List<SdkData.Message> unread = new ArrayList<>();
        List<SdkData.Message> read = new ArrayList<>();
        for (SdkData.Message m : messagesOfDevice(projectId, deviceId)) {
            (m.read ? read : unread).add(m);
        }
        unread.addAll(read);
        return unread;
    }

    List<SdkData.Message> unreadFrom(long fromTime) {
        List<SdkData.Message> list = new ArrayList<>();
        for (SdkData.Message m : messages(null)) {
            if (!m.read && m.time >= fromTime) list.add(m);
        }
        return list;
    }

    // ------------------------------------------------------------------ changes

    int markRead(String projectId, String deviceId, List<Long> ids, boolean read) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        for (SdkData.Message m : messages(projectId)) {
            if ((deviceId == null || deviceId.isEmpty() || m.deviceId.equals(deviceId))
                    && (ids == null || ids.contains(m.id))) {
                m.read = read;
            }
        }
        return 0;
    }

    int markDevicesRead(String projectId, List<String> deviceIds) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        for (SdkData.Message m : messages(projectId)) {
            if (deviceIds != null && deviceIds.contains(m.deviceId)) m.read = true;
        }
        return 0;
    }

    int delete(String projectId, String deviceId, List<Long> ids) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        for (SdkData.Message m : messages(projectId)) {
            if ((deviceId == null || deviceId.isEmpty() || m.deviceId.equals(deviceId))
                    && (ids == null || ids.contains(m.id))) {
                sdk.data.messages.remove(m);
            }
        }
        return 0;
    }

    int deleteDevices(String projectId, List<String> deviceIds) {
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        for (SdkData.Message m : messages(projectId)) {
            if (deviceIds != null && deviceIds.contains(m.deviceId)) sdk.data.messages.remove(m);
        }
        return 0;
    }

    // ------------------------------------------------------------------ subscriptions

    /** The devices (IPCs and NVRs) of the visible projects that can push messages. */
    List<SdkData.Device> subscribableDevices(String projectId) {
        List<SdkData.Device> list = new ArrayList<>();
        for (SdkData.Device d : sdk.data.devices) {
            if (!sdk.isVisible(d)) continue;
            if (projectId != null && !projectId.isEmpty() && !projectId.equals(d.projectId)) continue;
            list.add(d);
        }
        return list;
    }

    ArrayList<DeviceSubsInfoBean> subscriptionInfos() {
        ArrayList<DeviceSubsInfoBean> list = new ArrayList<>();
        for (SdkData.Device d : subscribableDevices(null)) {
            list.add(new DeviceSubsInfoBean(d.projectId, d.id, d.name, !d.subscribedTypes.isEmpty()));
        }
        return list;
    }

    ArrayList<DeviceSubscibeMessageBean> subscriptionsOfProject(String projectId) {
        ArrayList<DeviceSubscibeMessageBean> list = new ArrayList<>();
        for (SdkData.Device d : subscribableDevices(projectId)) {
            list.add(new DeviceSubscibeMessageBean(d.projectId, d.id, d.name, !d.subscribedTypes.isEmpty()));
        }
        return list;
    }

    /**
     * The types the server offers for the project's devices, class by class (ipc, nvr, network),
     * each marked subscribed when the project's batch subscription holds it. The beans' own
     * constructors are package-private: built by reflection, as JNI does.
     */
    ProjectSubscriptionInfo projectSubscriptionInfo(String projectId) {
        Map<String, List<String>> subscribed = projectSubscriptions.get(projectId);
        ArrayList<ArrayList<SubscriptionType>> lists = new ArrayList<>();
        try {
            Constructor<SubscriptionType> type = SubscriptionType.class.getDeclaredConstructor(String.class, int.class);
            type.setAccessible(true);
            for (String deviceClass : new String[]{"ipc", "nvr", "network"}) {
                List<String> offered = sdk.data.subscriptionTypes.get(deviceClass);
                List<String> on = subscribed == null ? null : subscribed.get(deviceClass);
                ArrayList<SubscriptionType> list = new ArrayList<>();
                if (offered != null) {
                    for (String sign : offered) list.add(type.newInstance(sign, on != null && on.contains(sign) ? 1 : 0));
                }
                lists.add(list);
            }
            Constructor<ProjectSubscriptionInfo> info = ProjectSubscriptionInfo.class.getDeclaredConstructor(
                    ArrayList.class, ArrayList.class, ArrayList.class);
            info.setAccessible(true);
            return info.newInstance(lists.get(0), lists.get(1), lists.get(2));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build ProjectSubscriptionInfo", e);
        }
    }

    // ------------------------------------------------------------------ service and push messages

    ArrayList<ServiceMessage> serviceMessages() {
        ArrayList<ServiceMessage> list = new ArrayList<>();
        if (!sdk.isLoggedIn()) return list;
        List<SdkData.ServiceMsg> sorted = new ArrayList<>(sdk.data.serviceMessages);
        sorted.sort(Comparator.comparingLong((SdkData.ServiceMsg s) -> s.time).reversed());
        for (SdkData.ServiceMsg s : sorted) {
            list.add(new ServiceMessage(s.id, s.time, s.read, s.projectId, s.title, s.content, s.msgType, s.subType, s.costId));
        }
        return list;
    }

    /** The push notice of an alarm message (push id = message id). */
    PushMsgBean push(long id) {
        SdkData.Message m = find(id);
        if (m == null) return null;
        PushMsgBean b = new PushMsgBean((int) m.id, m.time, m.alarmName, deviceName(m) + " " + m.alarmName, "alarm",
                m.id, m.time, m.projectId, m.time, 0, 0, m.projectId, m.deviceId, m.sourceType, deviceName(m),
                0, "", "", 0);
        b.setIconId(m.iconId);
        return b;
    }
}
