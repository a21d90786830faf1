/*
 * Exposes one process-wide entry point for cloud-storage queries and forwards each call to the
 * current provider. That provider starts as the event provider and is only replaced when channel 0
 * is selected. open picks the provider, records the channel and initialises the provider with the
 * device and playback mode; the remaining methods assume this has happened.
 */
package app.cloud.base;

import app.cloud.provider.CloudStorageEventProvider;

import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.bean.CloudStorageRecordGroupInfo;
import com.jaltatia.vms.bean.CloudThumbnailInfo;
import com.jaltatia.vms.core.WindowController;

import java.util.ArrayList;

public class CloudStorageFacade {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CloudStorageFacade instance;
    private CloudStorageProvider provider;
    private int channel;

    private CloudStorageFacade() {
        this.provider = CloudStorageEventProvider.getInstance();
    }

    public static CloudStorageFacade getInstance() {
        if (instance == null) {
            synchronized (CloudStorageFacade.class) {
                if (instance == null) {
                    instance = new CloudStorageFacade();
                }
            }
        }
        return instance;
    }

    public void open(int channel, String devId, boolean playback) {
        this.updateProvider(channel);
        this.channel = channel;
        this.provider.init(devId, playback);
    }

    public WindowController getWindowController() {
        return provider.getWindowController();
    }

    public boolean isPlayback() {
        return provider.isPlayback();
    }

    /**
     * Resets the provider's init guard, so the next open binds the new device id instead of
     * keeping the old one.
     */
    public void release() {
        provider.release();
    }

    public ArrayList<CloudStorageRecordGroupInfo> getEventGroupsForDay(long timeStamp) {
        return provider.getEventGroupsForDay(timeStamp);
    }

    public int getEventCountForDay(long timeStamp) {
        return provider.getEventCountForDay(timeStamp);
    }

    /**
     * Swaps the provider and playback mode without calling init again and without changing the
     * channel that getChannel reports.
     */
    public void setChannelAndPlayback(int channel, boolean playback) {
        this.updateProvider(channel);
        setPlayback(playback);
    }

    public int getChannel() {
        return this.channel;
    }

    /**
     * Any channel other than 0 leaves the current provider in place.
     */
    private void updateProvider(int channel) {
        if (channel == 0) {
            provider = CloudStorageEventProvider.getInstance();
        }
    }

    public void setPlayback(boolean playback) {
        provider.setPlayback(playback);
    }

    public CloudStorageEvent getEventNearTime(long timeStamp, boolean next) {
        return provider.getEventNearTime(timeStamp, next);
    }

    public int getCalendarEventCount(String startDate, String endDate) {
        return provider.getCalendarEventCount(startDate, endDate);
    }

    public boolean hasEventsOnDate(String date) {
        return provider.hasEventsOnDate(date);
    }

    public int downloadThumbnail(CloudStorageEvent event) {
        return provider.downloadThumbnail(event);
    }

    public CloudThumbnailInfo getCachedThumbnail(long timeStamp) {
        return provider.getCachedThumbnail(timeStamp);
    }
}
