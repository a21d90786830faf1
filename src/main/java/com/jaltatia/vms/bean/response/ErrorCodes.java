package com.jaltatia.vms.bean.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the error_code of an HTTP (NBS) response to the message shown for it. Keys are the code as
 * a string with its sign, e.g. "-82422". The table holds the request failures PostRequest makes up
 * itself (100000 connect, 200000 timeout, 300000 socket, 400000 any other), the NBS codes the
 * screens handle, "-201000" as the fallback for any code not listed, and then every entry of
 * ErrorCodesPatch, which replaces an entry of the same code.
 */
public class ErrorCodes {

    public static final Map<String, String> errorCodeHashMap = new HashMap<>();

    static {
        errorCodeHashMap.put("-201000", "Operation failed, please try again later");

        errorCodeHashMap.put("100000", "Unable to connect to the server");
        errorCodeHashMap.put("200000", "The server did not answer in time");
        errorCodeHashMap.put("300000", "The network connection was interrupted");
        errorCodeHashMap.put("400000", "The request failed");

        errorCodeHashMap.put("-80205", "The region does not exist");
        errorCodeHashMap.put("-82400", "The project does not exist, please select another project");
        errorCodeHashMap.put("-82402", "Your permissions have changed");
        errorCodeHashMap.put("-82414", "The server does not support broadcasting");
        errorCodeHashMap.put("-82422", "The operation failed on some devices");
        errorCodeHashMap.put("-83301", "The task already exists");
        errorCodeHashMap.put("-83304", "Another broadcast is in progress");
        errorCodeHashMap.put("-83312", "The device is occupied by another task");

        errorCodeHashMap.putAll(ErrorCodesPatch.errorCodePatchHashMap);
    }
}
