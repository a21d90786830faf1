package com.jaltatia.vms.bean

/**
 * 任务下发失败提示数据bean
 */
class TaskExecuteFailMsg(val error_code: Int, val taskId: String)
