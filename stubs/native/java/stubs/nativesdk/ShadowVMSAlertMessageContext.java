// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSAlertMessageContext,
// which the maker's SDK library implements: pulling the account's alarm messages from the server,
// counts, per-device lists, read/unread marks, deletion, the account's alert subscriptions (per
// device and per project) and the service messages (see AlertState). The public cloud's lists
// (PB) carry the same messages with their type codes; cost details are not served: the stand-in
// server holds none.
package stubs.nativesdk;

import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.bean.DeviceAlertMessageBean;
import com.jaltatia.vms.bean.DeviceMessageInfoBean;
import com.jaltatia.vms.bean.DeviceMessagePBInfoBean;
import com.jaltatia.vms.bean.DeviceSubsInfoBean;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.ProjectSubscriptionInfo;
import com.jaltatia.vms.bean.ServiceMessage;
import com.jaltatia.vms.core.VMSAlertMessageContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(VMSAlertMessageContext.class)
public class ShadowVMSAlertMessageContext {

    private static AlertState alerts(long p) {
        return NativeSdk.of(p).alerts;
    }

    // ------------------------------------------------------------------ pulling

    /** Starts pulling the account's messages; broadcast 2 follows. 0, or -201201 when signed out. */
    @Implementation
    protected int startNative(long p) {
        return alerts(p).start();
    }

    @Implementation
    protected boolean isStartedNative(long p) {
        return alerts(p).started;
    }

    @Implementation
    protected int stopNative(long p) {
        alerts(p).stop();
        return 0;
    }

