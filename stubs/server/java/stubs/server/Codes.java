// Stand-in for the NBS/cloud server's error codes: the codes its answers carry in error_code
// (strings) and in the errorCode/error_code numbers of task results, as the app's screens handle
// them (-82422 with a failList, -83301, -83312, -80205, -82414) and as its error-code table names
// them (-2010xx, -2011xx, -2012xx, -2030xx, -2100xx).
package stubs.server;

import java.util.HashMap;
import java.util.Map;

final class Codes {

    static final String OK = "0";
    /** getNbsVersion: this server has no NBS session (the app then keeps an empty session id). */
    static final String NBS_NOT_SUPPORTED = "-82414";
    /** A batch command that some devices refused; failList names them and their own codes. */
    static final String PART_FAILED = "-82422";
    /** The user already has this real-time task. */
    static final String TASK_EXISTS = "-83301";
    /** The device is busy with a task. */
    static final String DEVICE_OCCUPIED = "-83312";
    /** The region does not exist (the device list returns to all regions). */
    static final String REGION_NOT_EXIST = "-80205";
    static final String METHOD_UNDEFINED = "-201002";
    static final String OUT_OF_RANGE = "-201102";
    static final String ILLEGAL_PARAMETER = "-201103";
    static final String NO_PERMISSION = "-201202";
    static final String PROJECT_NOT_EXIST = "-203001";
    static final String DEVICE_NOT_EXIST = "-203003";
    static final String DEVICE_OFFLINE = "-203016";
    static final String TASK_NOT_EXIST = "-210000";
    static final String NO_DEVICE_AVAILABLE = "-210002";

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(OK, "success");
        MESSAGES.put(NBS_NOT_SUPPORTED, "NBS session not supported");
        MESSAGES.put(PART_FAILED, "some devices failed");
        MESSAGES.put(TASK_EXISTS, "task already exists");
        MESSAGES.put(DEVICE_OCCUPIED, "device is occupied");
        MESSAGES.put(REGION_NOT_EXIST, "region does not exist");
        MESSAGES.put(METHOD_UNDEFINED, "method not defined");
        MESSAGES.put(OUT_OF_RANGE, "parameter out of range");
        MESSAGES.put(ILLEGAL_PARAMETER, "illegal parameter");
        MESSAGES.put(NO_PERMISSION, "no permission");
        MESSAGES.put(PROJECT_NOT_EXIST, "project does not exist");
        MESSAGES.put(DEVICE_NOT_EXIST, "device does not exist");
        MESSAGES.put(DEVICE_OFFLINE, "device offline");
        MESSAGES.put(TASK_NOT_EXIST, "task does not exist");
        MESSAGES.put(NO_DEVICE_AVAILABLE, "no device available");
    }

    static String message(String code) {
        String m = MESSAGES.get(code);
        return m == null ? "" : m;
    }

    private Codes() {
    }
}
