package com.jaltatia.vms.bean

/**
 * NBS device running state
 */
enum class NBSDeviceState(val value: Int) {
    /**
     * Every value from 0 to 4 is an online state that differs only by the running task; OFFLINE
     * alone is 5.
     */
    ONLINE(0),//在线 空闲状态
    TIMED_TASK(1),//在线 正在执行定时任务
    REALTIME_TASK(2),//在线 正在执行实时任务
    CALLING_TASK(3),//在线 正在执行通话任务
    ALARM_TASK(4),//在线 正在执行报警任务
    OFFLINE(5) //离线
}
