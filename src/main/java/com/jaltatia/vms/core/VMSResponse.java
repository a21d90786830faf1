/*
 * Typed MutableLiveData of VMSAppEvent values; adds no members of its own.
 */
package com.jaltatia.vms.core;

import androidx.lifecycle.MutableLiveData;

import com.jaltatia.vms.bean.VMSAppEvent;

public class VMSResponse extends MutableLiveData<VMSAppEvent> {
}
