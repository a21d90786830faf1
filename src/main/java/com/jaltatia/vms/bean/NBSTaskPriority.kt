package com.jaltatia.vms.bean

/**
 * ALARM is 1 here but 3 in NBSTaskType; don't interchange them.
 */
enum class NBSTaskPriority(val value : Int){
    ALARM(1),//报警优先级
    REAL_TIME(2),//实时点播
    ON_TIME(3);//定时任务
}
