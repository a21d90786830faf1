/*
 * Wraps a native alert-message context for Java callers. The constructor stores a native handle,
 * and each public method passes that handle and its own arguments, unchanged, to one private
 * native method; the native result comes straight back. The calls cover starting and stopping
 * message pulling, switching project, counting and listing normal and playback (PB) messages,
 * marking them read, unread or deleted, per-device and batch subscriptions, cost details and
 * service messages. Every req-prefixed method returns only an int. Getters such as
 * getProjectSubscriptionInfo take no project, so what they return depends on state held by the
 * native context.
 */
package com.jaltatia.vms.core;

import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.bean.AlertMessagePBBean;
import com.jaltatia.vms.bean.CostDetail;
import com.jaltatia.vms.bean.DeviceAlertMessageBean;
import com.jaltatia.vms.bean.DeviceMessageInfoBean;
import com.jaltatia.vms.bean.DeviceMessagePBInfoBean;
import com.jaltatia.vms.bean.DeviceSubsInfoBean;
import com.jaltatia.vms.bean.DeviceSubscibeMessageBean;
import com.jaltatia.vms.bean.ProjectSubscriptionInfo;
import com.jaltatia.vms.bean.ServiceMessage;

import java.util.ArrayList;

/**
 * No Java-side locking or state checks exist here, so whether calls from several threads or in any
 * order are allowed is decided entirely by the native context.
 */
public class VMSAlertMessageContext {

    /**
     * The handle of the native context; every native call gets it as its first argument. Only the
     * constructor assigns it, and this class neither creates nor releases the context, so it must
     * stay valid while the object is in use.
     */
    private long mNativePointer;

    public VMSAlertMessageContext(long nativePointer) {
        // The value is stored as given, with no check for zero.
        mNativePointer = nativePointer;
    }

    //开始接收提醒服务的消息
    public int start() {
        // The int comes from the native side as is; isMessagePullingStarted reports the pulling
        // state as a boolean instead.
        return startNative(mNativePointer);
    }

    //查询提醒服务的消息是否已经开始接收, 返回true代表已经开始, false代表未开始
    public boolean isMessagePullingStarted() {
        return isStartedNative(mNativePointer);
    }

    //关闭提醒服务的消息
    public int stop() {
        return stopNative(mNativePointer);
    }

    //通知云端切换当前同步的项目
    public int changeProjectTo(String projectId){
        // The native declaration names this parameter projectName, but the same projectId value is
        // passed. The same holds for every project-scoped call below.
        return changeProjectToNative(mNativePointer, projectId);
    }

    //获取指定云端帐号下所有消息分类的未读消息数
    public long getTotalUnreadMsgCount() {
        // Takes no project argument, unlike getUnreadMsgCountOfProject, which counts for one
        // projectId; both return long.
        return getTotalUnreadMsgCountNative(mNativePointer);
    }

    //获取指定云端帐号下所有消息分类以及未读消息数
    public ArrayList<DeviceAlertMessageBean> getMessagesForProject(String projectId) {
        return getMessagesForProjectNative(mNativePointer, projectId);
    }

    //获取指定消息分类下的未读消息数
    public long getUnreadMsgCountOfProject(String projectId) {
        return getUnreadMsgCountOfProjectNative(mNativePointer, projectId);
    }

    //获取指定消息分类下的所有设备列表
    public ArrayList<DeviceMessageInfoBean> getListOfDeviceMessageInfoForProject(String projectId) {
        return getListOfDeviceMessageInfoForProjectNative(mNativePointer, projectId);
    }

    //获取指定消息分类下的所有回放设备列表
    public ArrayList<DeviceMessagePBInfoBean> getListOfDeviceMessagePBInfoForProject(String projectId) {
        // The playback counterpart of getListOfDeviceMessageInfoForProject: same argument, but a
        // different native method and bean type.
        return getListOfDeviceMessagePBInfoForProjectNative(mNativePointer, projectId);
    }
    //标记消息为已读
    public int reqSetMessageReadForMessages(String projectId, String cloudDeviceId, ArrayList<Long> msgIdList) {
        // Message ids travel as a boxed ArrayList<Long>, and the list object itself is handed to
        // native code. The service-message calls further down take a primitive long[] instead.
        return reqSetMessageReadForMessagesNative(mNativePointer, projectId, cloudDeviceId, msgIdList);
    }

    //标记指定设备的消息为已读
    public int reqSetMessageReadForDevices(String projectId, ArrayList<String> cloudDeviceIdList) {
        // Works on whole devices by cloudDeviceId, with no message ids, whereas
        // reqSetMessageReadForMessages names one device and its messages.
        return reqSetMessageReadForDevicesNative(mNativePointer, projectId, cloudDeviceIdList);
    }

