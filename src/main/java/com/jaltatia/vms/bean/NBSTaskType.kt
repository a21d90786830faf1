package com.jaltatia.vms.bean

/**
 * REAL_TIME, ON_TIME, ALARM run 1 to 3, unlike NBSTaskPriority's order.
 */
enum class NBSTaskType(val value : Int) {
    REAL_TIME(1),//实时点播
    ON_TIME(2), //定时任务
    ALARM(3)//告警任务
}
