/*
 * Pairs a device info id with the error code of its failed operation, both as strings.
 */
package com.jaltatia.vms.bean

class FailOperateDevice(
    val devInfoId: String,
    val error_code:String
)
