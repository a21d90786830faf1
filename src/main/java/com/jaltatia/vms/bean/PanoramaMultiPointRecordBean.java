/*
 * Describes one scheduled time slot: whether it is active, a preset id, and start and end given as
 * minutes of the day, plus an action type that defaults to preset mode. Beans sort by start minute
 * through compareTo, getTimeString renders the slot as HH:mm-HH:mm, and the Parcel methods copy
 * all five fields. equals and hashCode use the active flag, preset id, start and end, but not the
 * action type.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PanoramaMultiPointRecordBean implements Comparable<PanoramaMultiPointRecordBean>, Parcelable{

    public static final int PTZ_PATH_TOUR_ACTION_ID = 1;

    public static final int PTZ_ACTION_MODE_TOUR = 3;
    public static final int PTZ_ACTION_MODE_PRESET = 4;

    private boolean isActive;
    private int presetId;
    private int startTime;
    private int endTime;
    private int mActionType;

    public PanoramaMultiPointRecordBean(boolean isActive, int presetId, int startTime, int endTime) {
        this.isActive = isActive;
        this.presetId = presetId;
        this.startTime = startTime;
        this.endTime = endTime;
        //默认绑定预置点
        mActionType = PTZ_ACTION_MODE_PRESET;
    }

    /**
     * Splits minutes into hours and remaining minutes and pads each to two digits; for example,
     * 545 gives 9 and 5, so 09:05, and 1440 gives 24:00.
     */
    private String getFormatTimeString(int minute) {
        int hour = minute / 60;
        minute = minute % 60;
        return (hour < 10 ? ("0" + hour) : String.valueOf(hour))
                + ":"
                + (minute < 10 ? ("0" + minute) : String.valueOf(minute));

    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || PanoramaMultiPointRecordBean.class != o.getClass()) return false;
        PanoramaMultiPointRecordBean bean = (PanoramaMultiPointRecordBean) o;
        return isActive == bean.isActive
                && presetId == bean.presetId
                && startTime == bean.startTime
                && endTime == bean.endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getPresetId() {
        return presetId;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getTimeString() {
        return getFormatTimeString(startTime) + "-" + getFormatTimeString(endTime);
    }

    /**
     * Built from the same four fields as equals, so equal beans hash alike; mActionType stays out
     * of both.
     */
    @Override
    public int hashCode() {
        int result = (isActive ? 1 : 0);
        result = 31 * result + presetId;
        result = 31 * result + startTime;
        result = 31 * result + endTime;
        return result;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAllDay() {
        // All day means start 0 and end exactly 1440; a slot from 0 to 1439 does not count.
        return startTime == 0 && endTime == 24 * 60;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    @Override
    public String toString() {
        return "PanoramaMultiPointRecordBean{" +
                "isActive=" + isActive +
                ", presetId=" + presetId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public void updateEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void updateStartTime(int startTime) {
        this.startTime = startTime;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, with the active flag sent as one
        // byte.
        dest.writeByte((byte) (this.isActive ? 1 : 0));
        dest.writeInt(this.presetId);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(mActionType);
    }

    @Override
    public int compareTo(PanoramaMultiPointRecordBean o) {
        // Orders by start minute only, so two slots with the same start compare as 0 even if their
        // other fields differ.
        return Integer.valueOf(this.getStartTime()).compareTo(o.getStartTime());
    }

    protected PanoramaMultiPointRecordBean(Parcel in) {
        this.isActive = in.readByte() != 0;
        this.presetId = in.readInt();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        mActionType = in.readInt();
    }

    public static final Creator<PanoramaMultiPointRecordBean> CREATOR = new Creator<PanoramaMultiPointRecordBean>() {
        @Override
        public PanoramaMultiPointRecordBean createFromParcel(Parcel source) {
            return new PanoramaMultiPointRecordBean(source);
        }

        @Override
        public PanoramaMultiPointRecordBean[] newArray(int size) {
            return new PanoramaMultiPointRecordBean[size];
        }
    };
}
