/*
 * Fills in the event-backed provider by handing each query to the application context with the
 * bound device id, and is a lazily created singleton shared through the facade.
 */
package app.cloud.provider;

import app.cloud.base.BaseCloudStorageProvider;

import com.jaltatia.vms.bean.CloudStorageEvent;

import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CloudStorageEventProvider extends BaseCloudStorageProvider {
    private static volatile CloudStorageEventProvider instance;

    private CloudStorageEventProvider() {
    }

    /**
     * Double-checked locking on the volatile field builds at most one instance, even when several
     * threads make the first call at once.
     */
    public static CloudStorageEventProvider getInstance() {
        if (instance == null) {
            synchronized (CloudStorageEventProvider.class) {
                if (instance == null) {
                    instance = new CloudStorageEventProvider();
                }

            }
        }

        return instance;
    }

    @Override
    public ArrayList<CloudStorageEvent> getEventListByTime(long startTime, long endTime) {
        return appContext.cloudStorageGetEventListByTime(devId, startTime, endTime, false);
    }

    /**
     * Covers a 24-hour window that begins at timeStamp itself (24 * 60 * 60 * 1000 = 86,400,000
     * ms) rather than at the day start, so a mid-day timestamp reaches into the next day.
     */
    @Override
    public int getEventCountForDay(long timeStamp) {
        return appContext.cloudStorageReqGetEventListOneDay(devId, timeStamp, (timeStamp + 24 * 60 * 60 * 1000));
    }

    @Override
    public int getCalendarEventCount(String startDate, String endDate) {
        return appContext.cloudStorageReqGetEventCalendar(devId, startDate, endDate);
    }

    @Override
    public boolean hasEventsOnDate(String date) {
        return appContext.cloudStorageHasItemInfoOnDate(devId, date);
    }

    @Override
    public int downloadThumbnail(CloudStorageEvent event) {
        return appContext.downloaderReqLoadCloudThumb(devId, event.getStartTimeStamp(), 0, 0);
    }

    /**
     * Bounds the query by the start and end of the calendar day that holds timeStamp;
     * getEventGroupsForDay in the base class then splits that list into hour groups.
     */
    @Override
    protected ArrayList<CloudStorageEvent> getEventListForDay(long timeStamp) {
        Calendar calendarStart = DisplayUtils.getDayStartCalendar(timeStamp);
        long startTimeStamp = calendarStart.getTimeInMillis();
        long endTimeStamp = DisplayUtils.getDayEndTimeInMillis(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
        return appContext.cloudStorageGetEventListByTime(devId, startTimeStamp, endTimeStamp, false);
    }
}
