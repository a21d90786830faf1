/*
 * Reports an outcome as a success flag with a message.
 */
package com.jaltatia.vms.common;

public interface BooleanStringCallback {
    void onResult(boolean success, String msg);
}
