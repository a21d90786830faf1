/*
 * Static lookup tables and helpers that turn alarm data into what a message list shows: titles,
 * icon drawables, string resources, body text and date labels. An alarm is named in three forms,
 * and the methods translate between them. The first is a category@code key in eventTypeInfo. The
 * second is a numeric alarm code, the device type code times 100 plus an index (IPC 101, NVR 201,
 * speaker 1401). The third is a literal alarm title. getAlertSubTypeName turns a category and code
 * into a title, which getAlarmCode, getIconResByName and getAlarmContent take further. The date
 * helpers work on fixed GMT+8 calendars, and no method here changes the shared maps.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.util.Pair;
import android.widget.ImageView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.BaseAlertMessage;
import com.jaltatia.vms.bean.PushMsgBean;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static tables and functions; nothing reads or writes instance state.
 */
public final class AlarmMessageUtils {
    /**
     * Event texts for the network speaker, keyed by alarm code. getTextMapByDevice returns this
     * same object for device type 14, so a caller that edits the returned map edits this shared
     * one.
     */
    public static final HashMap<Integer, String> speakerEventTexts = new HashMap<>();
    /**
     * Pager event texts, keyed 1401 and 1502. getTextMapByDevice returns this object for device
     * type 15.
     */
    public static final HashMap<Integer, String> pagerEventTexts;
    /**
     * Capacity passed to the eventTypeInfo constructor, kept for reading: initialCapacity(40),
     * which is 54.
     */
    public static final int pairMapCapacity;
    /**
     * Maps a category@code key to a display name and an icon drawable. Category 1 holds detection
     * events and category 2 disk and connection events. The codes match those of
     * getAlarmNameByCode and getDiskAlarmName, so key 1@19 and getAlarmNameByCode(19) carry the
     * same event name, the latter with the alarm suffix.
     */
    public static final HashMap<String, Pair<String, Integer>> eventTypeInfo;

    static {
        // 1401 is the first key of both event text maps below.
        int i = 1401;
        speakerEventTexts.put(i, "设备上线");
        speakerEventTexts.put(1402, "设备下线");

        pagerEventTexts = new HashMap<>();
        pagerEventTexts.put(i, "设备上线");
        pagerEventTexts.put(1502, "设备掉线");

        // 40 / 0.75 is 53.33, plus 1 is 54.33, truncated to 54. HashMap rounds this up to a table
        // of 64, so the 27 entries put below never trigger a resize.
        int capacity = initialCapacity(40);
        pairMapCapacity = capacity;
        eventTypeInfo = new HashMap<>(capacity);
        eventTypeInfo.put("1@2", new Pair<>("移动侦测", R.drawable.move));
        eventTypeInfo.put("1@3", new Pair<>("视频遮挡", R.drawable.shelter));
        eventTypeInfo.put("1@4", new Pair<>("越界侦测", R.drawable.smart_detect_line_detect_on));
        eventTypeInfo.put("1@5", new Pair<>("区域入侵", R.drawable.smart_detect_region_on));
        eventTypeInfo.put("1@6", new Pair<>("进入区域", R.drawable.smart_detect_region_enter_on));
        eventTypeInfo.put("1@7", new Pair<>("离开区域", R.drawable.smart_detect_region_exit_on));
        eventTypeInfo.put("1@8", new Pair<>("徘徊侦测", R.drawable.smart_detect_human_hovering_on));
        eventTypeInfo.put("1@9", new Pair<>("人员聚集", R.drawable.smart_detect_human_crowd_on));
        eventTypeInfo.put("1@10", new Pair<>("快速移动", R.drawable.smart_detect_move_quick_on));
        eventTypeInfo.put("1@11", new Pair<>("停车侦测", R.drawable.smart_detect_car_park_on));
        eventTypeInfo.put("1@12", new Pair<>("物品遗留", R.drawable.smart_detect_thing_left_on));
        eventTypeInfo.put("1@13", new Pair<>("物品拿取", R.drawable.smart_detect_thing_take_on));
        eventTypeInfo.put("1@14", new Pair<>("音频异常", R.drawable.smart_detect_sounderror_on));
        eventTypeInfo.put("1@15", new Pair<>("虚焦侦测", R.drawable.smart_detect_lens_blur_on));
        eventTypeInfo.put("1@16", new Pair<>("场景变更", R.drawable.smart_detect_scene_change_on));
        eventTypeInfo.put("1@17", new Pair<>("人脸侦测", R.drawable.smart_detect_face_detect_on));
        eventTypeInfo.put("1@19", new Pair<>("视频丢失", R.drawable.video_err));
        eventTypeInfo.put("1@21", new Pair<>("人形检测", R.drawable.smart_detect_human_detect_on));
        eventTypeInfo.put("1@22", new Pair<>("车辆检测", R.drawable.smart_detect_car_detect_on));
        eventTypeInfo.put("1@23", new Pair<>("物品遗留拿取", R.drawable.smart_detect_thing_lefttake_on));
        eventTypeInfo.put("1@25", new Pair<>("哭声侦测", R.drawable.cry_detection_on));
        eventTypeInfo.put("1@29", new Pair<>("电瓶车侦测", R.drawable.electric_bike_32));
        eventTypeInfo.put("1@32", new Pair<>("高空抛物", R.drawable.smart_detect_high_toss));
        eventTypeInfo.put("2@3", new Pair<>("硬盘丢失", R.drawable.hd_lost));
        eventTypeInfo.put("2@4", new Pair<>("硬盘满", R.drawable.hd_full));
        eventTypeInfo.put("2@5", new Pair<>("设备掉线", R.drawable.ipc_lost));
        eventTypeInfo.put("2@7", new Pair<>("硬盘异常", R.drawable.hd_err));
    }

    // HashMap capacity that holds the given number of entries at the default 0.75 load factor
    public static int initialCapacity(int i) {
        // Divides in double, narrows to float, adds 1 and truncates. For 40 this gives 54; for 3
        // it gives 4 + 1 = 5.
        return (int) ((float) (i / 0.75) + 1.0f);
    }

    /**
     * Returns the name half of the pair stored under a key such as 1@2. A key not in the table,
     * null included (HashMap accepts a null lookup), gives the localized other-event string from
     * the application instance.
     */
    public static String getEventName(String eventKey) {
        Pair<String, Integer> pair = eventTypeInfo.get(eventKey);

        if (pair == null) {
            return VMSApplication.instance.getString(R.string.message_sub_alert_type_other_event);
        }

        return pair.first;
    }