    //标记消息为未读
    public int markAsUnreadForMessages(String projectId, ArrayList<Long> msgIdList) {
        // Unlike reqSetMessageReadForMessages, no cloudDeviceId is passed, only the project and
        // message ids.
        return markAsUnreadForMessagesNative(mNativePointer, projectId, msgIdList);
    }

    //删除与指定消息分类相关的指定消息
    public int requireDeleteMessagesById(String projectId, String cloudDeviceId, ArrayList<Long> msgIdList) {
        return requireDeleteMessagesByIdNative(mNativePointer, projectId, cloudDeviceId, msgIdList);
    }

    //删除与指定消息分类相关的特定设备全部消息
    public int requireDeleteMessagesForDevices(String projectId, ArrayList<String> cloudDeviceIdList) {
        // Mirrors reqSetMessageReadForDevices: the same projectId and device-id list, but routed
        // to the native delete call.
        return requireDeleteMessagesForDevicesNative(mNativePointer, projectId, cloudDeviceIdList);
    }

    //拉取云端帐号下所有设备的订阅信息
    public int requireToGetAllDeviceSubscriptionInfo() {
        // Only an int comes back; this call itself returns no subscription data.
        return requireToGetAllDeviceSubscriptionInfoNative(mNativePointer);
    }

    //拉取某条消息的详细信息
    public AlertMessageBean getTheMessageById(long msgId) {
        return getTheMessageByIdNative(mNativePointer, msgId);
    }

    //回放 拉取某条消息的详细信息
    public AlertMessagePBBean getThePBMessageById(long msgId) {
        // Playback messages are looked up by the same long id form but come back as
        // AlertMessagePBBean, from a separate native method.
        return getThePBMessageByIdNative(mNativePointer, msgId);
    }

    //拉取云端订阅指定设备的消息类型
    public int[] getSubscribedTypeForDevice(String projectId, String cloudDeviceId) {
        // Returns message type ids as int[], the same form reqToSubsAlertMsgIndividually accepts.
        // The native declaration names its second parameter cloudUsername, and projectId is passed
        // in that position.
        return getSubscribedTypeForDeviceNative(mNativePointer, projectId, cloudDeviceId);
    }

    //拉取云端指定项目的消息订阅信息
    public int reqToGetProjectSubscriptionInfo(String projectId) {
        // Returns only an int. The info is read through getProjectSubscriptionInfo.
        return reqToGetProjectSubscriptionInfoNative(mNativePointer, projectId);
    }

    //拉取指定项目信息
    public ProjectSubscriptionInfo getProjectSubscriptionInfo() {
        // Takes no project id, so the project it describes is fixed by native state rather than by
        // this call.
        return getProjectSubscriptionInfoNative(mNativePointer);
    }

    //拉取指定项目所有设备的订阅信息
    public ArrayList<DeviceSubscibeMessageBean> getDeviceSubscriptionInfoForProject(String projectId) {
        return getDeviceSubscriptionInfoForProjectNative(mNativePointer, projectId);
    }

    //重新拉取所有消息
    public int pullDownToRefreshAllMessages() {
        return pullDownToRefreshAllMessagesNative(mNativePointer);
    }

    //重新拉取制定设备下的所有消息
    public int pullDownToRefreshMessagesForDevice(String projectId, String cloudDeviceId) {
        // Takes both projectId and cloudDeviceId, whereas pullDownToRefreshAllMessages takes no
        // arguments besides the handle.
        return pullDownToRefreshMessagesForDeviceNative(mNativePointer, projectId, cloudDeviceId);
    }

    //拉取云端帐号下指定设备(UUID)的所有经由该云端帐号接收的消息
    public ArrayList<AlertMessageBean> getMessagesForDeviceOrderByTimeDescending(String projectId, String deviceUDID) {
        // Calls getMessagesForDeviceTimeDescendingNative, whose name lacks "OrderBy". The device
        // is given as deviceUDID here rather than as a cloudDeviceId, and the ordering is produced
        // natively.
        return getMessagesForDeviceTimeDescendingNative(mNativePointer, projectId, deviceUDID);
    }

    //拉取云端帐号下指定设备(UUID)未读消息以及已读消息
    public ArrayList<AlertMessageBean> getMessagesForDeviceOrderByUnreadRead(String projectId, String deviceUDID) {
        return getMessagesForDeviceOrderByUnreadReadNative(mNativePointer, projectId, deviceUDID);
    }

    //回放 拉取云端帐号下指定设备(PBDeviceID)的所有经由该云端帐号接收的消息
    public ArrayList<AlertMessagePBBean> getPBMessagesForDeviceOrderByTimeDescending(String projectId, String pbDeviceID) {
        // Playback variant that takes pbDeviceID as the device key and returns AlertMessagePBBean
        // items.
        return getPBMessagesForDeviceTimeDescendingNative(mNativePointer, projectId, pbDeviceID);
    }

