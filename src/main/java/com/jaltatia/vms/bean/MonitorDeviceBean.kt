/*
 * Holds a device's ID and name, and a cover that can be reassigned later.
 */
package com.jaltatia.vms.bean

data class MonitorDeviceBean(
    val deviceID: String,
    val deviceName: String,
    var deviceCover: String,
)
