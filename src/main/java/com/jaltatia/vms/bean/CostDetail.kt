/*
 * Cost record of one product at a string timestamp, whose device list may hold null entries.
 */
package com.jaltatia.vms.bean

data class CostDetail(
        val timeStamp: String,
        val productId: Long,
        val productName: String,
        val devInfos: ArrayList<CloudServiceDeviceInfo?>
)