    /**
     * Prefixes a zero only for 1 to 9: 5 gives 05 and 12 gives 12. 0 gives 0, not 00, and
     * negatives stay as they are; padTwoDigitsSigned differs only by padding 0.
     */
    public static final String padTwoDigits(int i) {
        if (i <= 0 || i >= 10) {
            return "" + i;
        }
        return "0" + i;
    }

    /**
     * Maps a numeric alarm code, as produced by getAlarmCode, to a built-in drawable. Some codes
     * share icons. 101, 201 and 401, the codes getAlarmCode gives the offline title for IPC, NVR
     * and decoder, all use ipc_lost. 127 and 129 both use infrared.
     */
    public static int getAlarmIconRes(int i) {
        int alarmIconRes;
        switch (i) {
            case 101:
            case 201:
            case 401:
                alarmIconRes = R.drawable.ipc_lost;
                break;
            case 102:
                alarmIconRes = R.drawable.move;
                break;
            case 103:
                alarmIconRes = R.drawable.shelter;
                break;
            case 104:
                alarmIconRes = R.drawable.video_err;
                break;
            case 105:
                alarmIconRes = R.drawable.face_detect;
                break;
            case 106:
                alarmIconRes = R.drawable.region;
                break;
            case 107:
                alarmIconRes = R.drawable.line_detect;
                break;
            case 108:
                alarmIconRes = R.drawable.external_alarm16;
                break;
            case 109:
                alarmIconRes = R.drawable.smart_detect_region_enter_on;
                break;
            case 110:
                alarmIconRes = R.drawable.smart_detect_region_exit_on;
                break;
            case 111:
                alarmIconRes = R.drawable.smart_detect_human_hovering_on;
                break;
            case 112:
                alarmIconRes = R.drawable.smart_detect_move_quick_on;
                break;
            case 113:
                alarmIconRes = R.drawable.smart_detect_human_detect_on;
                break;
            case 114:
                alarmIconRes = R.drawable.smart_detect_thing_left_on;
                break;
            case 115:
                alarmIconRes = R.drawable.smart_detect_thing_take_on;
                break;
            case 116:
                alarmIconRes = R.drawable.electric_bike_32;
                break;
            case 117:
                alarmIconRes = R.drawable.smart_detect_human_crowd_on;
                break;
            case 118:
                alarmIconRes = R.drawable.smart_detect_sounderror_on;
                break;
            case 119:
                alarmIconRes = R.drawable.smart_detect_lens_blur_on;
                break;
            case 120:
                alarmIconRes = R.drawable.smart_detect_scene_change_on;
                break;
            case 121:
                alarmIconRes = R.drawable.smart_detect_car_detect_on;
                break;
            case 122:
                alarmIconRes = R.drawable.smart_detect_thing_lefttake_on;
                break;
            case 123:
                alarmIconRes = R.drawable.cry_detection_on;
                break;
            case 124:
                alarmIconRes = R.drawable.smart_detect_high_toss;
                break;
            case 125:
                alarmIconRes = R.drawable.smart_detect_car_park_on;
                break;
            case 126:
                alarmIconRes = R.drawable.shop_truck;
                break;
            case 127:
            case 129:
                alarmIconRes = R.drawable.infrared;
                break;
            case 128:
                alarmIconRes = R.drawable.post;
                break;
            case 130:
                alarmIconRes = R.drawable.chef_cap_alarm;
                break;
            case 131:
                alarmIconRes = R.drawable.chef_uniform_alarm;
                break;
            case 132:
                alarmIconRes = R.drawable.safety_suit_alarm;
                break;
            case 133:
                alarmIconRes = R.drawable.smoke_detect;
                break;
            case 134:
                alarmIconRes = R.drawable.mask_detect;
                break;
            case 135:
                alarmIconRes = R.drawable.helmet_alarm;
                break;
            case 136:
                alarmIconRes = R.drawable.event;
                break;
            case 301:
                alarmIconRes = R.drawable.serve_lost;
                break;
            case 302:
                alarmIconRes = R.drawable.server_warn;
                break;
            default:
                // 202 to 204 are matched in a second switch reached from the outer default. 205 to
                // 210, which getAlarmCode gives for the RAID and quota titles, have no case here.
                // The fallback below returns -1 for them as well.
                switch (i) {
                    case 202:
                        alarmIconRes = R.drawable.hd_err;
                        break;
                    case 203:
                        alarmIconRes = R.drawable.hd_full;
                        break;
                    case 204:
                        alarmIconRes = R.drawable.hd_lost;
                        break;
                    default:
                        // -1 marks an unmatched code for the return step.
                        alarmIconRes = -1;
                        break;
                }
        }

        // Unknown codes fall back to the speaker/pager status icon, which is -1 if also unknown
        return alarmIconRes == -1 ? getDeviceStatusIconText(i).first.intValue() : alarmIconRes;
    }