    /** Follows another project: its messages are pulled (broadcast 4). 0, or -201201. */
    @Implementation
    protected int changeProjectToNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        sdk.alerts.pull(projectId);
        return 0;
    }

    @Implementation
    protected int pullDownToRefreshAllMessagesNative(long p) {
        return alerts(p).pull(null);
    }

    @Implementation
    protected int pullDownToRefreshMessagesForDeviceNative(long p, String projectId, String deviceId) {
        return alerts(p).pull(projectId);
    }

    // ------------------------------------------------------------------ counts and lists

    @Implementation
    protected long getTotalUnreadMsgCountNative(long p) {
        return alerts(p).unreadCount(null);
    }

    @Implementation
    protected long getUnreadMsgCountOfProjectNative(long p, String projectId) {
        return alerts(p).unreadCount(projectId == null ? "" : projectId);
    }

    @Implementation
    protected ArrayList<DeviceAlertMessageBean> getMessagesForProjectNative(long p, String projectId) {
        return alerts(p).deviceAlertMessages(projectId);
    }

    /** One entry per device: its unread count and newest message, newest first. */
    @Implementation
    protected ArrayList<DeviceMessageInfoBean> getListOfDeviceMessageInfoForProjectNative(long p, String projectId) {
        return alerts(p).deviceMessageInfos(projectId);
    }

    @Implementation
    protected ArrayList<DeviceMessagePBInfoBean> getListOfDeviceMessagePBInfoForProjectNative(long p, String projectId) {
        return alerts(p).deviceMessagePBInfos(projectId);
    }

    @Implementation
    protected AlertMessageBean getTheMessageByIdNative(long p, long msgId) {
        AlertState a = alerts(p);
        SdkData.Message m = a.find(msgId);
        return m == null ? null : a.bean(m);
    }

    /** Null when the device has no messages (the device's list screen then shows its no-message view). */
    @Implementation
    protected ArrayList<AlertMessageBean> getMessagesForDeviceTimeDescendingNative(long p, String projectId, String deviceId) {
        AlertState a = alerts(p);
        List<SdkData.Message> messages = a.messagesOfDevice(projectId, deviceId);
        return messages.isEmpty() ? null : a.beans(messages);
    }

    @Implementation
    protected ArrayList<AlertMessageBean> getMessagesForDeviceOrderByUnreadReadNative(long p, String projectId, String deviceId) {
        AlertState a = alerts(p);
        return a.beans(a.unreadFirst(projectId, deviceId));
    }

    /** Null when the device has no messages, as getMessagesForDeviceTimeDescending. */
    @Implementation
    protected ArrayList<AlertMessagePBBean> getPBMessagesForDeviceTimeDescendingNative(long p, String projectId, String deviceId) {
        AlertState a = alerts(p);
        List<SdkData.Message> messages = a.messagesOfDevice(projectId, deviceId);
        return messages.isEmpty() ? null : a.pbBeans(messages);
    }

    @Implementation
    protected ArrayList<AlertMessagePBBean> getPBMessagesForDeviceOrderByUnreadReadNative(long p, String projectId, String deviceId) {
        AlertState a = alerts(p);
        return a.pbBeans(a.unreadFirst(projectId, deviceId));
    }

    /** Unread messages at or after fromTime (ms), newest first. */
    @Implementation
    protected ArrayList<AlertMessageBean> getUnreadMessagesFromTimeNative(long p, long fromTime) {
        AlertState a = alerts(p);
        return a.beans(a.unreadFrom(fromTime));
    }

    @Implementation
    protected ArrayList<AlertMessagePBBean> getUnreadPBMessagesFromTimeNative(long p, long fromTime) {
        AlertState a = alerts(p);
        return a.pbBeans(a.unreadFrom(fromTime));
    }

    // ------------------------------------------------------------------ read marks and deletion

    @Implementation
    protected int reqSetMessageReadForMessagesNative(long p, String projectId, String deviceId, ArrayList<Long> msgIds) {
        return NativeSdk.of(p).requestResult(alerts(p).markRead(projectId, deviceId, msgIds, true));
    }

    @Implementation
    protected int reqSetMessageReadForDevicesNative(long p, String projectId, ArrayList<String> deviceIds) {
        return NativeSdk.of(p).requestResult(alerts(p).markDevicesRead(projectId, deviceIds));
    }

    @Implementation
    protected int markAsUnreadForMessagesNative(long p, String projectId, ArrayList<Long> msgIds) {
        return NativeSdk.of(p).requestResult(alerts(p).markRead(projectId, null, msgIds, false));
    }

    /** The device may come as "id+source type" (the message detail screen sends it so). */
    @Implementation
    protected int requireDeleteMessagesByIdNative(long p, String projectId, String deviceId, ArrayList<Long> msgIds) {
        String device = deviceId == null ? null : deviceId.split("\\+", 2)[0];
        return NativeSdk.of(p).requestResult(alerts(p).delete(projectId, device, msgIds));
    }

    @Implementation
    protected int requireDeleteMessagesForDevicesNative(long p, String projectId, ArrayList<String> deviceIds) {
        return NativeSdk.of(p).requestResult(alerts(p).deleteDevices(projectId, deviceIds));
    }

    // ------------------------------------------------------------------ subscriptions

    @Implementation
    protected int requireToGetAllDeviceSubscriptionInfoNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.isLoggedIn() ? 0 : NativeSdk.ERR_NOT_LOGGED_IN);
    }

    @Implementation
    protected ArrayList<DeviceSubsInfoBean> getAllDeviceSubscriptionInfoNative(long p) {
        return alerts(p).subscriptionInfos();
    }

    @Implementation
    protected ArrayList<DeviceSubscibeMessageBean> getDeviceSubscriptionInfoForProjectNative(long p, String projectId) {
        return alerts(p).subscriptionsOfProject(projectId);
    }

    @Implementation
    protected int reqToGetSubsInfoForSpecDeviceNative(long p, String projectId, String deviceId) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.findDevice(deviceId);
        return sdk.requestResult(d != null && sdk.isVisible(d) ? 0 : NativeSdk.ERR_NO_DEVICE);
    }

    /** The alert types subscribed for a device. */
    @Implementation
    protected int[] getSubscribedTypeForDeviceNative(long p, String projectId, String deviceId) {
        SdkData.Device d = NativeSdk.of(p).findDevice(deviceId);
        if (d == null) return new int[0];
        int[] types = new int[d.subscribedTypes.size()];
        for (int i = 0; i < types.length; i++) types[i] = d.subscribedTypes.get(i);
        return types;
    }

    @Implementation
    protected int reqToSubsAlertMsgIndividuallyNative(long p, String projectId, String deviceId, int[] types) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.findDevice(deviceId);
        if (d == null || !sdk.isVisible(d)) return sdk.requestResult(NativeSdk.ERR_NO_DEVICE);
        d.subscribedTypes.clear();
        if (types != null) {
            for (int t : types) d.subscribedTypes.add(t);
        }
        return sdk.requestOk();
    }

    @Implementation
    protected int reqToDelSubsIndividuallyNative(long p, String projectId, String deviceId) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Device d = sdk.findDevice(deviceId);
        if (d == null || !sdk.isVisible(d)) return sdk.requestResult(NativeSdk.ERR_NO_DEVICE);
        d.subscribedTypes.clear();
        return sdk.requestOk();
    }

    /** Subscribes a project's devices by class: the type signs for IPCs, NVRs and network devices. */
    @Implementation
    protected int reqToSubsAlertMsgInBatchNative(long p, String projectId, String[] ipcTypes, String[] nvrTypes,
                                                 String[] networkTypes) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (sdk.findProject(projectId) == null) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT);
        Map<String, List<String>> byClass = new LinkedHashMap<>();
        byClass.put("ipc", ipcTypes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ipcTypes)));
        byClass.put("nvr", nvrTypes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(nvrTypes)));
        byClass.put("network", networkTypes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(networkTypes)));
        sdk.alerts.projectSubscriptions.put(projectId, byClass);
        return sdk.requestOk();
    }

    /** Asks for a project's batch subscription (read by getProjectSubscriptionInfo). */
    @Implementation
    protected int reqToGetProjectSubscriptionInfoNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (sdk.findProject(projectId) == null) return sdk.requestResult(NativeSdk.ERR_NO_PROJECT);
        sdk.alerts.subscriptionProject = projectId;
        return sdk.requestOk();
    }

    /** The subscription of the project last asked for; null before any request. */
    @Implementation
    protected ProjectSubscriptionInfo getProjectSubscriptionInfoNative(long p) {
        AlertState a = alerts(p);
        return a.subscriptionProject == null ? null : a.projectSubscriptionInfo(a.subscriptionProject);
    }

    @Implementation
    protected int reqToDelSubsInBatchNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        sdk.alerts.projectSubscriptions.remove(projectId);
        for (SdkData.Device d : sdk.alerts.subscribableDevices(projectId)) d.subscribedTypes.clear();
        return sdk.requestOk();
    }

    // ------------------------------------------------------------------ service messages

    @Implementation
    protected int reqServiceMessageNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.isLoggedIn() ? 0 : NativeSdk.ERR_NOT_LOGGED_IN);
    }

    @Implementation
    protected ArrayList<ServiceMessage> getServiceMessageNative(long p) {
        return alerts(p).serviceMessages();
    }

    @Implementation
    protected int reqSetServiceMessageReadNative(long p, long[] ids) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        for (SdkData.ServiceMsg s : sdk.data.serviceMessages) {
            if (ids != null) {
                for (long id : ids) {
                    if (s.id == id) s.read = true;
                }
            }
        }
        return sdk.requestOk();
    }

    @Implementation
    protected int reqDeleteServiceMessageNative(long p, long[] ids) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (ids != null) {
            for (long id : ids) sdk.data.serviceMessages.removeIf(s -> s.id == id);
        }
        return sdk.requestOk();
    }
}
