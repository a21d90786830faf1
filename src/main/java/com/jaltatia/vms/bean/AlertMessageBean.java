/*
 * Holds one alert message. It is either a valid record built from its full field set or an invalid
 * placeholder that carries only a date. The full constructor derives numeric codes from the
 * trigger source type and alarm name through AlarmMessageUtils. It also splits the millisecond log
 * time into year-to-second fields, which the two formatters and toString read. The
 * BaseAlertMessage methods map onto these fields, and the Parcelable write and read order must
 * stay identical.
 */
package com.jaltatia.vms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.message.AlarmMessageUtils;

import java.util.Calendar;

public class AlertMessageBean implements Parcelable, BaseAlertMessage{
    private long lLogId;                    /** 消息id */
    private long lLogTime;                  /** 消息产生时间 */
    private boolean bHasScreenMark;         /** 是否是个截图 */
    private boolean bHasReadMark;           /** 是否是已读消息 */
    private boolean bHasVideoMark;          /** 是否是个视频 */
    private String strProjectId;            /** 工程id */
    private String strAlarmSourceId;        /** 发出消息的设备id */
    private String strAlarmObjectName;      /** 设备名称 */
    private String strAlarmName;            /** 告警原因或信息 */
    private String strAlarmSourceType;      /** 告警源类型 */
    private String strSystemType;           /** 系统类型 */
    private String strTriggerSourceType;    /** 触发消息设备的类型字符串 */
    /**
     * Both codes are set only by filterMessageType in the full constructor. The date constructor
     * leaves them at 0, and no setter recomputes them.
     */
    private int iTriggerSrcType;            /** 触发消息的设备类型 */
    private int iAlarmNameType;             /** 告警原因 */
    private boolean isValid;                /** 是否为有效消息 */
    /**
     * filterCalendarDate stores the month 1-based, while the date constructor stores the month
     * exactly as passed, so the two paths agree only when callers pass a 1-based month.
     */
    private int iYear, iMonth, iDay, iHour, iMinute, iSecond;

    private int iIconId;                    /* 图标资源的Id */
    /**
     * isSelected is not written to the parcel, so a bean rebuilt from one starts unselected.
     */
    private boolean isSelected;             /* 是否被选中 */
    private String mCustomAlarmContent;     /* 自定义的提醒内容 */

    @Override
    public long getMsgId() {
        return getlLogId();
    }

    @Override
    public String getDeviceId() {
        return getStrAlarmSourceId();
    }

    @Override
    public String getDeviceName() {
        return getStrAlarmObjectName();
    }

    @Override
    public String getDeviceType() {
        return getTriggerSourceType();
    }

    /**
     * Formats the millisecond lLogTime through AlarmMessageUtils, reading the static
     * VMSApplication.instance as the context instead of taking one as a parameter.
     */
    @Override
    public String getStrMsgTime() {
        return AlarmMessageUtils.formatApproximateTime(VMSApplication.instance, getlLogTime());
    }

    @Override
    public String getStrMsgNameType() {
        return getStrAlarmName();
    }

    /**
     * Returns the code derived from the trigger source type string, which is 0 for beans from the
     * date constructor.
     */
    @Override
    public int getMsgSourceType() {
        return getiTriggerSrcType();
    }

    /**
     * Always 0 here, unlike AlertMessagePBBean, which reports its stored type and subtype.
     */
    @Override
    public int getStrType() {
        return 0;
    }

    @Override
    public int getStrSubType() {
        return 0;
    }

