/*
 * Declares a single-method callback that receives one VMSAppEvent and returns a boolean.
 */
package com.jaltatia.vms.core;

import com.jaltatia.vms.bean.VMSAppEvent;

public interface TPRequestCallback {
    boolean onEvent(VMSAppEvent event);
}