    //回放 拉取云端帐号下指定设备(PBDeviceID)未读消息以及已读消息
    public ArrayList<AlertMessagePBBean> getPBMessagesForDeviceOrderByUnreadRead(String projectId, String pbDeviceID) {
        return getPBMessagesForDeviceOrderByUnreadReadNative(mNativePointer, projectId, pbDeviceID);
    }

    //拉取从特定时间开始的未读消息
    public ArrayList<AlertMessageBean> getUnreadMessagesFromTime(long fromTime) {
        // fromTime is passed through untouched; its unit and meaning are set by the native side.
        // Unlike most queries here, no project is given.
        return getUnreadMessagesFromTimeNative(mNativePointer, fromTime);
    }

    //拉取从特定时间开始的未读回放消息
    public ArrayList<AlertMessagePBBean> getUnreadPBMessagesFromTime(long fromTime) {
        return getUnreadPBMessagesFromTimeNative(mNativePointer, fromTime);
    }

    //拉取云端帐号下指定设备的消息订阅详细信息
    public int reqToGetSubsInfoForSpecDevice(String projectId, String cloudDeviceId) {
        return reqToGetSubsInfoForSpecDeviceNative(mNativePointer, projectId, cloudDeviceId);
    }

    //订阅云端帐号下指定设备的消息类型
    public int reqToSubsAlertMsgIndividually(String projectId, String cloudDeviceId, int[] alertMsgTypeIdList) {
        // Type ids go over as a primitive int[]; the whole array is handed to native code, with no
        // length check here.
        return reqToSubsAlertMsgIndividuallyNative(mNativePointer, projectId, cloudDeviceId, alertMsgTypeIdList);
    }

    //删除云端帐号下特定设备的消息订阅信息
    public int reqToDelSubsIndividually(String projectId, String cloudDeviceId) {
        // Removes subscriptions for one device; reqToDelSubsInBatch takes only a projectId and no
        // device list.
        return reqToDelSubsIndividuallyNative(mNativePointer, projectId, cloudDeviceId);
    }

    //拉取多个设备消息订阅快照(预览)
    public ArrayList<DeviceSubsInfoBean> getAllDeviceSubscriptionInfo() {
        // Returns a list of DeviceSubsInfoBean, a different bean type from the
        // DeviceSubscibeMessageBean list given per project by getDeviceSubscriptionInfoForProject.
        return getAllDeviceSubscriptionInfoNative(mNativePointer);
    }

    //多设备订阅消息
    public int reqToSubsAlertMsgInBatch(String projectId, String[] cloudDeviceIds, String[] msgAlertTypes, String[] alertTypeIds) {
        // The three String arrays are passed as they are. Nothing here checks their lengths
        // against each other; how they line up is decided natively.
        return reqToSubsAlertMsgInBatchNative(mNativePointer, projectId, cloudDeviceIds, msgAlertTypes, alertTypeIds);
    }

    //多设备删除消息订阅
    public int reqToDelSubsInBatch(String projectId) {
        return reqToDelSubsInBatchNative(mNativePointer, projectId);
    }

    //    查询服务云码情况
    public int reqCostDetail(String projectID) {
        // Returns only an int; getCostDetail takes the same projectID and returns the CostDetail
        // object.
        return reqCostDetailNative(mNativePointer, projectID);
    }

    //    获取服务码详情
    public CostDetail getCostDetail(String projectID) {
        return getCostDetailNative(mNativePointer, projectID);
    }

    // 获取全局服务消息列表
    public ArrayList<ServiceMessage> getServiceMessage() {
        // Takes no project, so the list covers service messages across the whole context.
        return getServiceMessageNative(mNativePointer);
    }

    // 设置服务消息已读
    public int reqSetServiceMessageRead(long[] idList) {
        // Ids here are a primitive long[], so callers holding an ArrayList<Long> must unbox into
        // an array first.
        return reqSetServiceMessageReadNative(mNativePointer, idList);
    }

    // 删除服务消息
    public int reqDeleteServiceMessage(long[] idList) {
        return reqDeleteServiceMessageNative(mNativePointer, idList);
    }

    //获取全局服务消息
    public int reqServiceMessage() {
        // Takes only the handle; the messages themselves are read through getServiceMessage.
        return reqServiceMessageNative(mNativePointer);
    }

    /**
     * Each native method is bound through JNI. The library that provides it must be loaded before
     * the first call, or the JVM throws UnsatisfiedLinkError.
     */
    private native int startNative(long nativeContext);
    private native boolean isStartedNative(long nativeContext);
    private native int stopNative(long nativeContext);

