package com.jaltatia.vms.bean

/**
 *@Description: 任务类型优先级表中元素
 */
class TaskTypePriority(
    val type: Int,
    val priority: Int

)
