/*
 * Numeric device states, from 0 for online through the task kinds to 5 for offline.
 */
package com.jaltatia.vms.bean

enum class NetSpeakerDeviceState(val value: Int) {
    ONLINE(0),
    TIMED_TASK(1),
    REALTIME_TASK(2),
    CALLING_TASK(3),
    ALARM_TASK(4),
    OFFLINE(5),
}
