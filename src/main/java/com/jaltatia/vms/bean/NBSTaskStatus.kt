package com.jaltatia.vms.bean

/**
 * value equals ordinal here, but lookups should still use value.
 */
enum class NBSTaskStatus(val value: Int) {
    CLOSE(0),//关闭
    RUNNING(1), //运行中
    STOP(2),//停止
    PAUSE(3);//暂停
}
