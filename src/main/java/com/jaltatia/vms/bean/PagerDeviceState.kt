/*
 * Maps each pager device state to a fixed integer code, 0 through 3.
 */
package com.jaltatia.vms.bean

enum class PagerDeviceState(val value: Int) {
    ONLINE(0),
    PAGING(1),
    INTERCOM(2),
    OFFLINE(3)
}