    /**
     * Picks an event text map by the device type code from getDeviceTypeCode. 14 gives
     * speakerEventTexts and 15 gives pagerEventTexts. Any other value gives a fresh empty map, so
     * callers never get null but get a shared map only for those two codes.
     */
    public static HashMap<Integer, String> getTextMapByDevice(int i) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        if (i == 14) {
            hashMap = speakerEventTexts;
        } else if (i == 15) {
            hashMap = pagerEventTexts;
        }
        return hashMap;
    }

    /**
     * Returns the icon and title for the network speaker's online and offline codes (1401, 1402)
     * and the pager's (1501, 1502). getAlarmIconRes takes the first part as its fallback for codes
     * it lacks. Any other code gives -1 with the localized other-event string, so the returned
     * pair is never null.
     */
    public static Pair<Integer, String> getDeviceStatusIconText(int i) {
        int iconRes;
        String title;
        if (i == 1401) {
            iconRes = R.drawable.spk_online;
            title = "设备上线报警";
        } else if (i == 1402) {
            iconRes = R.drawable.spk_lost;
            title = "设备掉线报警";
        } else if (i != 1501) {
            if (i != 1502) {
                iconRes = -1;
                // The title is read from the application instance, so this branch needs
                // VMSApplication.instance to be set.
                title = VMSApplication.instance.getString(R.string.message_sub_alert_type_other_event);
            } else {
                iconRes = R.drawable.aud_lost;
                title = "设备掉线报警";
            }
        } else {
            iconRes = R.drawable.aud_online;
            title = "设备上线报警";
        }
        return new Pair<>(iconRes, title);
    }

    public static final long dateToMillis(int year, int month, int day) {
        // Parsed in GMT+8, like the calendars used elsewhere in this class. The month is 1-based
        // text, and numeric fields accept a single digit, so month 3 and day 5 parse as midnight
        // of the fifth day of the third month. Lenient parsing rolls out-of-range values over, so
        // month 13 becomes January of the next year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateStr = year + "-" + month + "-" + day + "-00-00-00";
        try {
            // parse yields a Date, and getTime converts it to milliseconds since the epoch for
            // that GMT+8 midnight.
            return sdf.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed parse returns 0, which is also the epoch instant itself, so callers cannot
            // tell a failure from that time.
            return 0;
        }
    }

    /**
     * Same as padTwoDigits except at 0: here 0 becomes 00. Negatives stay unpadded, so -3 gives -3
     * and 7 gives 07.
     */
    public static final String padTwoDigitsSigned(int n) {
        if (n < 0 || n >= 10) {
            return "" + n;
        }
        return "0" + n;
    }

    /**
     * Maps an alarm title, from the same literals that getAlarmCode and getAlarmContent match, to
     * an icon. Unknown titles get msg_icon_empty, and so does the literal other-event title from
     * getAlarmNameByCode. A switch on a null String throws NullPointerException, so name must not
     * be null. Icons here can differ from getAlarmIconRes for the same alarm: the offline title
     * gives message_type_device_offline, while code 101 gives ipc_lost.
     */
    public static int getIconResByName(String name) {
        switch (name) {
            case "设备掉线报警":
                return R.drawable.message_type_device_offline;
            case "移动侦测报警":
                return R.drawable.message_type_motion_quick;
            case "区域入侵报警":
                return R.drawable.region;
            case "越界侦测报警":
                return R.drawable.line_detect;
            case "外接传感器报警":
                return R.drawable.external_alarm;
            case "进入区域报警":
                return R.drawable.smart_detect_region_enter_on;
            case "离开区域报警":
                return R.drawable.smart_detect_region_exit_on;
            case "徘徊侦测报警":
                return R.drawable.smart_detect_human_hovering_on;
            case "快速移动报警":
                return R.drawable.smart_detect_move_quick_on;
            case "人形检测报警":
                return R.drawable.smart_detect_human_detect_on;
            case "物品遗留报警":
                return R.drawable.smart_detect_thing_left_on;
            case "物品拿取报警":
                return R.drawable.smart_detect_thing_take_on;
            case "电瓶车检测报警":
                return R.drawable.electric_bike_32;
            case "人员聚集报警":
                return R.drawable.smart_detect_human_crowd_on;
            case "音频异常报警":
                return R.drawable.smart_detect_sounderror_on;
            case "虚焦侦测报警":
                return R.drawable.smart_detect_lens_blur_on;
            case "场景变更报警":
                return R.drawable.smart_detect_scene_change_on;
            case "车辆侦测报警":
                return R.drawable.smart_detect_car_detect_on;
            case "物品遗留拿取报警":
                return R.drawable.smart_detect_thing_lefttake_on;
            case "哭声检测报警":
                return R.drawable.cry_detection_on;
            case "高空抛物报警":
                return R.drawable.smart_detect_high_toss;
            case "停车侦测报警":
                return R.drawable.smart_detect_car_park_on;
            case "人脸侦测报警":
                return R.drawable.face_detect;
            case "工程车检测报警":
                return R.drawable.shop_truck;
            // Two titles share the infrared icon, matching codes 127 and 129 in getAlarmIconRes.
            case "人体红外感应报警":
            case "逗留检测报警":
                return R.drawable.infrared;
            case "岗位督查报警":
                return R.drawable.post;
            case "未佩戴厨师帽报警":
                return R.drawable.chef_cap_alarm;
            case "未穿厨师服报警":
                return R.drawable.chef_uniform_alarm;
            case "未穿安全服报警":
                return R.drawable.safety_suit_alarm;
            case "吸烟检测报警":
                return R.drawable.smoke_detect;
            case "未戴口罩报警":
                return R.drawable.mask_detect;
            case "未佩戴安全帽报警":
                return R.drawable.helmet_alarm;
            case "NVR硬盘异常报警":
                return R.drawable.message_type_nvr_disk_abnormal;
            case "NVR硬盘满报警":
                return R.drawable.message_type_nvr_disk_full;
            case "NVR硬盘缺失报警":
                return R.drawable.message_type_nvr_disk_lose;
            case "视频遮挡报警":
                return R.drawable.message_type_ipc_shelter;
            case "视频丢失报警":
                return R.drawable.msg_video_err;
            case "服务器掉线报警":
                return R.drawable.serve_lost;
            case "服务器负荷过高报警":
                return R.drawable.server_warn;
            // All five RAID titles share the disk error icon.
            case "RAID失效报警":
            case "RAID降级报警":
            case "RAID中存在异常硬盘报警":
            case "RAID备用盘异常报警":
            case "RAID全局备用盘异常报警":
                return R.drawable.hd_err;
            case "配额空间不足报警":
                return R.drawable.hd_full;
            default:
                return R.drawable.msg_icon_empty;
        }
    }

    /**
     * Returns the localized name at 1-based position codeType in a fixed list of 25 resources: 1
     * gives the first and 25 the last. 0, negatives and values above 25 give an empty string. The
     * whole array is resolved from context on every call before one entry is picked.
     */
    private static String getSubAlertTypeName(Context context, int codeType) {
        String[] names = new String[]{
                context.getString(R.string.message_sub_alert_type_time),
                context.getString(R.string.message_sub_alert_type_motion_detection),
                context.getString(R.string.message_sub_alert_type_keep_out_detection),
                context.getString(R.string.message_sub_alert_type_cross_detection),
                context.getString(R.string.message_sub_alert_type_regional_invasion),
                context.getString(R.string.message_sub_alert_type_enter_area),
                context.getString(R.string.message_sub_alert_type_leave_area),
                context.getString(R.string.message_sub_alert_type_wandering_detection),
                context.getString(R.string.message_sub_alert_type_researchers_gathered),
                context.getString(R.string.message_sub_alert_type_quick_move),
                context.getString(R.string.message_sub_alert_type_parking_detect),
                context.getString(R.string.message_sub_alert_type_items_left_behind),
                context.getString(R.string.message_sub_alert_type_pick_up_articles),
                context.getString(R.string.message_sub_alert_type_video_error),
                context.getString(R.string.message_sub_alert_type_virtual_focus_detection),
                context.getString(R.string.message_sub_alert_type_scene_change),
                context.getString(R.string.message_sub_alert_type_face_Detection),
                context.getString(R.string.message_sub_alert_type_alarm_Detection),
                context.getString(R.string.message_sub_alert_type_video_loss),
                context.getString(R.string.message_sub_alert_type_video_message),
                context.getString(R.string.message_sub_alert_type_human_shape),
                context.getString(R.string.message_sub_alert_type_vehicle_detection),
                context.getString(R.string.message_sub_alert_type_take_the_leftovers),
                context.getString(R.string.message_sub_alert_type_personnel_visit),
                context.getString(R.string.message_sub_alert_type_crying_detection)
        };
        // codeType - 1 converts to the zero-based index, so 2 reads names[1]. The bounds test
        // comes first, so no index exception is possible.
        return codeType >= 1 && codeType <= names.length ? names[codeType - 1] : "";
    }

    /**
     * Exact, case-sensitive match, and the speaker and pager strings are mixed case. The literal
     * is always the receiver of equals, so null gives -1 like any unmatched string. The results
     * are the hundreds prefix of getAlarmCode's codes, such as 14 for the 14xx speaker codes, and
     * 14 and 15 are the values getTextMapByDevice expects.
     */
    public static int getDeviceTypeCode(String deviceTypeStr) {
        if ("IPC".equals(deviceTypeStr)) return 1;
        if ("NVR".equals(deviceTypeStr)) return 2;
        if ("SERVER".equals(deviceTypeStr)) return 3;
        if ("DECODER".equals(deviceTypeStr)) return 4;
        if ("networkSpeaker".equals(deviceTypeStr)) return 14;
        if ("Pager".equals(deviceTypeStr)) return 15;
        return -1;
    }

    /**
     * Maps a device type string and an alarm title to the device type code times 100 plus an
     * index. The same title can give different codes by device. The offline title gives 101 for
     * IPC, 201 for NVR, 401 for DECODER, 1402 for networkSpeaker and 1502 for Pager. An unknown
     * device type, a title not listed for that device, or null in either argument gives -1.
     */
    public static int getAlarmCode(String deviceTypeStr, String alarmName) {
        if ("IPC".equals(deviceTypeStr)) {
            if ("设备掉线报警".equals(alarmName)) return 101;
            if ("移动侦测报警".equals(alarmName)) return 102;
            if ("视频遮挡报警".equals(alarmName)) return 103;
            if ("视频丢失报警".equals(alarmName)) return 104;
            if ("人脸侦测报警".equals(alarmName)) return 105;
            if ("区域入侵报警".equals(alarmName)) return 106;
            if ("越界侦测报警".equals(alarmName)) return 107;
            if ("外接传感器报警".equals(alarmName)) return 108;
            if ("进入区域报警".equals(alarmName)) return 109;
            if ("离开区域报警".equals(alarmName)) return 110;
            if ("徘徊侦测报警".equals(alarmName)) return 111;
            if ("快速移动报警".equals(alarmName)) return 112;
            if ("人形检测报警".equals(alarmName)) return 113;
            if ("物品遗留报警".equals(alarmName)) return 114;
            if ("物品拿取报警".equals(alarmName)) return 115;
            if ("电瓶车检测报警".equals(alarmName)) return 116;
            if ("人员聚集报警".equals(alarmName)) return 117;
            if ("音频异常报警".equals(alarmName)) return 118;
            if ("虚焦侦测报警".equals(alarmName)) return 119;
            if ("场景变更报警".equals(alarmName)) return 120;
            if ("车辆侦测报警".equals(alarmName)) return 121;
            if ("物品遗留拿取报警".equals(alarmName)) return 122;
            if ("哭声检测报警".equals(alarmName)) return 123;
            if ("高空抛物报警".equals(alarmName)) return 124;
            if ("停车侦测报警".equals(alarmName)) return 125;
            if ("工程车检测报警".equals(alarmName)) return 126;
            if ("人体红外感应报警".equals(alarmName)) return 127;
            if ("岗位督查报警".equals(alarmName)) return 128;
            if ("逗留检测报警".equals(alarmName)) return 129;
            if ("未佩戴厨师帽报警".equals(alarmName)) return 130;
            if ("未穿厨师服报警".equals(alarmName)) return 131;
            if ("未穿安全服报警".equals(alarmName)) return 132;
            if ("吸烟检测报警".equals(alarmName)) return 133;
            if ("未戴口罩报警".equals(alarmName)) return 134;
            if ("未佩戴安全帽报警".equals(alarmName)) return 135;
            return -1;
        } else if ("NVR".equals(deviceTypeStr)) {
            if ("设备掉线报警".equals(alarmName)) return 201;
            if ("NVR硬盘异常报警".equals(alarmName)) return 202;
            if ("NVR硬盘满报警".equals(alarmName)) return 203;
            if ("NVR硬盘缺失报警".equals(alarmName)) return 204;
            if ("RAID失效报警".equals(alarmName)) return 205;
            if ("RAID降级报警".equals(alarmName)) return 206;
            if ("RAID中存在异常硬盘报警".equals(alarmName)) return 207;
            if ("RAID备用盘异常报警".equals(alarmName)) return 208;
            if ("RAID全局备用盘异常报警".equals(alarmName)) return 209;
            if ("配额空间不足报警".equals(alarmName)) return 210;
            return -1;
        } else if ("SERVER".equals(deviceTypeStr)) {
            if ("服务器掉线报警".equals(alarmName)) return 301;
            if ("服务器负荷过高报警".equals(alarmName)) return 302;
            return -1;
        } else if ("DECODER".equals(deviceTypeStr)) {
            if ("设备掉线报警".equals(alarmName)) return 401;
            return -1;
        } else if ("networkSpeaker".equals(deviceTypeStr)) {
            if ("设备上线报警".equals(alarmName)) return 1401;
            if ("设备掉线报警".equals(alarmName)) return 1402;
            return -1;
        } else if ("Pager".equals(deviceTypeStr)) {
            // Pager checks offline before online, the reverse of the speaker branch. The order has
            // no effect because the two titles differ.
            if ("设备掉线报警".equals(alarmName)) return 1502;
            if ("设备上线报警".equals(alarmName)) return 1501;
            return -1;
        }
        return -1;
    }

    /**
     * Reads the login mode from the application's app context on each call. setPushMessageIcon
     * uses it to pick title-based icons over code-based ones.
     */
    public static boolean isPublicCloud() {
        return VMSApplication.instance.getAppContext().isPublicCloudLogin();
    }

    /**
     * Turns a time in milliseconds into a relative label, with day boundaries at the GMT+8
     * midnights of today, yesterday and the day before. Within today it gives just-now under a
     * minute, whole minutes under an hour and whole hours otherwise. Yesterday and the day before
     * get their own labels, and anything earlier is formatted with a pattern read from resources.
     * Example: 150 seconds ago today gives 150 / 60 = 2 followed by the minutes-ago string.
     */
    public static final String formatApproximateTime(Context context, long timeMillis) {
        Calendar todayCalendar = getGmt8Calendar();
        Calendar yesterdayCalendar = getGmt8Calendar();
        Calendar dayBeforeYesterdayCalendar = getGmt8Calendar();

        // Each calendar starts at the current instant in GMT+8. Clearing the time of day moves it
        // to that day's midnight before the day offsets are applied.
        clearTimeOfDay(todayCalendar);
        clearTimeOfDay(yesterdayCalendar);
        clearTimeOfDay(dayBeforeYesterdayCalendar);

        // Calendar.add carries across months and years, so on the first of a month yesterday is
        // the last day of the previous month.
        yesterdayCalendar.add(Calendar.DATE, -1);
        dayBeforeYesterdayCalendar.add(Calendar.DATE, -2);

        // Both values are truncated to whole seconds before subtracting. A future time gives a
        // negative difference, which the first test below treats as just now.
        int diffSeconds = (int) ((System.currentTimeMillis() / 1000) - (timeMillis / 1000));

        // Ranges are tested newest first. A time at or after today's midnight lands here, and if
        // none of its three tests match, the method falls through to the empty string at the end.
        if (timeMillis >= todayCalendar.getTimeInMillis()) {
            if (diffSeconds < 60) {
                return context.getResources().getString(R.string.message_approximate_time_just_now);
            } else if (diffSeconds >= 60 && diffSeconds < 3600) {
                // Integer division floors, so 3599 seconds gives 59 and 7300 seconds in the next
                // branch gives 2 hours.
                return (diffSeconds / 60) + context.getResources().getString(R.string.message_approximate_time_minutes_ago);
            } else if (diffSeconds >= 3600 && diffSeconds < 86400) {
                return (diffSeconds / 3600) + context.getResources().getString(R.string.message_approximate_time_hours_ago);
            }
        } else if (timeMillis >= yesterdayCalendar.getTimeInMillis() && timeMillis < todayCalendar.getTimeInMillis()) {
            return context.getResources().getString(R.string.message_approximate_time_yesterday);
        } else if (timeMillis >= dayBeforeYesterdayCalendar.getTimeInMillis() && timeMillis < yesterdayCalendar.getTimeInMillis()) {
            return context.getResources().getString(R.string.message_approximate_time_the_day_before_yesterday);
        } else if (timeMillis < dayBeforeYesterdayCalendar.getTimeInMillis()) {
            // This formatter gets no time zone, so it renders the date in the device's default
            // zone, not GMT+8 like the boundaries above.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.message_approximate_time_year_month_day), Locale.ENGLISH);
            return sdf.format(timeMillis);
        }
        return "";
    }

    /**
     * Mutates the given calendar in place to 00:00:00.000 of its current day, in the calendar's
     * own time zone. It returns nothing, so callers keep using the same object.
     */
    public static final void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns a new calendar at the current instant in a fixed UTC+8 zone with no daylight saving.
     * Every Calendar in this class comes from here, so day boundaries agree across methods.
     */
    public static final Calendar getGmt8Calendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Returns the body text for an alarm title. Only the device offline and server offline titles
     * use timestamp: it is formatted as year, month, day and time and inserted into the resource
     * text with String.format. Other listed titles map to fixed resources and unknown titles to
     * the other-event text. A null title throws NullPointerException from the switch.
     */
    public static String getAlarmContent(String alarmTypeName, long timestamp, Context context) {
        String dateStr;
        switch (alarmTypeName) {
            case "设备掉线报警": {
                Date date = new Date(timestamp);
                // No time zone is set on this formatter, so the time is shown in the device's
                // default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.ENGLISH);
                dateStr = String.format(context.getResources().getString(R.string.message_type_content_device_offline), sdf.format(date));
                return dateStr;
            }
            case "移动侦测报警":
                return context.getResources().getString(R.string.message_type_content_motion_detect);
            case "NVR硬盘异常报警":
                return context.getResources().getString(R.string.message_type_content_nvr_unusual);
            case "NVR硬盘满报警":
                return context.getResources().getString(R.string.message_type_content_nvr_disk_full);
            case "NVR硬盘缺失报警":
                return context.getResources().getString(R.string.message_type_content_nvr_disk_lose);
            case "视频遮挡报警":
                return context.getResources().getString(R.string.message_type_content_tamper_unusual);
            case "视频丢失报警":
                return context.getResources().getString(R.string.message_type_content_video_lose);
            case "外接传感器报警":
                return context.getResources().getString(R.string.message_type_content_external_device);
            case "越界侦测报警":
                return context.getResources().getString(R.string.message_type_content_cross_border);
            case "区域入侵报警":
                return context.getResources().getString(R.string.message_type_content_region_intrusion);
            case "进入区域报警":
                return context.getResources().getString(R.string.message_type_content_enter_region);
            case "徘徊侦测报警":
                return context.getResources().getString(R.string.message_type_content_wandering_detection);
            case "快速移动报警":
                return context.getResources().getString(R.string.message_type_content_fast_move);
            case "人形检测报警":
                return context.getResources().getString(R.string.message_type_content_human_detection);
            case "物品遗留报警":
                return context.getResources().getString(R.string.message_type_content_thing_left_on);
            case "物品拿取报警":
                return context.getResources().getString(R.string.message_type_content_thing_take_on);
            case "电瓶车检测报警":
                return context.getResources().getString(R.string.message_type_content_electric_bike);
            case "人员聚集报警":
                return context.getResources().getString(R.string.message_type_content_human_crowd_on);
            case "音频异常报警":
                return context.getResources().getString(R.string.message_type_content_sounderror_on);
            case "虚焦侦测报警":
                return context.getResources().getString(R.string.message_type_content_lens_blur_on);
            case "场景变更报警":
                return context.getResources().getString(R.string.message_type_content_scene_change_on);
            case "车辆侦测报警":
                return context.getResources().getString(R.string.message_type_content_car_detect_on);
            case "物品遗留拿取报警":
                return context.getResources().getString(R.string.message_type_content_thing_lefttake_on);
            case "哭声检测报警":
                return context.getResources().getString(R.string.message_type_content_cry_detection);
            case "高空抛物报警":
                return context.getResources().getString(R.string.message_type_content_high_toss);
            case "停车侦测报警":
                return context.getResources().getString(R.string.message_type_content_car_park);
            case "人脸侦测报警":
                return context.getResources().getString(R.string.message_type_content_human_face_detection);
            case "离开区域报警":
                return context.getResources().getString(R.string.message_type_content_region_exit);
            case "工程车检测报警":
                return context.getResources().getString(R.string.message_type_content_engineer_car_detect);
            case "人体红外感应报警":
                return context.getResources().getString(R.string.message_type_content_human_pass_by);
            case "岗位督查报警":
                return context.getResources().getString(R.string.message_type_content_post_supervision);
            case "逗留检测报警":
                return context.getResources().getString(R.string.message_type_content_staying_detect);
            case "未佩戴厨师帽报警":
                return context.getResources().getString(R.string.message_type_content_no_wearing_chef_hat);
            case "未穿厨师服报警":
                return context.getResources().getString(R.string.message_type_content_no_wearing_chef_clothes);
            case "未穿安全服报警":
                return context.getResources().getString(R.string.message_type_content_no_wearing_safety_clothes);
            case "吸烟检测报警":
                return context.getResources().getString(R.string.message_type_content_smoking_detect);
            case "未戴口罩报警":
                return context.getResources().getString(R.string.message_type_content_no_wearing_hood);
            case "未佩戴安全帽报警":
                return context.getResources().getString(R.string.message_type_content_no_wearing_helmet);
            case "RAID失效报警":
                return context.getResources().getString(R.string.message_type_content_raid_invalid_abnormal);
            case "RAID降级报警":
                return context.getResources().getString(R.string.message_type_content_raid_downgrade_abnormal);
            case "RAID中存在异常硬盘报警":
                return context.getResources().getString(R.string.message_type_content_raid_hard_disk_abnormal);
            case "RAID备用盘异常报警":
                return context.getResources().getString(R.string.message_type_content_raid_spare_plate_abnormal);
            case "RAID全局备用盘异常报警":
                return context.getResources().getString(R.string.message_type_content_raid_global_plate_abnormal);
            case "配额空间不足报警":
                return context.getResources().getString(R.string.message_type_content_insufficient_quota_space);
            case "服务器掉线报警": {
                Date date = new Date(timestamp);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.ENGLISH);
                dateStr = String.format(context.getResources().getString(R.string.message_type_content_server_offline), sdf.format(date));
                return dateStr;
            }
            default:
                // The literal other-event title from getAlarmNameByCode also ends up here.
                return context.getResources().getString(R.string.message_type_content_other_event);
        }
    }

    /**
     * Turns a category and code into an alarm title: category 1 uses getAlarmNameByCode and
     * category 2 uses getDiskAlarmName, the same split as the 1@ and 2@ keys of eventTypeInfo. Any
     * other category gives an empty string. Example: (2, 4) yields the NVR disk full title, which
     * getAlarmCode with NVR turns into 203.
     */
    public static String getAlertSubTypeName(int alertTypeCode, int alarmTypeCode) {
        switch (alertTypeCode) {
            case 1:
                return getAlarmNameByCode(alarmTypeCode);
            case 2:
                return getDiskAlarmName(alarmTypeCode);
            default:
                return "";
        }
    }

    /**
     * Same category split, but returns localized text by list position. Category 1 indexes the 25
     * entries of getSubAlertTypeName and category 2 the 12 entries of getSdDiskSubTypeName, both
     * 1-based. Positions are list order, not the code values that getAlertSubTypeName switches on.
     */
    public static String getAlertSubTypeLabel(Context context, int alertTypeCode, int alarmTypeCode) {
        switch (alertTypeCode) {
            case 1:
                return getSubAlertTypeName(context, alarmTypeCode);
            case 2:
                return getSdDiskSubTypeName(context, alarmTypeCode);
            default:
                return "";
        }
    }

    /**
     * 1-based lookup in 12 localized strings: 3 returns the third entry, while 0 or 13 returns an
     * empty string. As in getSubAlertTypeName, every string is resolved on each call.
     */
    private static String getSdDiskSubTypeName(Context context, int i) {
        String[] names = new String[]{
                context.getString(R.string.message_sub_alert_type_sd_card_lost),
                context.getString(R.string.message_sub_alert_type_sd_card_over),
                context.getString(R.string.message_sub_alert_type_nvr_disk_lost),
                context.getString(R.string.message_sub_alert_type_nvr_disk_over),
                context.getString(R.string.message_sub_alert_type_device_offline),
                context.getString(R.string.message_sub_alert_type_sd_card_error),
                context.getString(R.string.message_sub_alert_type_nvr_disk_error),
                context.getString(R.string.message_sub_alert_type_login_error),
                context.getString(R.string.message_sub_alert_type_poe_port_error),
                context.getString(R.string.message_sub_alert_type_poe_power_error),
                context.getString(R.string.message_sub_alert_type_poe_chip_error),
                context.getString(R.string.message_sub_alert_type_poe_all_power_error)
        };
        return i >= 1 && i <= names.length ? names[i - 1] : "";
    }

    /**
     * Chooses the push message icon in three tiers. On public cloud the title alone picks a
     * built-in drawable through getIconResByName. Otherwise a code known to getAlarmIconRes gives
     * its built-in drawable. For an unknown code, the icon file stored under the message's icon id
     * is loaded if it exists, else the generic event drawable is shown.
     */
    public static void setPushMessageIcon(android.widget.ImageView imageView, PushMsgBean pushMsgBean, Context context) {
        File file;
        if (isPublicCloud()) {
            imageView.setImageResource(getIconResByName(pushMsgBean.mstrPushTitle));
        } else if (getAlarmIconRes(pushMsgBean.getAlarmType()) == -1) {
            file = new File(VMSApplication.instance.getAppContext().getMessageTypeIconPath(pushMsgBean.getIconId()));
            if (file.exists()) {
                ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
                String path = VMSApplication.instance.getAppContext().getMessageTypeIconPath(pushMsgBean.getIconId());
                ImageOptions options = new ImageOptions();
                // Disk cache and cross fade are off, and the empty icon is set as both the
                // placeholder and the error drawable.
                options.setDiskCache(false);
                options.setCrossFade(false);
                options.setPlaceholder(context.getResources().getDrawable(R.drawable.msg_icon_empty));
                options.setErrorDrawable(context.getResources().getDrawable(R.drawable.msg_icon_empty));
                imageLoader.load(context, path, imageView, options);
            } else {
                // No icon file on disk for this id, so the generic event icon stands in.
                imageView.setImageResource(R.drawable.event);
            }
        } else {
            imageView.setImageResource(getAlarmIconRes(pushMsgBean.getAlarmType()));
        }
    }

    /**
     * Sets a device icon by device type string. An IPC shows its cover image file from the device
     * context if that file exists, otherwise the ipc drawable. NVR, SERVER, networkSpeaker and
     * Pager have fixed drawables. Every other type, DECODER included, falls to the nvr drawable.
     */
    public static void setDeviceIcon(BaseAlertMessage baseAlertMessage, ImageView imageView) {
        File file;
        if ("IPC".equals(baseAlertMessage.getDeviceType())) {
            String devGetCoverUri = VMSApplication.instance.getAppContext().getDevContext().devGetCoverUri(baseAlertMessage.getDeviceId());
            file = new File(devGetCoverUri);
            if (file.exists()) {
                ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
                // The loader gets the application instance as its context, not the view's context.
                VMSApplication application = VMSApplication.instance;
                ImageOptions options = new ImageOptions();
                options.setCrossFade(false);
                options.setDiskCache(false);
                imageLoader.load(application, devGetCoverUri, imageView, options);
            } else {
                imageView.setImageResource(R.drawable.ipc);
            }
        } else if ("NVR".equals(baseAlertMessage.getDeviceType())) {
            imageView.setImageResource(R.drawable.nvr);
        } else if ("SERVER".equals(baseAlertMessage.getDeviceType())) {
            imageView.setImageResource(R.drawable.serve);
        } else if ("networkSpeaker".equals(baseAlertMessage.getDeviceType())) {
            imageView.setImageResource(R.drawable.spk);
        } else if ("Pager".equals(baseAlertMessage.getDeviceType())) {
            imageView.setImageResource(R.drawable.aud);
        } else {
            imageView.setImageResource(R.drawable.nvr);
        }
    }

    /**
     * When useDayLabel is true, times on the current or previous GMT+8 day return a label instead
     * of a date.
     */
    public static String formatMessageDate(long timeMillis, boolean useDayLabel) {
        // The label strings are read from the application context, so no activity is needed.
        Context instance = VMSApplication.instance.getApplicationContext();
        Calendar gmt8Calendar = getGmt8Calendar();
        // The calendar is read only by the date branch at the end; the label checks pass the raw
        // millis to isToday.
        gmt8Calendar.setTime(new Date(timeMillis));
        if (useDayLabel) {
            if (isToday(timeMillis)) {
                return instance.getString(R.string.common_today);
            }
            // A time is yesterday's when one day later (GMT+8 has no daylight saving) falls on
            // today, so the last day of a year, seen on the first day of the next, also gets the
            // label.
            if (isToday(timeMillis + 86400000L)) {
                return instance.getString(R.string.message_approximate_time_yesterday);
            }
        }
        // MONTH is zero-based, hence the +1.
        return gmt8Calendar.get(Calendar.YEAR) + "-" + padTwoDigits(gmt8Calendar.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(gmt8Calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The same year-MM-dd text as formatMessageDate; month is 1-based. Example: 2024, 3, 5 gives
     * "2024-03-05".
     */
    public static String formatDate(int year, int month, int day) {
        // Inputs are not range-checked, and padTwoDigits leaves 0 unpadded, so month 0 yields
        // 2024-0-05.
        return year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
    }

    /**
     * True when timeMillis and the current time fall on the same GMT+8 calendar date, whatever the
     * device zone. Example: 00:01 and 23:59 of today's GMT+8 date both count. formatMessageDate
     * also uses it to detect yesterday by adding one day.
     */
    public static boolean isToday(long timeMillis) {
        Calendar gmt8Calendar = getGmt8Calendar();
        gmt8Calendar.setTime(new Date(timeMillis));
        Calendar gmt8Calendar2 = getGmt8Calendar();
        gmt8Calendar2.setTime(new Date(System.currentTimeMillis()));
        // Day of year alone would match the same date in another year, hence the year check.
        if (gmt8Calendar.get(Calendar.YEAR) != gmt8Calendar2.get(Calendar.YEAR) || gmt8Calendar.get(Calendar.DAY_OF_YEAR) != gmt8Calendar2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * Maps a numeric alarm code from getAlarmCode to a string resource id. Unlike getAlarmIconRes,
     * it covers 205 to 210. Any code not listed gives the other-event resource.
     */
    public static int getAlarmTypeStringRes(int i) {
        if (i == 301) {
            return R.string.type_server_offline;
        }
        if (i == 302) {
            return R.string.type_server_overload;
        }
        if (i == 401) {
            return R.string.message_sub_batch_manage_ipc_type_offline;
        }
        // The negated checks handle the status codes. 1401 and 1501 skip both blocks and reach the
        // online resource at the end. 1402 returns offline here, and 1502 skips the switch and
        // returns the offline resource below it.
        if (i != 1401) {
            if (i == 1402) {
                return R.string.message_sub_batch_manage_ipc_type_offline;
            }
            if (i != 1501) {
                if (i != 1502) {
                    switch (i) {
                        case 101:
                            return R.string.message_sub_batch_manage_ipc_type_offline;
                        case 102:
                            return R.string.message_sub_batch_manage_ipc_type_move;
                        case 103:
                            return R.string.message_sub_batch_manage_ipc_type_shelter;
                        case 104:
                            return R.string.message_sub_batch_manage_ipc_type_lose;
                        case 105:
                            return R.string.message_sub_alert_type_face_Detection;
                        case 106:
                            return R.string.message_sub_alert_type_regional_invasion;
                        case 107:
                            return R.string.message_sub_alert_type_cross_detection;
                        case 108:
                            return R.string.message_sub_alert_type_external_device;
                        case 109:
                            return R.string.message_sub_alert_type_enter_area;
                        case 110:
                            return R.string.message_sub_alert_type_leave_area;
                        case 111:
                            return R.string.message_sub_alert_type_wandering_detection;
                        case 112:
                            return R.string.message_sub_alert_type_quick_move;
                        case 113:
                            return R.string.message_sub_alert_type_human_shape;
                        case 114:
                            return R.string.message_sub_alert_type_items_left_behind;
                        case 115:
                            return R.string.message_sub_alert_type_pick_up_articles;
                        case 116:
                            return R.string.message_sub_alert_type_ebike_detection;
                        case 117:
                            return R.string.message_sub_alert_type_researchers_gathered;
                        case 118:
                            return R.string.message_sub_alert_type_video_error;
                        case 119:
                            return R.string.message_sub_alert_type_virtual_focus_detection;
                        case 120:
                            return R.string.message_sub_alert_type_scene_change;
                        case 121:
                            return R.string.message_sub_alert_type_vehicle_detection;
                        case 122:
                            return R.string.message_sub_alert_type_take_the_leftovers;
                        case 123:
                            return R.string.message_sub_alert_type_crying_detection;
                        case 124:
                            return R.string.message_sub_alert_type_high_toss_detection;
                        case 125:
                            return R.string.message_sub_alert_type_parking_detect;
                        case 126:
                            return R.string.message_sub_alert_type_engineer_car_detect;
                        case 127:
                            return R.string.message_sub_alert_type_human_pass_by;
                        case 128:
                            return R.string.message_sub_alert_type_post_supervision;
                        case 129:
                            return R.string.message_sub_alert_type_staying_detect;
                        case 130:
                            return R.string.message_sub_alert_type_no_wearing_chef_hat;
                        case 131:
                            return R.string.message_sub_alert_type_no_wearing_chef_clothes;
                        case 132:
                            return R.string.message_sub_alert_type_no_wearing_safety_clothes;
                        case 133:
                            return R.string.message_sub_alert_type_smoking_detect;
                        case 134:
                            return R.string.message_sub_alert_type_no_wearing_hood;
                        case 135:
                            return R.string.message_sub_alert_type_no_wearing_helmet;
                        default:
                            // 201 to 210 are matched in this nested switch; 301, 302 and 401 were
                            // handled before it.
                            switch (i) {
                                case 201:
                                    return R.string.message_sub_batch_manage_ipc_type_offline;
                                case 202:
                                    return R.string.message_sub_alert_type_nvr_disk_error;
                                case 203:
                                    return R.string.message_sub_alert_type_nvr_disk_over;
                                case 204:
                                    return R.string.message_sub_alert_type_nvr_disk_lost;
                                case 205:
                                    return R.string.type_raid_invalid_abnormal;
                                case 206:
                                    return R.string.type_raid_downgrade_abnormal;
                                case 207:
                                    return R.string.type_raid_hard_disk_abnormal;
                                case 208:
                                    return R.string.type_raid_spare_plate_abnormal;
                                case 209:
                                    return R.string.type_raid_global_plate_abnormal;
                                case 210:
                                    return R.string.type_insufficient_quota_space;
                                default:
                                    return R.string.message_sub_alert_type_other_event;
                            }
                    }
                }
                return R.string.message_sub_batch_manage_ipc_type_offline;
            }
        }
        return R.string.message_sub_batch_manage_device_online;
    }

    /**
     * Maps category 2 codes to titles: only 3, 4, 5 and 7, the same codes as the 2@ keys of
     * eventTypeInfo. Any other code gives an empty string, unlike getAlarmNameByCode, whose
     * default is a title.
     */
    private static String getDiskAlarmName(int i) {
        switch (i) {
            case 3:
                return "NVR硬盘缺失报警";
            case 4:
                return "NVR硬盘满报警";
            case 5:
                return "设备掉线报警";
            case 7:
                return "NVR硬盘异常报警";
            default:
                return "";
        }
    }

    /**
     * Maps category 1 codes to titles, using the same codes as the 1@ keys of eventTypeInfo with
     * the alarm suffix added. Gaps such as 1, 18, 20 and 24 fall to a literal other-event title.
     * getIconResByName maps that title to the empty icon, and getAlarmContent maps it to the
     * other-event text.
     */
    private static String getAlarmNameByCode(int i) {
        switch (i) {
            case 2:
                return "移动侦测报警";
            case 3:
                return "视频遮挡报警";
            case 4:
                return "越界侦测报警";
            case 5:
                return "区域入侵报警";
            case 6:
                return "进入区域报警";
            case 7:
                return "离开区域报警";
            case 8:
                return "徘徊侦测报警";
            case 9:
                return "人员聚集报警";
            case 10:
                return "快速移动报警";
            case 11:
                return "停车侦测报警";
            case 12:
                return "物品遗留报警";
            case 13:
                return "物品拿取报警";
            case 14:
                return "音频异常报警";
            case 15:
                return "虚焦侦测报警";
            case 16:
                return "场景变更报警";
            case 17:
                return "人脸侦测报警";
            case 19:
                return "视频丢失报警";
            case 21:
                return "人形检测报警";
            case 22:
                return "车辆侦测报警";
            case 23:
                return "物品遗留拿取报警";
            case 25:
                return "哭声检测报警";
            case 29:
                return "电瓶车检测报警";
            case 32:
                return "高空抛物报警";
            default:
                return "其他事件报警";
        }
    }
}
