/*
 * Describes a task conflict by type code, failed devices, and conflicting task id and name; every
 * field has a default.
 */
package com.jaltatia.vms.bean

class ConflictTaskBean(
    val taskConflictType: Int = 0,
    val failedDeviceList: MutableList<Any> = mutableListOf(),
    val conflictTaskId: String = "",
    val conflictTaskName: String = ""
)