    /**
     * Null for beans from the date constructor, which never sets the custom content.
     */
    @Override
    public String getCustomContent() {
        return getCustomAlarmContent();
    }
    /**
     * 构造函数
     * @param year
     * @param month
     * @param day
     */
    public AlertMessageBean(int year, int month, int day) {
        isValid = false;
        iYear = year;
        iMonth = month;
        iDay = day;
        iHour = 0;
        iMinute = 0;
        iSecond = 0;
        lLogId = -1;
        lLogTime = AlarmMessageUtils.dateToMillis(year, month, day);
        bHasScreenMark = false;
        bHasReadMark = false;
        bHasVideoMark = false;
        strProjectId = "";
        strAlarmSourceId = "";
        strAlarmObjectName = "";
        strAlarmName = "";
        strAlarmSourceType = "";
        strSystemType = "";
        strTriggerSourceType = "";
    }

    /**
     * 构造函数
     * @param msgId
     * @param msgTime
     * @param screenMark
     * @param readMark
     * @param videoMark
     * @param projectId
     * @param sourceId
     * @param msgSource
     * @param msgBody
     * @param sourceType
     * @param systemType
     * @param aggregateType
     * @param iconId
     * @param customAlarmContent
     */
    public AlertMessageBean(long msgId, long msgTime, boolean screenMark, boolean readMark, boolean videoMark,
                            String projectId, String sourceId, String msgSource, String msgBody,
                            String sourceType, String systemType, String aggregateType, int iconId, String customAlarmContent) {
        // Stores arguments as given, with no null checks. msgSource becomes the device name,
        // msgBody the alarm name, and aggregateType the trigger source type that getDeviceType
        // returns.
        this.lLogId = msgId;
        this.lLogTime = msgTime;
        this.bHasScreenMark = screenMark;
        this.bHasReadMark = readMark;
        this.bHasVideoMark = videoMark;
        this.strProjectId = projectId;
        this.strAlarmSourceId = sourceId;
        this.strAlarmObjectName = msgSource;
        this.strAlarmName = msgBody;
        this.strAlarmSourceType = sourceType;
        this.strSystemType = systemType;
        this.strTriggerSourceType = aggregateType;
        // Both helpers read fields rather than arguments, so they must run after those fields are
        // assigned. Moved earlier, they would derive codes from null strings and date parts from a
        // zero timestamp.
        filterMessageType(strTriggerSourceType, strAlarmName);
        filterCalendarDate(lLogTime);
        // Only this constructor marks the bean valid; the parcel constructor restores whatever
        // flag was written.
        isValid = true;
        this.iIconId = iconId;
        this.mCustomAlarmContent = customAlarmContent;

    }

    /**
     * 根据Unix时间戳转换为数字时分秒
     * @param summerTime
     */
    private void filterCalendarDate(long summerTime) {
        // The date parts follow whatever time zone the calendar from
        // AlarmMessageUtils.getGmt8Calendar carries, not necessarily the device default.
        Calendar cal = AlarmMessageUtils.getGmt8Calendar();
        cal.setTimeInMillis(summerTime);
        iYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores January as 1 and December as 12.
        iMonth = cal.get(Calendar.MONTH) + 1;
        iDay = cal.get(Calendar.DAY_OF_MONTH);
        iHour = cal.get(Calendar.HOUR_OF_DAY);
        iMinute = cal.get(Calendar.MINUTE);
        iSecond = cal.get(Calendar.SECOND);
    }

    /**
     * 将告警信息原因转换为分类的代码
     * @param comment
     * @param reason
     */
    private void filterMessageType(String comment, String reason) {
        // The device type code comes from the trigger source type string alone, while the alarm
        // code also needs the alarm name.
        iTriggerSrcType = AlarmMessageUtils.getDeviceTypeCode(comment);
        iAlarmNameType = AlarmMessageUtils.getAlarmCode(comment, reason);
    }

