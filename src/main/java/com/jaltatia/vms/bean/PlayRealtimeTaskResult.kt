/*
 * Carries the outcome of starting a realtime play task: occupancy and offline flags, conflicting
 * tasks, device counts, an error code and audio server details.
 */
package com.jaltatia.vms.bean

/**
 * Every parameter has a default: false, zero, an empty string or list, or null for both device
 * counts and the server info.
 */
class PlayRealtimeTaskResult(
    val allDeviceOccupied: Boolean = false,
    val allDeviceOccupiedByAlarmTask: Boolean = false,
    val allDeviceOccupiedByRealtimeTask: Boolean = false,
    val allDeviceOccupiedByScheduledTask: Boolean = false,
    val allDeviceOffline: Boolean = false,
    val audioServerInfo: RealTimeMicSampleBean? = null,
    val canPlayDeviceList: List<Any> = mutableListOf(),
    val conflictAudioCaptureTaskList: List<Any> = mutableListOf(),
    val conflictTaskList: List<ConflictTaskBean> = mutableListOf(),
    val deviceNum: Int? = null,
    val errorCode: Int = 0,
    val noDevicesAvailable: Boolean = false,
    val noMaterialAvailable: Boolean = false,
    val playSuccessDeviceNum: Int? = null,
    val playResultType: Int = 0,
    val taskId: String = "",
    val taskName: String = ""
)