    private native int changeProjectToNative(long nativeContext, String projectName);

    private native long getTotalUnreadMsgCountNative(long nativeContext);
    private native ArrayList<DeviceAlertMessageBean> getMessagesForProjectNative(long nativeContext, String projectName);
    private native long getUnreadMsgCountOfProjectNative(long nativeContext, String projectName);
    private native ArrayList<DeviceMessageInfoBean> getListOfDeviceMessageInfoForProjectNative(long nativeContext, String projectName);
    private native ArrayList<DeviceMessagePBInfoBean> getListOfDeviceMessagePBInfoForProjectNative(long nativeContext, String projectName);
    private native int reqSetMessageReadForMessagesNative(long nativeContext, String projectName, String cloudDeviceId, ArrayList<Long> msgIdList);
    private native int reqSetMessageReadForDevicesNative(long nativeContext, String projectName, ArrayList<String> cloudDeviceIdList);
    private native int markAsUnreadForMessagesNative(long nativeContext, String projectName, ArrayList<Long> msgIdList);
    private native int requireDeleteMessagesByIdNative(long nativeContext, String projectName, String cloudDeviceId, ArrayList<Long> msgIdList);
    private native int requireDeleteMessagesForDevicesNative(long nativeContext, String projectName, ArrayList<String> cloudDeviceId);
    private native int requireToGetAllDeviceSubscriptionInfoNative(long nativeContext);
    private native AlertMessageBean getTheMessageByIdNative(long nativeContext, long msgID);
    private native AlertMessagePBBean getThePBMessageByIdNative(long nativeContext, long pbMessageID);

    private native int reqToGetProjectSubscriptionInfoNative(long nativeContext, String projectName);
    private native ProjectSubscriptionInfo getProjectSubscriptionInfoNative(long nativeContext);
    private native ArrayList<DeviceSubscibeMessageBean> getDeviceSubscriptionInfoForProjectNative(long nativeContext, String projectName);
    private native int pullDownToRefreshAllMessagesNative(long nativeContext);
    private native int pullDownToRefreshMessagesForDeviceNative(long nativeContext, String projectName, String cloudDeviceId);
    private native ArrayList<AlertMessageBean> getMessagesForDeviceTimeDescendingNative(long nativeContext, String projectName, String deviceUDID);
    private native ArrayList<AlertMessagePBBean> getPBMessagesForDeviceTimeDescendingNative(long nativeContext, String projectName, String pbDeviceID);
    private native ArrayList<AlertMessageBean> getMessagesForDeviceOrderByUnreadReadNative(long nativeContext, String projectName, String deviceUDID);
    private native ArrayList<AlertMessagePBBean> getPBMessagesForDeviceOrderByUnreadReadNative(long nativeContext, String projectName, String pbDeviceID);
    private native ArrayList<AlertMessageBean> getUnreadMessagesFromTimeNative(long nativeContext, long fromTime);
    private native ArrayList<AlertMessagePBBean> getUnreadPBMessagesFromTimeNative(long nativeContext, long fromTime);
    private native int reqToGetSubsInfoForSpecDeviceNative(long nativeContext, String projectName, String cloudDeviceId);
    private native int reqToSubsAlertMsgIndividuallyNative(long nativeContext, String projectName, String cloudDeviceId, int[] alertMsgTypeIdList);
    private native int reqToDelSubsIndividuallyNative(long nativeContext, String projectName, String cloudDeviceId);
    private native ArrayList<DeviceSubsInfoBean> getAllDeviceSubscriptionInfoNative(long nativeContext);
    private native int reqToSubsAlertMsgInBatchNative(long nativeContext, String projectName, String[] cloudDeviceIds, String[] msgAlertTypes, String[] alertTypeIds);
    private native int reqToDelSubsInBatchNative(long nativeContext, String projectName);
    /**
     * The second parameter is declared as cloudUsername, while getSubscribedTypeForDevice passes
     * its projectId here; values are matched by position only.
     */
    private native int[] getSubscribedTypeForDeviceNative(long nativeContext, String cloudUsername, String cloudDeviceID);

    //    查询服务云码情况
    private native int reqCostDetailNative(long nativeContext, String projectID);

    //    获取服务云码详情
    private native CostDetail getCostDetailNative(long nativeContext, String projectID);
    // 获取服务消息列表
    private native ArrayList<ServiceMessage> getServiceMessageNative(long nativeContext);
    // 设置服务消息已读
    private native int reqSetServiceMessageReadNative(long nativeContext, long[] idList);
    // 删除服务消息
    private native int reqDeleteServiceMessageNative(long nativeContext, long[] idList);
    //主动拉取全局服务消息
    private native int reqServiceMessageNative(long nativeContext);

}
