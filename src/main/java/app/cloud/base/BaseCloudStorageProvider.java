/*
 * Supplies shared behaviour for cloud-storage providers. init binds the application context and
 * device id once. The class builds hour-by-hour event groups for a day and finds the event at or
 * after a given time, while subclasses supply the raw event lists that the grouping and search
 * read from. init must run before any other call, because appContext and devId stay null until
 * then. release only clears the guard, so the next init rebinds them.
 */
package app.cloud.base;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.WindowController;

import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public abstract class BaseCloudStorageProvider implements CloudStorageProvider {
    protected VMSAppContext appContext;
    protected String devId;
    protected boolean playback;
    /**
     * Guards init, so repeated calls before release keep the first device id and playback flag;
     * setPlayback still changes the flag at any time.
     */
    private boolean initialized = false;

    @Override
    public void init(String devId, boolean playback) {
        if (initialized){
            return;
        }

        appContext = VMSApplication.instance.getAppContext();
        this.devId = devId;
        this.playback = playback;
        this.initialized = true;
    }

    @Override
    public WindowController getWindowController() {
        return appContext.getPlaybackWindowController();
    }

    @Override
    public boolean isPlayback() {
        return playback;
    }

    /**
     * Groups one day's events by whole hours since the day start. For example, an event starting 2
     * h 30 min after midnight gives (9,000,000 / 1000) / 3600 = 2, so it joins the group whose key
     * is the formatter applied to 2. Sorting first and collecting into a LinkedHashMap keeps the
     * groups in the order their first events appear in the sorted list.
     */
    @Override
    public ArrayList<CloudStorageRecordGroupInfo> getEventGroupsForDay(long timeStamp) {
        ArrayList<CloudStorageRecordGroupInfo> eventGroupList = new ArrayList<>();
        Calendar calendarStart = DisplayUtils.getDayStartCalendar(timeStamp);
        ArrayList<CloudStorageEvent> eventList = getEventListForDay(timeStamp);

        Collections.sort(eventList);
        if (eventList.isEmpty()) {
            return eventGroupList;
        }

        LinkedHashMap<String, ArrayList<CloudStorageEvent>> eventMap = new LinkedHashMap<>();
        String tempKey;
        for (CloudStorageEvent event : eventList) {
            long startTimeStamp = event.getStartTimeStamp();
            tempKey = String.format(Locale.getDefault(), VMSApplication.instance.getString(R.string.cloud_storage_list_group_formatter), (startTimeStamp - calendarStart.getTimeInMillis()) / 1000 / 3600);

            if (eventMap.containsKey(tempKey)) {
                eventMap.get(tempKey).add(event);
            } else {
                ArrayList<CloudStorageEvent> tempList = new ArrayList<>();
                tempList.add(event);
                eventMap.put(tempKey, tempList);
            }
        }

        if (eventMap.isEmpty()) {
            return eventGroupList;
        }

        for (String key : eventMap.keySet()) {
            Collections.sort(eventMap.get(key));
            eventGroupList.add(new CloudStorageRecordGroupInfo(key, eventMap.get(key)));
        }

        return eventGroupList;
    }

    // Provided by concrete providers
    public ArrayList<CloudStorageEvent> getEventListByTime(long startTime, long endTime) {
        throw null;
    }

    @Override
    public CloudThumbnailInfo getCachedThumbnail(long timeStamp) {
        return this.appContext.downloaderGetCachedCloudThumb(this.devId, timeStamp);
    }

    @Override
    public  void release() {
        initialized = false;
    }

    @Override
    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    // Provided by concrete providers
    protected ArrayList<CloudStorageEvent> getEventListForDay(long timeStamp){
        throw null;
    }

    /**
     * Searches only the calendar day that contains ts. With nextItem true it returns the first
     * sorted event starting strictly after ts; with nextItem false it returns the first one
     * starting exactly at ts; it returns null when none matches. For example, with events at 10:00
     * and 10:05 and ts at 10:00, it returns 10:05 and 10:00 respectively.
     */
    @Override
    public CloudStorageEvent getEventNearTime(long ts, boolean nextItem) {
        Calendar cal = DisplayUtils.getDayStartCalendar(ts);
        ArrayList<CloudStorageEvent> recordList = this.getEventListByTime(cal.getTimeInMillis(), DisplayUtils.getDayEndTimeInMillis(cal.get(1), cal.get(2), cal.get(5)));
        Collections.sort(recordList);
        Iterator iterator = recordList.iterator();

        CloudStorageEvent event;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            event = (CloudStorageEvent)iterator.next();
        } while((!nextItem || event.getStartTimeStamp() <= ts) && (nextItem || event.getStartTimeStamp() != ts));

        return event;
    }
}