    //　测试log效果
    @Override
    public String toString() {
        // Builds a multi-line debug dump with one " *** Name: value" line per field, ending with
        // date and time joined by a comma. Null strings print as "null", and the valid flag, icon
        // id, selection and custom content are left out.
        String log = "";
        log += "\n *** MsgId: " + lLogId;
        log += "\n *** MsgTime: " + lLogTime;
        log += "\n *** ScreenMark: " + bHasScreenMark;
        log += "\n *** ReadMark: " + bHasReadMark;
        log += "\n *** VideoMark: " + bHasVideoMark;
        log += "\n *** ProjectId: " + strProjectId;
        log += "\n *** SourceId: " + strAlarmSourceId;
        log += "\n *** AlarmObjectName: " + strAlarmObjectName;
        log += "\n *** AlarmName: " + strAlarmName;
        log += "\n *** SourceType: " + strAlarmSourceType;
        log += "\n *** SystemType: " + strSystemType;
        log += "\n *** TriggerSourceType: " + strTriggerSourceType;
        log += "\n *** ConvertedTime: " + toTimeYearMonthDay() + ", ";
        log += toTimeHourMinuteSecond();
        log += "\n";

        return log;
    }

    /**
     * 将年月日转换为日期格式
     * @return
     */
    public String toTimeYearMonthDay() {
        // Joins the unpadded year with the month and day, each passed through padTwoDigits, using
        // hyphens. It reads the stored parts, not lLogTime.
        StringBuilder builder = new StringBuilder();
        builder.append(iYear);
        builder.append("-");
        builder.append(AlarmMessageUtils.padTwoDigits(iMonth));
        builder.append("-");
        builder.append(AlarmMessageUtils.padTwoDigits(iDay));
        return builder.toString();
    }

