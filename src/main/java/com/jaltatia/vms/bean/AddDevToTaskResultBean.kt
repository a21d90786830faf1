/*
 * Holds fail and success counts plus a fail list, defaulting to zero and empty.
 */
package com.jaltatia.vms.bean

class AddDevToTaskResultBean(
    val failNum: Int = 0,
    val successNum: Int = 0,
    val failList: List<Any> = mutableListOf()
)
