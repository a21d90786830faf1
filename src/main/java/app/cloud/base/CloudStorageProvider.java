/*
 * Declares what a cloud-storage source offers the facade: day grouping and counts, calendar
 * queries, thumbnail download and cache lookup, playback mode, and nearest-event search. init is
 * expected before the rest, and release ends that binding.
 */
package app.cloud.base;

import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.core.WindowController;

import java.util.ArrayList;

public interface CloudStorageProvider {
    void init(String devId, boolean playback);

    ArrayList<CloudStorageRecordGroupInfo> getEventGroupsForDay(long dayTimeStamp);

    int getEventCountForDay(long timeStamp);

    int getCalendarEventCount(String start, String end);

    boolean hasEventsOnDate(String date);

    int downloadThumbnail(CloudStorageEvent event);

    CloudThumbnailInfo getCachedThumbnail(long timeStamp);

    WindowController getWindowController();

    boolean isPlayback();

    void release();

    void setPlayback(boolean playback);

    CloudStorageEvent getEventNearTime(long timeStamp, boolean next);
}
