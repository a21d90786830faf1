package com.jaltatia.vms.bean;

/**
 * One cloud storage recording of a device, as the native side lists it. Events sort by start time,
 * earliest first. coverImgpath and coverLoaded are set by the list that shows the event's cover.
 */
public class CloudStorageEvent implements Comparable<CloudStorageEvent> {

    private long mStartTimeStamp;
    private long mDuration;
    private int mEventType;
    private long mSize;

    /**
     * Path of the cover image once it is downloaded.
     */
    public String coverImgpath;

    /**
     * Whether the cover has been loaded into the list once.
     */
    public boolean coverLoaded;

    /**
     * @param startTimeStamp start in ms
     * @param duration       length in ms
     * @param eventType      bit flags of what triggered the recording
     * @param size           size of the recording in bytes
     */
    public CloudStorageEvent(long startTimeStamp, long duration, int eventType, long size) {
        mStartTimeStamp = startTimeStamp;
        mDuration = duration;
        mEventType = eventType;
        mSize = size;
    }

    public long getStartTimeStamp() {
        return mStartTimeStamp;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getEventType() {
        return mEventType;
    }

    @Override
    public int compareTo(CloudStorageEvent other) {
        return Long.compare(mStartTimeStamp, other.mStartTimeStamp);
    }

    @Override
    public String toString() {
        return "CloudStorageEvent{" +
                "mStartTimeStamp=" + mStartTimeStamp +
                ", mDuration=" + mDuration +
                ", mEventType=" + mEventType +
                ", mSize=" + mSize +
                '}';
    }
}
