package app.device.viewmodel;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.viewmodel.AppEventViewModel;

import com.jaltatia.foundation.Logger;
import com.jaltatia.vms.bean.AlertMessageBean;
import com.jaltatia.vms.core.VMSResponse;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;
import com.jaltatia.vms.ui.nbs.message.FilterItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * View model of the alarm messages of one NBS device (NBSAlarmMessageListOfDeviceActivity). It
 * reads the device's messages from the message store, newest first, keeps those of the alarm
 * types chosen in the filter, and lays them out in msgBeanList with a date header (an invalid
 * bean) before each day. It also answers the date picker (which days have messages) and sends
 * the read, unread and delete requests.
 *
 * Load states: 0 loading, 1 loaded, -1 failed with nothing to show.
 */
public class MessageEventListViewModel extends AppEventViewModel {

    private static final String TAG = "MessageEventListViewModel";

    private String projectId = "";
    private String deviceId = "";
    private int sourceType = 0;

    /** The messages laid out for the adapter; the same instance for the lifetime of this model. */
    private final List<AlertMessageBean> msgBeanList = new ArrayList<>();
    /** Every message of the device as last read from the store. */
    private List<AlertMessageBean> allMessages = new ArrayList<>();
    /** Alarm types (typeSign values) to keep; empty keeps every type. */
    private final List<String> typeFilter = new ArrayList<>();
    private final ArrayList<FilterItem> alarmTypeInfoList = new ArrayList<>();

    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    private final MutableLiveData<Integer> filterDrawerState = new MutableLiveData<>();

