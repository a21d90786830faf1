/*
 * Holds one service message; as a data class, its equality and copy cover all nine fields.
 */
package com.jaltatia.vms.bean

data class ServiceMessage(
    val msgId:Long,
    val msgTime:Long,
    val readMark: Boolean,
    val rootProjectId:String,
    val msgName:String,
    val msgContent:String,
    val msgType:String,
    val subType:Int,
    val costId:String
)
