/*
 * Describes one recording found by a playback search: start and end time, size, source name and
 * id, and an array of type codes. It can be built empty and filled by setters, or built in one
 * call.
 */
package com.jaltatia.vms.bean;

public class PlaybackSearchVideoItemInfo {

    private long mStartTime ;

    private long mEndTime ;

    private long mSize ;

    private String mSourceName ;

    private String mSourceID ;

    private int[] mType ;

    public PlaybackSearchVideoItemInfo() {
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getSize() {
        return mSize;
    }

    public String getSourceID() {
        return mSourceID;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public int[] getType() {
        return mType;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setSourceID(String sourceID) {
        mSourceID = sourceID;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setType(int[] type) {
        mType = type;
    }

    /**
     * The argument order differs from the field order: the type array comes first and the source
     * id last.
     */
    public PlaybackSearchVideoItemInfo(int[] type, long startTime, long endTime, long size, String sourceName, String sourceID) {
        mType = type;
        mStartTime = startTime;
        mEndTime = endTime;
        mSize = size;
        mSourceName = sourceName;
        mSourceID = sourceID;
    }
}
