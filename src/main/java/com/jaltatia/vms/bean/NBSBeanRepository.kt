/*
 * Shared constants: default name, duration and volume for a realtime task, menu URL keys, a
 * history size limit, a history flag, device status filter codes, device type strings and the
 * all-regions marker.
 */
package com.jaltatia.vms.bean

const val DEFAULT_APP_REALTIME_TASK_NAME = "APP喊话"
const val DEFAULT_REALTIME_TASK_TASK_DURATION = -1
const val DEFAULT_TASK_INIT_VOLUME = 50

const val MENU_URL_QUERY_ALARM_LOG = "queryAlarmLog"
const val MENU_URL_REALTIME_TASK = "realtimeTask"
const val MENU_URL_PAGER = "pager"
const val MENU_URL_NBS_EQUIPMENT = "nbsEquipment"

const val MAX_NBS_SPEAK_HISTORY_NUM = 20

/**
 * Declared as a Long so it can be compared with NBSHistory.id values.
 */
const val FLAG_CREATE_NBS_SPEAK_HISTORY = -1L

const val NBS_DEVICE_STATUS_ALL = 0
const val NBS_DEVICE_STATUS_ONLINE = 1
const val NBS_DEVICE_STATUS_BUSY = 2
const val NBS_DEVICE_STATUS_OFFLINE = 3

const val NBS_DEVICE_NETWORK_SPEAKER = "networkSpeaker"

const val NBS_DEVICE_PAGER = "pager"

/**
 * 选择全部设备
 */
const val REGION_ALL_DEVICE = "0"