    /**
     * 将时分秒转换为时间格式
     * @return
     */
    public String toTimeHourMinuteSecond() {
        StringBuilder builder = new StringBuilder();
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iHour));
        builder.append(":");
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iMinute));
        builder.append(":");
        builder.append(AlarmMessageUtils.padTwoDigitsSigned(iSecond));
        return builder.toString();
    }

    // getter methods
    public long getlLogId() { return lLogId; }
    public long getlLogTime() { return lLogTime; }
    public boolean hasReadMark() { return bHasReadMark; }
    public boolean hasScreenMark() { return bHasScreenMark; }
    public boolean hasVideoMark() { return bHasVideoMark; }
    public boolean isValid() { return isValid; }
    public String getCustomAlarmContent() { return mCustomAlarmContent; }
    public int getiYear() { return iYear; }
    public int getiMonth() { return iMonth; }
    public int getiDay() { return iDay; }
    public int getiHour() { return iHour; }
    public int getiMinute() { return iMinute; }
    public int getiSecond() { return iSecond; }
    public String getStrSystemType() { return strSystemType; }
    public String getStrProjectId() { return strProjectId; }
    public String getStrAlarmSourceId() { return strAlarmSourceId; }
    public String getStrAlarmObjectName() { return strAlarmObjectName; }
    public String getStrAlarmName() { return strAlarmName; }
    public String getStrAlarmSourceType() { return strAlarmSourceType; }
    public String getTriggerSourceType() { return strTriggerSourceType; }
    public int getiTriggerSrcType() { return iTriggerSrcType; }
    public int getiAlarmNameType() { return iAlarmNameType; }
    public int getIconId() {
        return iIconId;
    }
    public boolean isSelected() { return isSelected; }

    // setter methods
    public void setlLogId(long lLogId) { this.lLogId = lLogId; }
    /**
     * Changes only the raw timestamp: getStrMsgTime follows it, but the stored year-to-second
     * parts and both formatters keep the old values.
     */
    public void setlLogTime(long lLogTime) { this.lLogTime = lLogTime; }
    public void setReadMark(boolean bHasReadMark) { this.bHasReadMark = bHasReadMark; }
    public void setScreenMark(boolean bHasScreenMark) { this.bHasScreenMark = bHasScreenMark; }
    public void setVideoMark(boolean bHasVideoMark) { this.bHasVideoMark = bHasVideoMark; }
    public void setCustomAlarmContent(String mCustomAlarmContent) { this.mCustomAlarmContent = mCustomAlarmContent; }
    public void setStrSystemType(String strSystemType) { this.strSystemType = strSystemType; }
    public void setStrProjectId(String strProjectId) { this.strProjectId = strProjectId; }
    public void setStrAlarmSourceId(String strAlarmSourceId) { this.strAlarmSourceId = strAlarmSourceId; }
    public void setStrAlarmObjectName(String strAlarmObjectName) { this.strAlarmObjectName = strAlarmObjectName; }
    /**
     * Neither this nor setTriggerSourceType recomputes iAlarmNameType or iTriggerSrcType.
     */
    public void setStrAlarmName(String strAlarmName) { this.strAlarmName = strAlarmName; }
    public void setStrAlarmSourceType(String strAlarmSourceType) { this.strAlarmSourceType = strAlarmSourceType; }
    public void setTriggerSourceType(String strTriggerSourceType) { this.strTriggerSourceType = strTriggerSourceType; }
    public void setIconId(int iconId) {
        this.iIconId = iconId;
    }
    public void setSelected(boolean bIsSelected) { this.isSelected = bIsSelected; }

    // Parcelable methods
    /**
     * writeToParcel
     * @param dest
     * @param flag
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The Parcel constructor reads these fields back one for one in this exact order. Adding,
        // removing or reordering a field on one side only shifts every later read and corrupts the
        // bean.
        dest.writeLong(lLogId);
        dest.writeLong(lLogTime);
        // Each boolean travels as one byte, 1 or 0, and the reader treats only 1 as true.
        dest.writeByte((byte) (bHasScreenMark ? 1 : 0));
        dest.writeByte((byte) (bHasReadMark ? 1 : 0));
        dest.writeByte((byte) (bHasVideoMark ? 1 : 0));
        dest.writeString(strProjectId);
        dest.writeString(strAlarmSourceId);
        dest.writeString(strAlarmObjectName);
        dest.writeString(strAlarmName);
        dest.writeString(strAlarmSourceType);
        dest.writeString(strSystemType);
        dest.writeString(strTriggerSourceType);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeInt(iTriggerSrcType);
        dest.writeInt(iAlarmNameType);
        dest.writeInt(iYear);
        dest.writeInt(iMonth);
        dest.writeInt(iDay);
        dest.writeInt(iHour);
        dest.writeInt(iMinute);
        dest.writeInt(iSecond);
        dest.writeInt(iIconId);
        dest.writeString(mCustomAlarmContent);
    }

    /**
     * Reads in the write order and skips the filter helpers, so codes and date parts come from the
     * parcel as written.
     */
    protected AlertMessageBean(Parcel in) {
        lLogId = in.readLong();
        lLogTime = in.readLong();
        bHasScreenMark = in.readByte() == 1;
        bHasReadMark = in.readByte() == 1;
        bHasVideoMark = in.readByte() == 1;
        strProjectId = in.readString();
        strAlarmSourceId = in.readString();
        strAlarmObjectName = in.readString();
        strAlarmName = in.readString();
        strAlarmSourceType = in.readString();
        strSystemType = in.readString();
        strTriggerSourceType = in.readString();
        isValid = in.readByte() == 1;
        iTriggerSrcType = in.readInt();
        iAlarmNameType = in.readInt();
        iYear = in.readInt();
        iMonth = in.readInt();
        iDay = in.readInt();
        iHour = in.readInt();
        iMinute = in.readInt();
        iSecond = in.readInt();
        iIconId = in.readInt();
        mCustomAlarmContent = in.readString();
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * The Android parcel framework looks up this static CREATOR. createFromParcel delegates to the
     * protected Parcel constructor, and newArray returns a null-filled typed array.
     */
    public static final Creator<AlertMessageBean> CREATOR = new Creator<AlertMessageBean>() {
        @Override
        public AlertMessageBean createFromParcel(Parcel in) {
            return new AlertMessageBean(in);
        }

        @Override
        public AlertMessageBean[] newArray(int size) {
            return new AlertMessageBean[size];
        }
    };
}
