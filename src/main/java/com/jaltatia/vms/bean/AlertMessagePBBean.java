/*
 * Holds one alert message in a record shape that keeps message type and subtype codes and a
 * '+'-joined resource string. The full constructor stores its arguments and splits the millisecond
 * log time into year-to-second fields. The date constructor makes an invalid placeholder with -1
 * ids, times and codes. The BaseAlertMessage methods turn the type pair into a label and the
 * device type string into a source code through fixed rules, and the Parcelable write and read
 * order must match.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AlertMessagePBBean implements Parcelable, BaseAlertMessage {
    private long lLogId;                    /* Id */
    private long lLogTime;                  /* 消息时间, 毫秒 */
    /**
     * lMsgTime is stored, parcelled and printed, but only lLogTime feeds filterCalendarDate and
     * getStrMsgTime.
     */
    private long lMsgTime;                  /* 消息时间, 秒 */
    private boolean bHasScreenMark;         /* 是否是已截图 */
    private boolean bHasReadMark;           /* 是否是已读消息 */
    private boolean bHasVideoMark;          /* 是否是已录制视频 */
    private int iMsgType;                   /* 消息的大类 */
    private int iMsgSubType;                /* 消息的细分类型 */
    private String strProjectId;            /* 工程标识 */
    private String strDeviceId;             /* 消息设备id */
    private String strDeviceName;           /* 消息设备名称 */
    private String strDeviceType;           /* 消息设备类型 */
    /**
     * parseResourceString turns this value into a list; the bean itself keeps only the joined
     * string.
     */
    private String strResources;            /* 消息资源, 以'+'分隔 */
    private boolean isValid;                /* 消息是否有效 */

    private int iYear, iMonth, iDay, iHour, iMinute, iSecond;       /* 解析Unix时间戳得到的时分秒 */

    @Override
    public long getMsgId() {
        return getLogId();
    }

    @Override
    public String getDeviceId() {
        return strDeviceId;
    }

    @Override
    public String getDeviceName() {
        return strDeviceName;
    }

    @Override
    public String getDeviceType() { return strDeviceType; }

    /**
     * Formats lLogTime in milliseconds, not lMsgTime, reading the static VMSApplication.instance
     * as the context.
     */
    @Override
    public String getStrMsgTime() { return AlarmMessageUtils.formatApproximateTime(VMSApplication.instance, getLogTime()); }

    @Override
    public String getStrMsgNameType() {
        // The label depends on type and subtype together; placeholder beans pass -1 for both.
        return AlarmMessageUtils.getAlertSubTypeLabel(VMSApplication.instance,
                getMsgType(),
                getMsgSubType());
    }

    @Override
    public int getMsgSourceType() {
        // Maps the device type string to a source code: "IPC" gives 1, "NVR" gives 2, and anything
        // else, including empty or null, falls back to 1.
        String deviceType = getDeviceType();
        // 按设备类型去做判断
        int sourceType = 1;
        // Calling equals on the literal keeps a null type from throwing, and the match is
        // case-sensitive, so "ipc" also gets 1.
        if ("IPC".equals(deviceType)) {
            sourceType = 1;
        } else if ("NVR".equals(deviceType)) {
            sourceType = 2;
        }
        return sourceType;

    }

    @Override
    public int getStrType() {
        // Unlike AlertMessageBean, this class reports its stored type and subtype through the
        // interface.
        return getMsgType();
    }

    @Override
    public int getStrSubType() {
        return getMsgSubType();
    }

    @Override
    public String getCustomContent() {
        // Always null, so callers going through BaseAlertMessage must handle a null custom
        // content.
        return null;
    }

    /**
     * 构造方法
     * @param year
     * @param month
     * @param day
     */
    public AlertMessagePBBean(int year, int month, int day) {
        // Creates an invalid placeholder that keeps only the given date. Hour, minute and second
        // are 0, ids, both times and both codes are -1, and strings are empty rather than null. No
        // timestamp is computed from the date, so getStrMsgTime formats -1.
        isValid = false;
        iYear = year;
        iMonth = month;
        iDay = day;
        iHour = 0;
        iMinute = 0;
        iSecond = 0;

        lLogId = -1;
        lLogTime = -1;
        lMsgTime = -1;
        bHasScreenMark = false;
        bHasReadMark = false;
        bHasVideoMark = false;
        iMsgType = -1;
        iMsgSubType = -1;

        strProjectId = "";
        strDeviceId = "";
        strDeviceName = "";
        strDeviceType = "";
        strResources = "";
    }

    /**
     * 构造方法
     * @param logId
     * @param logTime
     * @param msgTime
     * @param screenMark
     * @param readMark
     * @param videoMark
     * @param msgType
     * @param subMsgType
     * @param projectId
     * @param devId
     * @param devName
     * @param devType
     * @param resource
     */
    public AlertMessagePBBean(long logId, long logTime, long msgTime, boolean screenMark, boolean readMark, boolean videoMark,
                              int msgType, int subMsgType, String projectId, String devId, String devName, String devType, String resource) {
        // Arguments are stored as given, with no null checks.
        lLogId = logId;
        lLogTime = logTime;
        lMsgTime = msgTime;
        bHasScreenMark = screenMark;
        bHasReadMark = readMark;
        bHasVideoMark = videoMark;
        iMsgType = msgType;
        iMsgSubType = subMsgType;
        strProjectId = projectId;
        strDeviceId = devId;
        strDeviceName = devName;
        strDeviceType = devType;
        strResources = resource;
        isValid = true;

        // Runs last because it reads lLogTime, which must already hold the logTime argument.
        filterCalendarDate(lLogTime);
    }

    /**
     * 根据Unix时间戳转换为数字时分秒
     * @param summerTime
     */
    private void filterCalendarDate(long summerTime) {
        // The date parts follow whatever time zone the calendar from
        // AlarmMessageUtils.getGmt8Calendar carries.
        Calendar cal = AlarmMessageUtils.getGmt8Calendar();
        cal.setTimeInMillis(summerTime);
        iYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1.
        iMonth = cal.get(Calendar.MONTH) + 1;
        iDay = cal.get(Calendar.DAY_OF_MONTH);
        iHour = cal.get(Calendar.HOUR_OF_DAY);
        iMinute = cal.get(Calendar.MINUTE);
        iSecond = cal.get(Calendar.SECOND);
    }

    /**
     * 将资源字符串按'+'拆分为列表
     * @param uidStr
     * @return
     */
    public static ArrayList<String> parseResourceString(String uidStr) {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (uidStr == null || uidStr.length() <= 0) {
            return null;
        }
        ArrayList<String> uidList = new ArrayList<>();
        // split takes a regular expression, so the plus sign is escaped. "a+b+c" yields three
        // items and "a++b" yields "a", "" and "b". Trailing empty parts are dropped, so "a+"
        // yields only "a".
        String[] arr = uidStr.split("\\+");
        System.out.println(arr.length);
        // Copies the array into a new growable ArrayList for the caller.
        for (int index = 0; index < arr.length; ++index) {
            uidList.add(arr[index]);
        }
        return uidList;
    }

    // getter methods
    public long getLogId() { return lLogId; }
    public long getLogTime() { return lLogTime; }
    public long getMsgTime() { return lMsgTime; }
    public boolean hasReadMark() { return bHasReadMark; }
    public boolean hasScreenMark() { return bHasScreenMark; }
    public boolean hasVideoMark() { return bHasVideoMark; }
    public boolean isValid() { return isValid; }

    public String getProjectId() { return strProjectId; }
    public String getResources() { return strResources; }

    public int getMsgType() { return iMsgType; }
    public int getMsgSubType() { return iMsgSubType; }

    // setter methods
    public void setLogId(long msgId) { this.lLogId = msgId; }
    /**
     * Changes only the raw timestamp: getStrMsgTime follows it, but the stored date parts and both
     * formatters do not.
     */
    public void setLogTime(long msgTime) { this.lLogTime = msgTime; }
    public void setMsgTime(long msgTime) { this.lMsgTime = msgTime; }
    public void setReadMark(boolean readMark) { this.bHasReadMark = readMark; }
    public void setScreenMark(boolean screenMark) { this.bHasScreenMark = screenMark; }
    public void setVideoMark(boolean videoMark) { this.bHasVideoMark = videoMark; }
    public void setMsgType(int msgType) { this.iMsgType = msgType; }
    public void setMsgSubType(int msgSubType) { this.iMsgSubType = msgSubType; }
    public void setProjectId(String projectId) { this.strProjectId = projectId; }
    public void setDeviceId(String devId) { this.strDeviceId = devId; }
    public void setDeviceName(String devName) { this.strDeviceName = devName; }
    public void setDeviceType(String devType) { this.strDeviceType = devType; }
    public void setResources(String resource) { this.strResources = resource; }

    // 年、月、日、时、分、秒的一些getter
    public int getYear() { return iYear; }
    public int getMonth() { return iMonth; }
    public int getDay() { return iDay; }
    public int getHour() { return iHour; }
    public int getMinute() { return iMinute; }
    public int getSecond() { return iSecond; }

    /**
     * 返回yyyy-MM-dd格式
     * @return
     */
    public String toTimeYearMonthDay() {
        // Joins the unpadded year with the month and day, each passed through padTwoDigits, using
        // hyphens.
        StringBuilder builder = new StringBuilder();
        builder.append(iYear);
        builder.append("-");
        builder.append(AlarmMessageUtils.padTwoDigits(iMonth));
        builder.append("-");
        builder.append(AlarmMessageUtils.padTwoDigits(iDay));
        return builder.toString();
    }

    /**
     * 返回HH:mm:ss格式
     * @return
     */
    public String toTimeHourMinuteSecond() {
        // Pads hour, minute and second through padTwoDigitsSigned and joins them with colons.
        StringBuilder builder = new StringBuilder();
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iHour));
        builder.append(":");
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iMinute));
        builder.append(":");
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iSecond));
        return builder.toString();
    }

    //　测试log效果
    @Override
    public String toString() {
        // Debug dump with one line per field, marking lLogTime with " ms" and lMsgTime with " s".
        // The valid flag is left out.
        String log = "";
        log += "\n *** LogId: " + lLogId;
        log += "\n *** LogTime: " + lLogTime + " ms";
        log += "\n *** MsgTime: " + lMsgTime + " s";
        log += "\n *** ScreenMark: " + bHasScreenMark;
        log += "\n *** ReadMark: " + bHasReadMark;
        log += "\n *** VideoMark: " + bHasVideoMark;
        log += "\n *** MsgType: " + iMsgType;
        log += "\n *** MsgSubType: " + iMsgSubType;
        log += "\n *** ProjectId: " + strProjectId;
        log += "\n *** DeviceId: " + strDeviceId;
        log += "\n *** DeviceName: " + strDeviceName;
        log += "\n *** DeviceType: " + strDeviceType;
        log += "\n *** Resources: " + strResources;
        log += "\n *** ConvertedTime: " + toTimeYearMonthDay() + ", ";
        log += toTimeHourMinuteSecond();
        log += "\n";

        return log;
    }

    // Parcelable methods
    public static final Parcelable.Creator<AlertMessagePBBean> CREATOR = new Parcelable.Creator<AlertMessagePBBean>() {
        @Override
        public AlertMessagePBBean createFromParcel(Parcel in) { return new AlertMessagePBBean(in); }
        @Override
        public AlertMessagePBBean[] newArray(int i) { return new AlertMessagePBBean[i]; }
    };

    @Override
    public int describeContents() { return 0; }
    
    /**
     * writeToParcel
     * @param dest
     * @param flag
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The Parcel constructor reads these fields back one for one in this order, starting with
        // the three longs. A change on one side only shifts every later read.
        dest.writeLong(lLogId);
        dest.writeLong(lLogTime);
        dest.writeLong(lMsgTime);
        dest.writeByte((byte) (bHasScreenMark ? 1 : 0));
        dest.writeByte((byte) (bHasReadMark ? 1 : 0));
        dest.writeByte((byte) (bHasVideoMark ? 1 : 0));
        dest.writeInt(iMsgType);
        dest.writeInt(iMsgSubType);
        dest.writeString(strProjectId);
        dest.writeString(strDeviceId);
        dest.writeString(strDeviceName);
        dest.writeString(strDeviceType);
        dest.writeString(strResources);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeInt(iYear);
        dest.writeInt(iMonth);
        dest.writeInt(iDay);
        dest.writeInt(iHour);
        dest.writeInt(iMinute);
        dest.writeInt(iSecond);
    }

    /**
     * Reads in the write order and skips filterCalendarDate, so the date parts come from the
     * parcel as written.
     */
    protected AlertMessagePBBean(Parcel in) {
        this.lLogId = in.readLong();
        this.lLogTime = in.readLong();
        this.lMsgTime = in.readLong();
        this.bHasScreenMark = in.readByte() == 1;
        this.bHasReadMark = in.readByte() == 1;
        this.bHasVideoMark = in.readByte() == 1;
        this.iMsgType = in.readInt();
        this.iMsgSubType = in.readInt();
        this.strProjectId = in.readString();
        this.strDeviceId = in.readString();
        this.strDeviceName = in.readString();
        this.strDeviceType = in.readString();
        this.strResources = in.readString();
        this.isValid = in.readByte() == 1;
        this.iYear = in.readInt();
        this.iMonth = in.readInt();
        this.iDay = in.readInt();
        this.iHour = in.readInt();
        this.iMinute = in.readInt();
        this.iSecond = in.readInt();
    }
}
