/*
 * Prepares the shared add-device producer for a device chosen from a list. It first resets the
 * producer's device bean with a fixed identifier and the given region code; the later lines change
 * the bean that call creates, so it must come first. The bean's bindState is set to 1. The
 * onboarding state and the type code then follow the listed device's type string: "NVR" gives
 * state 3 and type 1, "networkSpeaker" gives state 2 and type 7, and anything else gives state 2
 * and type 0. The type code is written to both the bean's devType and the producer.
 */
package com.jaltatia.vms.ui.add;

import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

public class DeviceAddPreparer {
    public static void prepareDeviceForAdd(DeviceBeenFromAdd deviceBeanFromList, int regionCode) {
        BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd("TP100000000000000001000", false, regionCode);
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState = 1;
        // The literal is written first, so a null type string falls through to the default branch
        // instead of throwing.
        if ("NVR".equals(deviceBeanFromList.getDeviceType())) {
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState = 3;
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = 1;
            BaseAddDeviceProducer.getInstance().setDeviceType(1);
        } else if ("networkSpeaker".equals(deviceBeanFromList.getDeviceType())) {
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState = 2;
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = 7;
            BaseAddDeviceProducer.getInstance().setDeviceType(7);
        } else {
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState = 2;
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType = 0;
            BaseAddDeviceProducer.getInstance().setDeviceType(0);
        }
    }
}