    public void setProjectId(String projectId) {
        this.projectId = projectId == null ? "" : projectId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Trigger source type of the device's messages; 0 or less keeps every source.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public List<AlertMessageBean> getMsgBeanList() {
        return msgBeanList;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    /**
     * 1 when the alarm type list for the filter drawer is ready.
     */
    public LiveData<Integer> getFilterDrawerState() {
        return filterDrawerState;
    }

    // ---- loading ----

    /**
     * Shows the stored messages at once and asks the server for newer ones; when they arrive the
     * list is laid out again. A failed request with nothing to show gives state -1.
     */
    public void requestMessageOfDay() {
        publish(loadState, 0);
        reloadMessages();
        publish(loadState, 1);
        int requestId = getAlertMessageContext().pullDownToRefreshMessagesForDevice(projectId, deviceId);
        Logger.debug(TAG, "requestMessageOfDay: " + deviceId + ", request " + requestId);
        if (requestId > 0) {
            observeAppEvent(requestId, event -> {
                reloadMessages();
                publish(loadState, event.param0 != 0 && msgBeanList.isEmpty() ? -1 : 1);
                return true;
            });
        }
    }

    /**
     * Position in msgBeanList of the header of the day dateStr names (year, month and day in that
     * order, month from 1), or -1 when that day has no message shown.
     */
    public int requestMessageOfDay(String dateStr) {
        int[] date = parseDate(dateStr);
        if (date == null) {
            return -1;
        }
        for (int i = 0; i < msgBeanList.size(); i++) {
            AlertMessageBean bean = msgBeanList.get(i);
            if (bean.getiYear() == date[0] && bean.getiMonth() == date[1] && bean.getiDay() == date[2]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For the date picker, the messages shown on the day starting at dayStartMillis (GMT+8): 2 some
     * unread, 1 all read, 0 none.
     */
    public int getDayReadStatus(long dayStartMillis) {
        int status = 0;
        for (AlertMessageBean bean : msgBeanList) {
            if (bean.isValid() && dayStartOf(bean.getlLogTime()) == dayStartMillis) {
                if (!bean.hasReadMark()) {
                    return 2;
                }
                status = 1;
            }
        }
        return status;
    }

    // ---- type filter ----

    public void resetFilter() {
        typeFilter.clear();
    }

    public boolean hasNoTypeFilter() {
        return typeFilter.isEmpty();
    }

    /**
     * Keeps only the alarm types in typeList (all types when it is empty) and lays the list out
     * again.
     */
    public void updateTypeFilterList(ArrayList<String> typeList) {
        typeFilter.clear();
        if (typeList != null) {
            typeFilter.addAll(typeList);
        }
        layOutMessages();
        publish(loadState, 1);
    }

    /**
     * The alarm types of the device's messages, as built by the last requestAlarmTypeInfoList.
     */
    public ArrayList<FilterItem> getAlarmTypeInfoList() {
        return alarmTypeInfoList;
    }

    /**
     * Builds the alarm types of the device's messages, each with its unread count and whether the
     * filter keeps it, then reports the drawer ready.
     */
    public void requestAlarmTypeInfoList() {
        Map<String, FilterItem> byType = new LinkedHashMap<>();
        for (AlertMessageBean bean : allMessages) {
            String typeSign = String.valueOf(bean.getiAlarmNameType());
            FilterItem item = byType.get(typeSign);
            if (item == null) {
                String typeName = TextUtils.isEmpty(bean.getCustomAlarmContent()) ? bean.getStrAlarmName() : bean.getCustomAlarmContent();
                item = new FilterItem(typeSign, typeName == null ? "" : typeName, 0, typeFilter.contains(typeSign));
                byType.put(typeSign, item);
            }
            if (!bean.hasReadMark()) {
                item.setUnreadCount(item.getUnreadCount() + 1);
            }
        }
        alarmTypeInfoList.clear();
        alarmTypeInfoList.addAll(byType.values());
        publish(filterDrawerState, 1);
    }

    // ---- requests on messages ----

    public VMSResponse makeAsRead(ArrayList<Long> msgIds) {
        final VMSResponse response = new VMSResponse();
        observeAppEvent(getAlertMessageContext().reqSetMessageReadForMessages(projectId, deviceId, msgIds), event -> {
            response.postValue(event);
            return true;
        });
        return response;
    }

    /**
     * Marking unread is done in the store at once; nothing is sent.
     */
    public void makeAsUnRead(ArrayList<Long> msgIds) {
        getAlertMessageContext().markAsUnreadForMessages(projectId, msgIds);
    }

    public VMSResponse deleteAlarmMessage(ArrayList<Long> msgIds) {
        final VMSResponse response = new VMSResponse();
        observeAppEvent(getAlertMessageContext().requireDeleteMessagesById(projectId, deviceId, msgIds), event -> {
            response.postValue(event);
            return true;
        });
        return response;
    }

    // ---- layout ----

    private void reloadMessages() {
        ArrayList<AlertMessageBean> stored = getAlertMessageContext().getMessagesForDeviceOrderByTimeDescending(projectId, deviceId);
        allMessages = new ArrayList<>();
        if (stored != null) {
            for (AlertMessageBean bean : stored) {
                if (bean.isValid() && (sourceType <= 0 || bean.getiTriggerSrcType() == sourceType)) {
                    allMessages.add(bean);
                }
            }
        }
        layOutMessages();
    }

    /**
     * Newest first; a header bean opens each day.
     */
    private void layOutMessages() {
        msgBeanList.clear();
        int year = -1;
        int month = -1;
        int day = -1;
        for (AlertMessageBean bean : allMessages) {
            if (!typeFilter.isEmpty() && !typeFilter.contains(String.valueOf(bean.getiAlarmNameType()))) {
                continue;
            }
            if (bean.getiYear() != year || bean.getiMonth() != month || bean.getiDay() != day) {
                year = bean.getiYear();
                month = bean.getiMonth();
                day = bean.getiDay();
                msgBeanList.add(new AlertMessageBean(year, month, day));
            }
            msgBeanList.add(bean);
        }
    }

    private static long dayStartOf(long timeMillis) {
        Calendar calendar = AlarmMessageUtils.getGmt8Calendar();
        calendar.setTimeInMillis(timeMillis);
        AlarmMessageUtils.clearTimeOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads year, month and day from a date string whatever separates them ("2024-05-03",
     * "2024/5/3"), or from eight digits ("20240503").
     */
    private static int[] parseDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        String digits = dateStr.replaceAll("\\D+", " ").trim();
        String[] parts = digits.isEmpty() ? new String[0] : digits.split(" ");
        try {
            if (parts.length >= 3) {
                return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            }
            if (parts.length == 1 && parts[0].length() == 8) {
                String s = parts[0];
                return new int[]{Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6, 8))};
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "bad date " + dateStr);
        }
        return null;
    }

    private static <V> void publish(MutableLiveData<V> liveData, V value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
