/*
 * Device record with start and end timestamps kept as strings, plus id, name and MAC.
 */
package com.jaltatia.vms.bean

data class CloudServiceDeviceInfo(
    val startTimeStamp: String,
    val endTimeStamp: String,
    val devId: String,
    val deviceName: String,
    val macAddress: String
)
